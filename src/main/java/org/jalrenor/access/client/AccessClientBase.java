package org.jalrenor.access.client;

import jakarta.annotation.Nullable;

import java.util.function.Supplier;

/**
 * Self-referencing type parameter, so useAuth on an AccessClient returns an AccessClient rather
 * than the base type.
 */
public interface AccessClientBase<T extends AccessClientBase> {
    /**
     * Creates a new client based on the original but with a different authorization method.
     * AccessClient is thread safe, so it is recommended not to use this method for that but create a new client with different
     * credentials. This is useful when you want to have an admin client and a regular client for the same server.
     */
    T useAuth(AccessAuth auth);

    /**
     * Same as #useAuth(AccessAuth) but with a fallback to another auth in case access ends with a 401, 403, 404 http error.
     */
    T useAuth(AccessAuth auth, @Nullable Supplier<AccessAuth> fallbackAuth);

    /**
     * Returns true if auth exists (can authenticate with Access)
     * Returns false otherwise. Common reason is a missing certificate for this functionality
     */
    boolean hasAuth();
}
