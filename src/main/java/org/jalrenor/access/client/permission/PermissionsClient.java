/*
 * Declares the permission management client. It creates, replaces, updates and deletes
 * permissions, looks them up by id, by name, or by resource type and display name, and queries
 * them by user and group names or by principal, resource type and action.
 */
package org.jalrenor.access.client.permission;

import jakarta.annotation.Nonnull;
import jakarta.annotation.Nullable;

import java.util.List;
import java.util.Optional;

import org.jalrenor.access.client.AccessClientBase;
import org.jalrenor.access.client.auth.AccessPrincipal;
import org.jalrenor.access.common.Action;
import org.jalrenor.access.common.ResourceType;
import org.jalrenor.access.rest.permission.Permission;
import org.jalrenor.access.rest.permission.PermissionRequest;
import org.jalrenor.access.rest.permission.Permissions;
import org.jalrenor.access.rest.permission.UpdatePermissionRequest;

public interface PermissionsClient extends AccessClientBase<PermissionsClient> {

    @Nonnull
    Permission createPermission(@Nonnull PermissionRequest newPermissionRequest);

    /**
     * Deprecated together with deletePermissionByName, while findPermissionById and
     * deletePermissionById remain undeprecated.
     */
    @Nonnull
    @Deprecated
    Optional<Permission> findPermissionByName(@Nonnull String permissionName);

    /**
     * Absence comes back as an empty Optional, and the Optional itself is declared non-null.
     */
    @Nonnull
    Optional<Permission> findPermissionById(@Nonnull String permissionId);

    @Nonnull
    Optional<Permission> findByResourceTypeAndDisplayName(@Nonnull ResourceType resourceType, @Nonnull String displayName);

    void deleteByResourceTypeAndDisplayName(@Nonnull ResourceType resourceType, @Nonnull String displayName);

    @Nonnull
    Permission replacePermission(@Nonnull PermissionRequest permissionRequest);

    @Deprecated
    void deletePermissionByName(@Nonnull String permissionName);

    void deletePermissionById(@Nonnull String permissionId);

    @Nonnull
    Permission updatePermission(@Nonnull UpdatePermissionRequest updatePermissionRequest);

    @Nonnull
    Permissions findPermissions();

    @Nonnull
    Permissions findPermissionsByResourceType(@Nonnull ResourceType resourceType);

    long lastUpdated();

    /**
     * Both name lists are Nullable, while the returned Permissions is declared non-null.
     */
    @Nonnull
    Permissions findPermissionByUserNamesOrGroupNames(@Nullable List<String> userNames, @Nullable List<String> groupNames);

    /**
     * action has no nullness marker, unlike the other object parameters.
     */
    @Nonnull
    Permissions findPrincipalPermissionsByResourceTypeAndAction(@Nonnull AccessPrincipal principal, @Nonnull ResourceType resourceType, Action action, boolean ignoreMembersOfGroups);
}
