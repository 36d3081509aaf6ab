/*
 * Turns a notice that a resource was deleted into a permissions update: the resource name is
 * removed from each permission whose resource type has that enum's name.
 */
package org.jalrenor.access.client.notify;

import org.jalrenor.access.client.AccessClientImpl;
import org.jalrenor.access.client.SubClient;
import org.jalrenor.access.client.permission.PermissionsClientImpl;
import org.jalrenor.access.common.ResourceType;

public class NotifyClientImpl extends SubClient<NotifyClient> implements NotifyClient {
    public NotifyClientImpl(AccessClientImpl client) {
        super(client, NotifyClientImpl::new);
    }

    @Override
    public void deleteResource(ResourceType type, String name) {
        new PermissionsClientImpl(client).deleteResource(type.name(), name);
    }
}
