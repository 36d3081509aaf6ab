/*
 * An immutable list of token summaries that Jackson builds through the Lombok builder; each entry
 * is an immutable value built the same way.
 */
package org.jalrenor.access.client.token;

import java.util.List;

import lombok.Builder;
import lombok.Value;
import lombok.extern.jackson.Jacksonized;

/**
 * The issued tokens that are neither revoked nor expired.
 */
@Value
@Builder
@Jacksonized
public class TokensInfoResponse {
    List<TokenInfo> tokens;

    @Value
    @Builder
    @Jacksonized
    public static class TokenInfo {
        String tokenId;
        String subject;
        String scope;
        long issuedAt;
        /**
         * Boxed, so it can be null, unlike issuedAt.
         */
        Long expiresAt;
        boolean refreshable;
    }
}
