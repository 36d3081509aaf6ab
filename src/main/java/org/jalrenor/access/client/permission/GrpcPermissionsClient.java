/*
 * Declares a permissions client, typed on itself through AccessClientBase, that registers a
 * callback for permission-change responses and lists permissions by users and groups or by
 * resource type.
 */
package org.jalrenor.access.client.permission;

import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;

import org.jalrenor.access.client.AccessClientBase;
import org.jalrenor.access.common.ResourceType;
import org.jalrenor.access.rest.permission.Permission;

public interface GrpcPermissionsClient extends AccessClientBase<GrpcPermissionsClient> {

    void onPermissionsAffected(Consumer<GrpcAffectedEntitiesResponse> callback);

    List<Permission> listByUserGroups(Collection<String> users, Collection<String> groups);

    List<Permission> findPermissionsByResourceType(ResourceType type);
}
