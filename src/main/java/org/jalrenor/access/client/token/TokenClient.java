/*
 * Declares the token operations a client exposes, extending AccessClientBase typed to itself.
 * Tokens are issued from a TokenRequest or a refresh token, checked by verify, verifyOnServer or
 * exists, decoded by parse into a JwtAccessToken, and withdrawn by revoke or revokeById.
 */
package org.jalrenor.access.client.token;

import javax.annotation.Nonnull;

import org.jalrenor.access.client.AccessClientBase;
import org.jalrenor.access.common.ServiceId;
import org.jalrenor.access.common.token.TokenVerifyResponse;
import org.jalrenor.access.token.JwtAccessToken;

public interface TokenClient extends AccessClientBase<TokenClient> {
    @Nonnull
    TokenResponse create(@Nonnull TokenRequest clientTokenRequest);

    @Nonnull
    TokenResponse refresh(@Nonnull String refreshToken, @Nonnull TokenRequest clientTokenRequest);

    void revoke(@Nonnull String token);

    /**
     * Unlike revoke, this reports its outcome as a boolean.
     */
    boolean revokeById(@Nonnull String kid);

    TokenVerifyResult verify(@Nonnull String token);

    /**
     * Unlike verify, this also takes an audience, and neither argument is marked non-null.
     */
    TokenVerifyResponse verifyOnServer(String token, String audience);

    boolean exists(@Nonnull String token);

    /**
     * A token that cannot be decoded is signalled by IllegalArgumentException, not by a null
     * result.
     */
    @Nonnull
    JwtAccessToken parse(@Nonnull String token) throws IllegalArgumentException;

    @Nonnull
    TokenResponse createServiceAdminToken(@Nonnull ServiceId adminServiceId);

    /**
     * Check if the  given token is the admin token
     *
     * @param token admin token to check
     * @return true if admin token is valid
     */
    boolean verifyAdminToken(@Nonnull String token);

    @Nonnull
    TokensInfoResponse getTokensInfo();
}
