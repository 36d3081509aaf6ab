package org.jalrenor.access.client.permission;

import java.util.List;

import org.jalrenor.access.common.AffectedEntitiesType;

/**
 * The entities affected by a permissions change.
 */
public interface GrpcAffectedEntitiesResponse {

    /**
     * Get the permission ids that changed.
     *
     * @return List of permission ids.
     */
    List<String> getPermissionIds();

    /**
     * Get the user names that changed.
     *
     * @return List of user names.
     */
    List<String> getUserNames();

    /**
     * Get the group names that changed.
     *
     * @return List of group names.
     */
    List<String> getGroupNames();

    /**
     * Get the type of the changed entities.
     * Use it to determine if you need to invalidate all your cache or not.
     *
     * @return Type of changed entities.
     */
    AffectedEntitiesType getType();

    /**
     * Get request type - full or invalidation event.
     *
     * @return true if full invalidation event, false otherwise.
     */
    default boolean isFullInvalidationEvent() {
        // The constant comes first, so a null getType() gives false instead of throwing a
        // NullPointerException.
        return AffectedEntitiesType.FULL_INVALIDATION.equals(getType());
    }

    /**
     * Get request type - Invalidation event or not.
     *
     * @return true if it is an invalidation event, false otherwise.
     */
    default boolean isInvalidationEvent() {
        // Enum constants never equal one another, so at most one of these two helpers is true.
        // Both are false for any other type and for a null type.
        return AffectedEntitiesType.INVALIDATE.equals(getType());
    }
}
