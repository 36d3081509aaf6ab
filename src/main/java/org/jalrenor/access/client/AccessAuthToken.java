/*
 * Wraps a required token string as an AccessAuth, sends visitors to caseOf, and compares instances
 * by the token text alone.
 */
package org.jalrenor.access.client;

import jakarta.annotation.Nonnull;

import java.util.Objects;

public class AccessAuthToken extends AccessAuth {
    private final String tokenValue;

    public AccessAuthToken(@Nonnull String tokenValue) {
        // Fails fast with NullPointerException, so getTokenValue never returns null.
        this.tokenValue = Objects.requireNonNull(tokenValue, "access token value is required");
    }

    @Nonnull
    public String getTokenValue() {
        return tokenValue;
    }

    @Override
    public <T> T accept(@Nonnull AccessAuthSwitch<T> authSwitch) {
        return authSwitch.caseOf(this);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requiring the exact same class means a subclass instance never equals a plain token.
        if (o == null || getClass() != o.getClass()) return false;
        AccessAuthToken that = (AccessAuthToken) o;
        return tokenValue.equals(that.tokenValue);
    }

    @Override
    public int hashCode() {
        return tokenValue.hashCode();
    }
}
