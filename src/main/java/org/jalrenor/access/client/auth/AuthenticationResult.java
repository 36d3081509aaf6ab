/*
 * Outcome of an authentication attempt: a nullable principal of type T, a success flag, a non-null
 * reason and a cookie.
 */
package org.jalrenor.access.client.auth;

import jakarta.annotation.Nonnull;
import jakarta.annotation.Nullable;

public interface AuthenticationResult<T> {

    @Nullable
    T getPrincipal();

    boolean isSuccessful();

    @Nonnull
    String getReason();

    String getCookie();
}
