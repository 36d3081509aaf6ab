package org.jalrenor.access.client.platformconfig;

import org.jalrenor.access.common.PlatformConfigUpdateType;

/**
 * Represents affected configurations details.
 */
public interface AffectedConfigsModel {

    String getConfigKey();

    String getConfiguration();

    /**
     * A boxed Long, so unboxing must allow for null.
     */
    Long getRevision();

    PlatformConfigUpdateType getType();

    /**
     * Get request type - full or invalidation event.
     *
     * @return true if full invalidation event, false otherwise.
     */
    default boolean isFullInvalidationEvent() {
        // The constant comes first, so a null getType() gives false rather than throwing.
        return PlatformConfigUpdateType.FULL_INVALIDATION.equals(getType());
    }
}
