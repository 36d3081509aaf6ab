/*
 * Immutable record that implements AccessPrincipal around a UserWithGroups, together with token
 * scopes and sets of user and group properties. Its name is the wrapped user's username.
 */
package org.jalrenor.access.client.auth;

import jakarta.annotation.Nonnull;

import java.util.Collections;
import java.util.Set;

import lombok.Builder;

import org.jalrenor.access.rest.user.UserWithGroups;
import org.jalrenor.access.user.UsersUtil;

@Builder(toBuilder = true)
public record UserPrincipal(UserWithGroups user, Set<String> tokenScopes,
                            Set<UsersUtil.BuiltInUserProperty> userProperties,
                            Set<UsersUtil.BuiltInUserProperty> groupProperties) implements AccessPrincipal {

    /**
     * Three-argument form for callers with no group properties; it fills groupProperties with an
     * immutable empty set.
     */
    public UserPrincipal(UserWithGroups user, Set<String> tokenScopes, Set<UsersUtil.BuiltInUserProperty> userProperties) {
        this(user, tokenScopes, userProperties, Collections.emptySet());
    }

    @Override
    @Nonnull
    public String getName() {
        return user.getUsername();
    }
}
