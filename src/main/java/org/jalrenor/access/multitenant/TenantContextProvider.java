package org.jalrenor.access.multitenant;

import jakarta.annotation.Nullable;

/**
 * Gives the tenant of the current context, or null when there is none.
 */
@FunctionalInterface
public interface TenantContextProvider {
    @Nullable
    String getTenantId();
}
