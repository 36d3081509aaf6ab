package org.jalrenor.access.client.token;

import lombok.Value;

import org.jalrenor.access.token.JwtAccessToken;

/**
 * The verdict of a check made here: whether the token passed, why not when it failed, and its claims
 * when it could be read.
 */
@Value
public class TokenVerifyResult {
    boolean successful;
    String reason;
    JwtAccessToken token;
}
