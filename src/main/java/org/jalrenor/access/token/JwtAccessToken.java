package org.jalrenor.access.token;

import java.util.List;

import lombok.Builder;
import lombok.Value;

/**
 * The claims of an access token: its id, subject, issuer, scopes, audience and times (epoch seconds;
 * no expiry when {@code expiresAt} is null).
 */
@Value
@Builder
public class JwtAccessToken {
    String tokenId;
    String subject;
    String issuer;
    List<String> scopes;
    List<String> audience;
    String extension;
    long issuedAt;
    Long expiresAt;

    /**
     * Returns the scopes when each is a non-blank text without whitespace.
     *
     * @throws IllegalArgumentException for a null or empty list, or a scope that is not so
     */
    public static List<String> requireValidScopeFormat(List<String> scopes) {
        if (scopes == null || scopes.isEmpty()) {
            throw new IllegalArgumentException("scope is required");
        }
        for (String scope : scopes) {
            if (scope == null || scope.isBlank() || scope.chars().anyMatch(Character::isWhitespace)) {
                throw new IllegalArgumentException("Invalid scope: '" + scope + "'");
            }
        }
        return scopes;
    }
}
