/*
 * Unchecked exception for a password policy violation, optionally with a cause;
 * AuthClient.verifyPassword declares it.
 */
package org.jalrenor.access.client.auth.exception;

public class PasswordPolicyException extends RuntimeException {

    public PasswordPolicyException(String msg) {
        super(msg);
    }

    public PasswordPolicyException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
