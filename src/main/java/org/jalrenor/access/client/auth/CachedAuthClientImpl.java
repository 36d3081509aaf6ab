package org.jalrenor.access.client.auth;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import jakarta.annotation.Nonnull;

import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.jalrenor.access.client.AccessClientBuilder;
import org.jalrenor.access.client.AccessClientImpl;
import org.jalrenor.access.rest.user.LoginRequest;
import org.jalrenor.access.rest.user.UserWithGroups;

/**
 * {@link AuthClientImpl} keeping its successful authentications in a cache sized and timed by the
 * builder's authentication-cache settings; the entries of a user are dropped when the user changes.
 */
public class CachedAuthClientImpl extends AuthClientImpl {
    private final Cache<Object, Object> cache;

    public CachedAuthClientImpl(AccessClientImpl client) {
        this(client, cache(client.getBuilder()));
        client.changeFeed().subscribe(event -> {
            if (event.getCollection() == null || event.getCollection().equals("users")) {
                if (event.getId() == null) {
                    cache.invalidateAll();
                } else {
                    cache.asMap().values().removeIf(value -> event.getId().equals(value instanceof LoginResult result
                            ? result.getPrincipal().getName() : ((UserWithGroups) value).getUsername()));
                }
            }
        });
    }

    private CachedAuthClientImpl(AccessClientImpl client, Cache<Object, Object> cache) {
        super(client);
        this.cache = cache;
    }

    private static Cache<Object, Object> cache(AccessClientBuilder builder) {
        return CacheBuilder.newBuilder().maximumSize(builder.authenticationCacheMaxSize())
                .expireAfterAccess(builder.authenticationCacheAccessExpirySeconds(), TimeUnit.SECONDS)
                .expireAfterWrite(builder.authenticationCacheWriteExpirySeconds(), TimeUnit.SECONDS).build();
    }

    @Override
    protected AuthClient withClient(AccessClientImpl client) {
        return new CachedAuthClientImpl(client, cache);
    }

    @Nonnull
    @Override
    public UserWithGroups authenticate(@Nonnull LoginRequest loginRequest) {
        return cached(loginRequest, () -> super.authenticate(loginRequest));
    }

    @Nonnull
    @Override
    public LoginResult loginByAuthHeader(@Nonnull String authHeader) {
        return cached(authHeader, () -> super.loginByAuthHeader(authHeader));
    }

    @SuppressWarnings("unchecked")
    private <T> T cached(Object key, Supplier<T> load) {
        T value = (T) cache.getIfPresent(key);
        if (value == null) {
            value = load.get();
            if (!(value instanceof LoginResult result) || result.isSuccessful()) {
                cache.put(key, value);
            }
        }
        return value;
    }
}
