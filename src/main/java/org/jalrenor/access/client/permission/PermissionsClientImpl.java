/*
 * Stores permissions in the "permissions" collection, keyed by id. Every write first goes through
 * checked, which converts the value to a Permission and rejects it with HTTP 409 when another
 * permission already has the same resource type and display name. Every lookup lists the whole
 * collection and filters in memory. Grant queries test each permission's user-action and
 * group-action maps, and deleteResource rewrites the permissions that held the resource.
 */
package org.jalrenor.access.client.permission;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;

import org.jalrenor.access.client.AccessClientHttpException;
import org.jalrenor.access.client.AccessClientImpl;
import org.jalrenor.access.client.ChangeEvent;
import org.jalrenor.access.client.SubClient;
import org.jalrenor.access.client.auth.AccessPrincipal;
import org.jalrenor.access.client.auth.UserPrincipal;
import org.jalrenor.access.common.Action;
import org.jalrenor.access.common.ResourceType;
import org.jalrenor.access.rest.permission.Permission;
import org.jalrenor.access.rest.permission.PermissionRequest;
import org.jalrenor.access.rest.permission.Permissions;
import org.jalrenor.access.rest.permission.UpdatePermissionRequest;
import org.jalrenor.access.rest.user.User;
import org.jalrenor.common.JsonUtils;

public class PermissionsClientImpl extends SubClient<PermissionsClient> implements PermissionsClient {
    public PermissionsClientImpl(AccessClientImpl client) {
        super(client, PermissionsClientImpl::new);
    }

    @Override
    public Permission createPermission(PermissionRequest request) {
        // No key is passed here, unlike save, which keys by the permission's own id.
        return client.store().create("permissions", null, checked(request), Permission.class);
    }

    @Override
    public Permission replacePermission(PermissionRequest request) {
        return save(request);
    }

    @Override
    public Permission updatePermission(UpdatePermissionRequest request) {
        JsonUtils json = JsonUtils.getInstance();
        // An unknown id makes orElseThrow throw NoSuchElementException. The request's top-level
        // fields then overwrite the stored ones, and the result is checked again before saving.
        ObjectNode permission = json.convert(findPermissionById(request.getId()).orElseThrow(), ObjectNode.class);
        return save(permission.setAll(json.convert(request, ObjectNode.class)));
    }

    private Permission save(Object value) {
        Permission permission = checked(value);
        return client.store().put("permissions", permission.getId(), permission, Permission.class);
    }

    /** As a permission; a display name is unique within its resource type. */
    private Permission checked(Object value) {
        // Excluding the permission's own id lets a permission be saved again under its unchanged
        // name. Example: with id 1 named "deploy" of type T stored, a new "deploy" of type T with
        // a null id fails, because "1" does not equal null.
        Permission permission = JsonUtils.getInstance().convert(value, Permission.class);
        findByResourceTypeAndDisplayName(permission.getResourceType(), permission.getName())
                .filter(p -> !p.getId().equals(permission.getId())).ifPresent(p -> {
                    throw new AccessClientHttpException(409,
                            "{\"errors\":[{\"message\":\"Permission " + p.getName() + " exists\"}]}");
                });
        return permission;
    }

    @Override
    public Optional<Permission> findPermissionByName(String name) {
        // Display names can repeat across resource types, so this returns the first match in the
        // store's listing order.
        return list(p -> name.equals(p.getName())).stream().findFirst();
    }

    @Override
    public Optional<Permission> findPermissionById(String id) {
        return client.store().find("permissions", id, Permission.class);
    }

    @Override
    public Optional<Permission> findByResourceTypeAndDisplayName(ResourceType type, String name) {
        return list(p -> p.getResourceType() == type && name.equals(p.getName())).stream().findFirst();
    }

    @Override
    public void deleteByResourceTypeAndDisplayName(ResourceType type, String name) {
        findByResourceTypeAndDisplayName(type, name).map(Permission::getId).ifPresent(this::deletePermissionById);
    }

    @Override
    public void deletePermissionByName(String name) {
        findPermissionByName(name).map(Permission::getId).ifPresent(this::deletePermissionById);
    }

    @Override
    public void deletePermissionById(String id) {
        client.store().delete("permissions", id);
    }

    @Override
    public Permissions findPermissions() {
        return new Permissions(list(p -> true));
    }

    @Override
    public Permissions findPermissionsByResourceType(ResourceType type) {
        return new Permissions(list(p -> p.getResourceType() == type));
    }

    @Override
    public long lastUpdated() {
        // The feed is read from time 0, and events with no collection, such as imports, count too.
        // The result is the latest event time, or 0 when there are none.
        return client.changeFeed().read(0).stream().filter(e -> e.getCollection() == null
                || e.getCollection().equals("permissions")).mapToLong(ChangeEvent::getTime).max().orElse(0);
    }

    @Override
    public Permissions findPermissionByUserNamesOrGroupNames(List<String> users, List<String> groups) {
        return new Permissions(granting(users, groups));
    }

    List<Permission> granting(Collection<String> users, Collection<String> groups) {
        return list(p -> grants(p.getUserActions(), users, null) || grants(p.getGroupActions(), groups, null));
    }

    @Override
    public Permissions findPrincipalPermissionsByResourceTypeAndAction(AccessPrincipal principal, ResourceType type, Action action,
            boolean ignoreGroups) {
        // When ignoreGroups is set, groups is null and the group branch never matches. A
        // UserPrincipal supplies its own user's groups without a fetch. Any other principal is
        // looked up by name, and an unknown name gives null.
        List<String> groups = ignoreGroups ? null : principal instanceof UserPrincipal user ? user.user().getGroups()
                : client.users().findUserWithGroupsByUsername(principal.getName()).map(User::getGroups).orElse(null);
        return new Permissions(list(p -> p.getResourceType() == type
                && (grants(p.getUserActions(), List.of(principal.getName()), action) || grants(p.getGroupActions(), groups, action))));
    }

    private static boolean grants(Map<String, Set<Action>> actions, Collection<String> names, Action action) {
        // A null map or a null list of names grants nothing. A name must be a key of the map; with
        // an action given, that name's set must also contain it. Example: {ann:[READ]} for ann
        // grants with a null action but not with WRITE.
        return actions != null && names != null
                && names.stream().anyMatch(name -> actions.containsKey(name) && (action == null || actions.get(name).contains(action)));
    }

    public void deleteResource(String type, String name) {
        // The filter mutates each listed permission: remove both takes the name out and reports
        // whether it was present. Only changed permissions are saved back. Example: a REPO
        // permission holding [r1, r2] becomes [r2] after deleteResource("REPO", "r1").
        list(p -> p.getResourceType() != null && p.getResourceType().name().equals(type)
                && p.getResources() != null && p.getResources().remove(name))
                .forEach(this::save);
    }

    private List<Permission> list(Predicate<Permission> test) {
        return client.store().list("permissions", Permission.class).stream().filter(test).toList();
    }
}
