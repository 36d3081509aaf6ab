/*
 * Handles tokens through the server's token endpoints, sending form-encoded bodies and reading
 * JSON replies. It can also verify a token locally. Local verify first parses the JWT payload into
 * a JwtAccessToken. It then checks the SHA256withRSA signature against the root certificate, which
 * is fetched from the server only when the builder's holder is empty, and last checks expiry.
 */
package org.jalrenor.access.client.token;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Signature;
import java.util.Base64;
import java.util.List;

import org.jalrenor.access.client.AccessClientHttpException;
import org.jalrenor.access.client.AccessClientImpl;
import org.jalrenor.access.client.DocumentStore;
import org.jalrenor.access.client.RootCertificateHolder;
import org.jalrenor.access.client.SubClient;
import org.jalrenor.access.common.ServiceId;
import org.jalrenor.access.common.token.TokenVerifyResponse;
import org.jalrenor.access.token.JwtAccessToken;
import org.jalrenor.common.JsonUtils;

public class TokenClientImpl extends SubClient<TokenClient> implements TokenClient {
    private static final String TOKENS = "/api/v1/tokens";

    public TokenClientImpl(AccessClientImpl client) {
        super(client, TokenClientImpl::new);
    }

    @Override
    public TokenResponse create(TokenRequest clientTokenRequest) {
        // The body is the request's own query parameters, posted to the tokens path itself.
        return post("", clientTokenRequest.toQueryParams(), TokenResponse.class);
    }

    @Override
    public TokenResponse refresh(String refreshToken, TokenRequest clientTokenRequest) {
        // The refresh grant and encoded refresh token are prepended, and the request's own
        // parameters follow after "&".
        return post("", "grant_type=refresh_token&refresh_token=" + DocumentStore.encode(refreshToken) + "&"
                + clientTokenRequest.toQueryParams(), TokenResponse.class);
    }

    @Override
    public void revoke(String token) {
        client.send("POST", TOKENS + "/revoke", "application/x-www-form-urlencoded", "token=" + DocumentStore.encode(token));
    }

    @Override
    public boolean revokeById(String kid) {
        try {
            // Success returns true; a 404 means no token with that id and returns false. Any other
            // HTTP error is rethrown.
            client.send("DELETE", TOKENS + "/" + DocumentStore.encode(kid), null, null);
            return true;
        } catch (AccessClientHttpException e) {
            if (e.getStatusCode() == 404) {
                return false;
            }
            throw e;
        }
    }

    @Override
    public TokenVerifyResult verify(String token) {
        JwtAccessToken jwt;
        try {
            jwt = parse(token);
        } catch (IllegalArgumentException e) {
            // A token that does not parse is reported invalid with the parse message ("Not a JWT")
            // and no token.
            return new TokenVerifyResult(false, e.getMessage(), null);
        }
        RootCertificateHolder holder = client.getBuilder().getRootCertificateHolder();
        // The certificate is fetched once and kept in the holder from the builder, so later
        // verifications reuse it.
        if (holder.get() == null) {
            holder.set(client.cert().getRootCertificate());
        }
        // Parsing succeeded only with exactly three parts, so parts[2] exists here.
        String[] parts = token.split("\\.");
        try {
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initVerify(holder.get());
            signature.update((parts[0] + "." + parts[1]).getBytes(StandardCharsets.US_ASCII));
            // The signed bytes are "header.payload" in ASCII, and the signature is the third part,
            // base64url-decoded.
            if (!signature.verify(Base64.getUrlDecoder().decode(parts[2]))) {
                return new TokenVerifyResult(false, "Signature does not match the root certificate", jwt);
            }
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return new TokenVerifyResult(false, "Signature cannot be checked: " + e.getMessage(), jwt);
        }
        // exp is in seconds and the clock is in milliseconds, so exp 1000 becomes 1,000,000. A
        // token expiring at this exact millisecond counts as expired, and one without exp never
        // expires here.
        if (jwt.getExpiresAt() != null && jwt.getExpiresAt() * 1000 <= System.currentTimeMillis()) {
            return new TokenVerifyResult(false, "Token expired", jwt);
        }
        return new TokenVerifyResult(true, null, jwt);
    }

    @Override
    public TokenVerifyResponse verifyOnServer(String token, String audience) {
        // The audience field is sent only when one is given.
        return post("/verify", "token=" + DocumentStore.encode(token) + (audience == null ? "" : "&audience=" + DocumentStore.encode(audience)),
                TokenVerifyResponse.class);
    }

    @Override
    public boolean exists(String token) {
        // Delegates to the server's answer; no local check is made.
        return verifyOnServer(token, null).isValid();
    }

    @Override
    public JwtAccessToken parse(String token) {
        String[] parts = token.split("\\.");
        Claims claims;
        try {
            // Any runtime failure decoding the base64 or reading the JSON leaves claims null, and
            // so does a part count other than three.
            claims = parts.length != 3 ? null : JsonUtils.getInstance().readValue(
                    new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8), Claims.class);
        } catch (RuntimeException e) {
            claims = null;
        }
        // A payload without jti is rejected like one that is not JSON. The signature is not
        // checked by parse.
        if (claims == null || claims.jti() == null) {
            throw new IllegalArgumentException("Not a JWT");
        }
        // Space-separated scp and aud strings become lists.
        return JwtAccessToken.builder().tokenId(claims.jti()).subject(claims.sub()).issuer(claims.iss())
                .scopes(split(claims.scp())).audience(split(claims.aud())).extension(claims.ext())
                .issuedAt(claims.iat()).expiresAt(claims.exp()).build();
    }

    @Override
    public TokenResponse createServiceAdminToken(ServiceId adminServiceId) {
        // Requests a token with the single scope "admin" and the service id's formatted name as
        // subject.
        return create(TokenRequest.scopes("admin").subject(adminServiceId.getFormattedName()).build());
    }

    @Override
    public boolean verifyAdminToken(String token) {
        // Same verify endpoint as verifyOnServer, with the admin=true flag added.
        return post("/verify", "admin=true&token=" + DocumentStore.encode(token), TokenVerifyResponse.class).isValid();
    }

    @Override
    public TokensInfoResponse getTokensInfo() {
        return client.json("GET", TOKENS, null, TokensInfoResponse.class);
    }

    private <T> T post(String path, String form, Class<T> type) {
        // The text returned by send is read as JSON into the given type.
        return JsonUtils.getInstance().readValue(
                client.send("POST", TOKENS + path, "application/x-www-form-urlencoded", form), type);
    }

    private static List<String> split(String text) {
        // Null or empty gives an empty list, and "a b" gives [a, b]. Consecutive spaces give empty
        // elements, so "a  b" gives [a, "", b].
        return text == null || text.isEmpty() ? List.of() : List.of(text.split(" "));
    }

    /**
     * iat is a primitive, so a missing claim reads as 0. exp is boxed, so a missing claim stays
     * null, which verify treats as never expiring.
     */
    private record Claims(String jti, String sub, String iss, String scp, String aud, String ext, long iat, Long exp) {
    }
}
