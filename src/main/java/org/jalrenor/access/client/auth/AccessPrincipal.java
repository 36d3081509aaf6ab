/*
 * Contract for any principal in this client: it exposes a non-null name.
 */
package org.jalrenor.access.client.auth;

import jakarta.annotation.Nonnull;

public interface AccessPrincipal {

    @Nonnull
    String getName();
}
