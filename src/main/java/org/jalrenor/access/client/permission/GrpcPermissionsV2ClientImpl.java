/*
 * Passes a resource deletion, given with its type as a string, to the permissions client, which
 * removes that resource name from matching permissions.
 */
package org.jalrenor.access.client.permission;

import org.jalrenor.access.client.AccessClientImpl;
import org.jalrenor.access.client.SubClient;

public class GrpcPermissionsV2ClientImpl extends SubClient<GrpcPermissionsV2Client> implements GrpcPermissionsV2Client {
    public GrpcPermissionsV2ClientImpl(AccessClientImpl client) {
        super(client, GrpcPermissionsV2ClientImpl::new);
    }

    @Override
    public void deleteResource(String type, String name) {
        new PermissionsClientImpl(client).deleteResource(type, name);
    }
}
