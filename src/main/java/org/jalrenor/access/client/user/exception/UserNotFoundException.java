package org.jalrenor.access.client.user.exception;

import org.jalrenor.access.client.AccessClientException;

/**
 * Subclass of AccessClientException built only from a message passed straight to its parent.
 */
public class UserNotFoundException extends AccessClientException {
    public UserNotFoundException(String message) {
        super(message);
    }
}
