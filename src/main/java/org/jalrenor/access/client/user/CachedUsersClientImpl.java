package org.jalrenor.access.client.user;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import jakarta.annotation.Nonnull;

import java.util.Optional;
import java.util.concurrent.TimeUnit;

import org.jalrenor.access.client.AccessClientBuilder;
import org.jalrenor.access.client.AccessClientImpl;
import org.jalrenor.access.rest.user.UserWithGroups;

/**
 * Answers the finds by username from a cache sized and timed by the builder's user-cache settings; a
 * user is dropped when the change feed names it, or when this client writes it.
 */
public class CachedUsersClientImpl extends UsersClientImpl {
    private final Cache<String, Optional<UserWithGroups>> cache;

    public CachedUsersClientImpl(AccessClientImpl client) {
        this(client, newCache(client.getBuilder()));
        client.changeFeed().subscribe(event -> {
            if (event.getCollection() == null || event.getCollection().equals(USERS)) {
                if (event.getId() == null) {
                    cache.invalidateAll();
                } else {
                    cache.invalidate(event.getId());
                }
            }
        });
    }

    private CachedUsersClientImpl(AccessClientImpl client, Cache<String, Optional<UserWithGroups>> cache) {
        super(client);
        this.cache = cache;
    }

    private static Cache<String, Optional<UserWithGroups>> newCache(AccessClientBuilder settings) {
        CacheBuilder<Object, Object> builder = CacheBuilder.newBuilder();
        if (settings.getUserCacheMaxSize() > 0) {
            builder.maximumSize(settings.getUserCacheMaxSize());
        }
        if (settings.getExpireAfterAccessForUserCacheInSeconds() > 0) {
            builder.expireAfterAccess(settings.getExpireAfterAccessForUserCacheInSeconds(), TimeUnit.SECONDS);
        }
        if (settings.getExpireAfterWriteForUserCacheInSeconds() > 0) {
            builder.expireAfterWrite(settings.getExpireAfterWriteForUserCacheInSeconds(), TimeUnit.SECONDS);
        }
        return builder.build();
    }

    @Override
    protected UsersClient withClient(AccessClientImpl client) {
        return new CachedUsersClientImpl(client, cache);
    }

    @Override
    public Optional<UserWithGroups> findUserWithGroupsByUsername(@Nonnull String username) {
        Optional<UserWithGroups> user = cache.getIfPresent(username);
        if (user == null) {
            user = super.findUserWithGroupsByUsername(username);
            cache.put(username, user);
        }
        return user;
    }

    @Override
    protected void changed(String username) {
        cache.invalidate(username);
    }
}
