/*
 * Puts a Guava cache in front of the lookup by username and caches misses too, as empty Optionals,
 * so repeated lookups of unknown names skip the store. The change feed is given the cache under
 * the users collection name so it can drop entries.
 */
package org.jalrenor.access.client.user;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jalrenor.access.client.AccessClientImpl;
import org.jalrenor.access.rest.user.UserWithGroups;

/**
 * Caches the finds by username; drops a user that the change feed names.
 */
public class CachedUsersClientImpl extends UsersClientImpl {
    private final Cache<String, Optional<UserWithGroups>> cache;

    public CachedUsersClientImpl(AccessClientImpl client) {
        super(client, AccessClientImpl::cachedUsers);
        var settings = client.getBuilder();
        // Drops any setting equal to 0 or 0s, so a zero leaves that limit unset; e.g. sizes 0, 60
        // and 0 give the spec expireAfterAccess=60s.
        cache = CacheBuilder.from(Stream.of("maximumSize=" + settings.getUserCacheMaxSize(),
                "expireAfterAccess=" + settings.getExpireAfterAccessForUserCacheInSeconds() + "s",
                "expireAfterWrite=" + settings.getExpireAfterWriteForUserCacheInSeconds() + "s")
                .filter(setting -> !setting.matches(".*=0s?")).collect(Collectors.joining(","))).build();
        client.changeFeed().invalidate(USERS, cache);
    }

    @Override
    public Optional<UserWithGroups> findUserWithGroupsByUsername(String username) {
        // Null means a miss; a cached empty Optional counts as a hit.
        var user = cache.getIfPresent(username);
        if (user == null) {
            user = super.findUserWithGroupsByUsername(username);
            cache.put(username, user);
        }
        return user;
    }
}
