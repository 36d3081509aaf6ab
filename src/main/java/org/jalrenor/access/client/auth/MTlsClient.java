/*
 * Client that extracts a username from an HttpRequest and reports it as an AuthenticationResult
 * with a String principal.
 */
package org.jalrenor.access.client.auth;

import jakarta.annotation.Nonnull;

import org.jalrenor.access.client.AccessClientBase;

public interface MTlsClient extends AccessClientBase<MTlsClient> {

    @Nonnull
    AuthenticationResult<String> extractUsername(@Nonnull HttpRequest httpRequest);
}
