package org.jalrenor.access.rest.system;

import lombok.Data;

/**
 * Whether anonymous access is allowed.
 */
@Data
public class AnonymousConfig {
    private boolean enabled;
}
