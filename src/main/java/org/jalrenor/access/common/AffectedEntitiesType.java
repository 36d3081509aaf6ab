package org.jalrenor.access.common;

/**
 * Whether a change names the entities it touched, or everything must be read again.
 */
public enum AffectedEntitiesType {
    INVALIDATE,
    FULL_INVALIDATION
}
