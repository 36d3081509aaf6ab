package org.jalrenor.access.rest.system;

import lombok.Data;

/**
 * Whether OAuth logins are allowed.
 */
@Data
public class OauthConfig {
    private boolean enabled;
}
