package org.jalrenor.access.rest.system;

import lombok.Data;

/**
 * Locking a user after failed logins.
 */
@Data
public class UserLockPolicyConfig {
    private boolean enabled;
    private int loginFailuresLimit = 5;
}
