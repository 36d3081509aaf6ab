/*
 * Read-only request view with a single Optional-returning header lookup, which the mTLS client
 * consumes.
 */
package org.jalrenor.access.client.auth;

import java.util.Optional;

public interface HttpRequest {
    Optional<String> getHeader(String name);
}
