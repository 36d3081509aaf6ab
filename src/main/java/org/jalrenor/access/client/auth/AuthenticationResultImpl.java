/*
 * Immutable authentication outcome: success means a non-null principal, the reason explains either
 * way, and there is no cookie.
 */
package org.jalrenor.access.client.auth;

import lombok.Value;
import lombok.experimental.NonFinal;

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
