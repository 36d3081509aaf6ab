/*
 * Declares a permissions cache that exposes three string-keyed LazyCache views, two holding string
 * sets and one holding single Permission values. Beside them are a subscription for invalidation
 * callbacks, a prefetch step, a lookup by user, groups and type, and one boolean check per action.
 */
package org.jalrenor.access.client.permission;

import jakarta.annotation.Nullable;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import org.jalrenor.access.common.ResourceType;
import org.jalrenor.access.rest.permission.Permission;
import org.jalrenor.common.LazyCache;

/**
 * Represents a permissions cache. Provides methods for checking permissions and invalidating caches.
 */
public interface PermissionsCache {
    LazyCache<String, Set<String>> usersCache();

    LazyCache<String, Set<String>> groupsCache();

    LazyCache<String, Permission> permissionCache();

    /**
     * The callback receives a GrpcAffectedEntitiesResponse, whose isFullInvalidationEvent and
     * isInvalidationEvent defaults separate a whole-cache reset from a targeted invalidation.
     */
    void subscribeToInvalidations(Consumer<GrpcAffectedEntitiesResponse> callback);

    /**
     * Parameters are declared final, which in an interface declaration places no constraint on
     * implementations.
     */
    Collection<Permission> getUserPermissionsByType(final String userName, final Collection<String> groupNames, final ResourceType resourceType);

    void prefetch();

    /**
     * Every can* check takes the same six arguments in the same order, and groups is marked
     * Nullable, so implementations must accept a null group list.
     */
    boolean canRead(final String userName, final String entityType, final String tenant, final String entityName, final ResourceType resourceType, @Nullable final List<String> groups);

    boolean canDeploy(final String userName, final String entityType, final String tenant, final String entityName, final ResourceType resourceType, @Nullable final List<String> groups);

    boolean canAnnotate(final String userName, final String entityType, final String tenant, final String entityName, final ResourceType resourceType, @Nullable final List<String> groups);

    boolean canDelete(final String userName, final String entityType, final String tenant, final String entityName, final ResourceType resourceType, @Nullable final List<String> groups);

    boolean canManage(final String userName, final String entityType, final String tenant, final String entityName, final ResourceType resourceType, @Nullable final List<String> groups);

    boolean canManageData(final String userName, final String entityType, final String tenant, final String entityName, final ResourceType resourceType, @Nullable final List<String> groups);

    boolean canManageWatches(final String userName, final String entityType, final String tenant, final String entityName, final ResourceType resourceType, @Nullable final List<String> groups);

    boolean canDistribute(final String userName, final String entityType, final String tenant, final String entityName, final ResourceType resourceType, @Nullable final List<String> groups);

    boolean canManagePolicies(final String userName, final String entityType, final String tenant, final String entityName, final ResourceType resourceType, @Nullable final List<String> groups);

    /**
     * Unlike the can* checks, this takes no resource arguments, and groupNames carries no Nullable
     * marker.
     */
    boolean isAdmin(String userName, List<String> groupNames);
}
