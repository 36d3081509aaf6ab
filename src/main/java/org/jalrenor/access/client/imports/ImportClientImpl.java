/*
 * Loads users, groups and permissions in one call, optionally clearing all three collections
 * first. Users are put straight into the store under their usernames, groups are written by name
 * through replaceGroup, and permissions are upserted by resource type and display name.
 */
package org.jalrenor.access.client.imports;

import org.jalrenor.access.client.AccessClientImpl;
import org.jalrenor.access.client.SubClient;
import org.jalrenor.access.rest.imports.ImportEntitiesRequest;

public class ImportClientImpl extends SubClient<ImportClient> implements ImportClient {
    public ImportClientImpl(AccessClientImpl client) {
        super(client, ImportClientImpl::new);
    }

    @Override
    public void importSecurityEntities(ImportEntitiesRequest request, boolean deleteExistingEntities) {
        if (deleteExistingEntities) {
            client.store().clear("users");
            client.store().clear("groups");
            client.store().clear("permissions");
        }
        request.getUsers().forEach(user -> client.store().put("users", user.getUsername(), user, Void.class));
        request.getGroups().forEach(client.groups()::replaceGroup);
        var permissions = client.permissions();
        // Keeping the existing id makes replacePermission write over that document. A new id would
        // collide with the same resource type and name, and the permission check would reject it
        // with 409.
        request.getPermissions().forEach(p -> permissions.findByResourceTypeAndDisplayName(p.getResourceType(), p.getName())
                .ifPresentOrElse(existing -> permissions.replacePermission(p.toBuilder().id(existing.getId()).build()),
                        () -> permissions.createPermission(p)));
    }
}
