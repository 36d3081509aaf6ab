package org.jalrenor.access.client.permission;

import org.jalrenor.access.client.AccessClientBase;

/**
 * Unlike NotifyClient.deleteResource, the resource type here is a free-form string, so no enum
 * check applies.
 */
public interface GrpcPermissionsV2Client extends AccessClientBase<GrpcPermissionsV2Client> {

    /**
     * <p>
     *  Delete resource permission.
     * </p>
     * @param type type of the resource
     * @param name name of the resource
     */
    void deleteResource(String type, String name);
}
