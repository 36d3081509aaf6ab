package org.jalrenor.access.client;

import jakarta.annotation.Nullable;

import java.util.function.Supplier;

/**
 * Base of the sub-clients: each calls through the {@link AccessClientImpl} it was made from, and
 * {@code useAuth} gives one of its own kind on a client of the other auth.
 */
public abstract class SubClient<T extends AccessClientBase<T>> implements AccessClientBase<T> {
    protected final AccessClientImpl client;

    protected SubClient(AccessClientImpl client) {
        this.client = client;
    }

    /**
     * A sub-client of this kind calling through the given client.
     */
    protected abstract T withClient(AccessClientImpl client);

    @Override
    public T useAuth(AccessAuth auth) {
        return withClient(client.useAuth(auth));
    }

    @Override
    public T useAuth(AccessAuth auth, @Nullable Supplier<AccessAuth> fallbackAuth) {
        return withClient(client.useAuth(auth, fallbackAuth));
    }

    @Override
    public boolean hasAuth() {
        return client.hasAuth();
    }
}
