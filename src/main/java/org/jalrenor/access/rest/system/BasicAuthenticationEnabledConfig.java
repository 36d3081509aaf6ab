package org.jalrenor.access.rest.system;

import lombok.Data;

/**
 * Whether a user and password may be sent in a Basic header.
 */
@Data
public class BasicAuthenticationEnabledConfig {
    private boolean enabled = true;
}
