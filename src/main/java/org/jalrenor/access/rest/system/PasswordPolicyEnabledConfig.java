package org.jalrenor.access.rest.system;

import lombok.Data;

/**
 * Whether the password policy is checked.
 */
@Data
public class PasswordPolicyEnabledConfig {
    private boolean enabled;
}
