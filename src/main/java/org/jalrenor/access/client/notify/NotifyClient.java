package org.jalrenor.access.client.notify;

import org.jalrenor.access.client.AccessClientBase;
import org.jalrenor.access.common.ResourceType;

/**
 * <p>
 *   Notify your apps about changes
 * </p>
 */
public interface NotifyClient extends AccessClientBase<NotifyClient> {
    /**
     * Takes the resource type as a ResourceType enum, unlike GrpcPermissionsV2Client, which takes
     * a plain string.
     */
    void deleteResource(ResourceType type, String name);
}
