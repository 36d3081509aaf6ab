/*
 * Unchecked base exception for Access client failures, built from a message, a cause, or both.
 */
package org.jalrenor.access.client;

public class AccessClientException extends RuntimeException {
    public AccessClientException(String msg) {
        super(msg);
    }

    public AccessClientException(Throwable cause) {
        super(cause);
    }

    public AccessClientException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
