package org.jalrenor.access.client;

import jakarta.annotation.Nullable;

import java.util.function.Function;
import java.util.function.Supplier;

/**
 * Base of the sub-clients: each calls through the {@link AccessClientImpl} it was made from, and
 * {@code useAuth} gives one of its own kind on a client of the other auth.
 */
public abstract class SubClient<T extends AccessClientBase<T>> implements AccessClientBase<T> {
    protected final AccessClientImpl client;
    private final Function<AccessClientImpl, T> withClient;

    /**
     * @param withClient gives a sub-client of this kind calling through another client
     */
    protected SubClient(AccessClientImpl client, Function<AccessClientImpl, T> withClient) {
        this.client = client;
        this.withClient = withClient;
    }

    @Override
    public T useAuth(AccessAuth auth) {
        return useAuth(auth, null);
    }

    @Override
    public T useAuth(AccessAuth auth, @Nullable Supplier<AccessAuth> fallbackAuth) {
        return withClient.apply(client.useAuth(auth, fallbackAuth));
    }

    @Override
    public boolean hasAuth() {
        return client.hasAuth();
    }
}
