package org.jalrenor.access.client.auth;

import lombok.Value;
import lombok.experimental.NonFinal;

/**
 * An authentication result: successful when it has a principal; the reason says why or why not.
 */
@Value
@NonFinal
public class AuthenticationResultImpl<T> implements AuthenticationResult<T> {
    T principal;
    String reason;

    @Override
    public boolean isSuccessful() {
        return principal != null;
    }

    /**
     * Always null: the server sets no cookie.
     */
    @Override
    public String getCookie() {
        return null;
    }
}
