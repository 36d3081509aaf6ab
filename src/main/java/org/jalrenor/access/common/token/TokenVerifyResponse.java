package org.jalrenor.access.common.token;

import lombok.Builder;
import lombok.Value;
import lombok.extern.jackson.Jacksonized;

/**
 * The server's verdict on a token: valid or not and why, with the token's id and subject.
 */
@Value
@Builder
@Jacksonized
public class TokenVerifyResponse {
    boolean valid;
    String reason;
    String tokenId;
    String subject;
}
