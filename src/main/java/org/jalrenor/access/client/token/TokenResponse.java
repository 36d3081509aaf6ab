package org.jalrenor.access.client.token;

import lombok.Builder;
import lombok.Value;
import lombok.extern.jackson.Jacksonized;

/**
 * An issued token: its id, the access token, the refresh token when it is refreshable, its lifetime
 * in seconds (0: none), its scope (space separated) and type.
 */
@Value
@Builder
@Jacksonized
public class TokenResponse {
    String tokenId;
    String accessToken;
    String refreshToken;
    long expiresIn;
    String scope;
    String tokenType;
}
