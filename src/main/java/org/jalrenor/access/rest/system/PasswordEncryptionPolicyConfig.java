package org.jalrenor.access.rest.system;

import lombok.Data;

/**
 * Whether passwords may, must or may not be sent encrypted.
 */
@Data
public class PasswordEncryptionPolicyConfig {
    private Policy policy = Policy.SUPPORTED;

    public enum Policy {
        SUPPORTED,
        REQUIRED,
        UNSUPPORTED
    }
}
