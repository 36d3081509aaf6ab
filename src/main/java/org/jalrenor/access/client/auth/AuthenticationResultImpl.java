package org.jalrenor.access.client.auth;

import lombok.Value;
import lombok.experimental.NonFinal;

/**
 * Successful when it has a principal; the server sets no cookie.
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

    @Override
    public String getCookie() {
        return null;
    }
}
