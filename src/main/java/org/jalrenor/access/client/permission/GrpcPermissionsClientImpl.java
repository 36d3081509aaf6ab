/*
 * Turns change-feed events into permission invalidation callbacks. It also lists the permissions
 * granting any action to given users or groups, and lists permissions by resource type.
 */
package org.jalrenor.access.client.permission;

import java.util.Collection;
import java.util.List;
import java.util.TreeSet;
import java.util.function.Consumer;
import java.util.stream.Stream;

import org.jalrenor.access.client.AccessClientImpl;
import org.jalrenor.access.client.ChangeEvent;
import org.jalrenor.access.client.SubClient;
import org.jalrenor.access.common.AffectedEntitiesType;
import org.jalrenor.access.common.ResourceType;
import org.jalrenor.access.rest.permission.Permission;

public class GrpcPermissionsClientImpl extends SubClient<GrpcPermissionsClient> implements GrpcPermissionsClient {
    public GrpcPermissionsClientImpl(AccessClientImpl client) {
        super(client, GrpcPermissionsClientImpl::new);
    }

    @Override
    public void onPermissionsAffected(Consumer<GrpcAffectedEntitiesResponse> callback) {
        // Every call adds a separate subscription, so a callback registered twice receives each
        // event twice.
        client.changeFeed().subscribe(event -> {
            boolean ours = "permissions".equals(event.getCollection());
            // Any import, or a clear of the permissions collection, is a full invalidation. Other
            // events count only when they belong to "permissions". An event without an id reports
            // an empty id list.
            boolean full = "import".equals(event.getType()) || ours && "clear".equals(event.getType());
            if (ours || full) {
                callback.accept(new GrpcAffectedEntitiesResponseImpl(Stream.ofNullable(event.getId()).toList(),
                        names(event, "userActions"), names(event, "groupActions"),
                        full ? AffectedEntitiesType.FULL_INVALIDATION : AffectedEntitiesType.INVALIDATE));
            }
        });
    }

    private static List<String> names(ChangeEvent event, String field) {
        TreeSet<String> names = new TreeSet<>();
        // The new and the previous document are both read, so users or groups dropped from a
        // permission are still reported. The TreeSet sorts and dedupes the names. Example: data
        // {bob, ann} and previous {carl, bob} give [ann, bob, carl].
        Stream.of(event.getData(), event.getPrevious()).forEach(doc -> doc.path(field).fieldNames().forEachRemaining(names::add));
        return List.copyOf(names);
    }

    @Override
    public List<Permission> listByUserGroups(Collection<String> users, Collection<String> groups) {
        // A user or group with any action is enough; the action is not checked here.
        return new PermissionsClientImpl(client).granting(users, groups);
    }

    @Override
    public List<Permission> findPermissionsByResourceType(ResourceType type) {
        return client.permissions().findPermissionsByResourceType(type).getPermissions();
    }
}
