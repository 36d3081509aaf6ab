/*
 * Tests the token client: creating, refreshing, revoking and parsing tokens, local signature and
 * expiry checks, and server-side verification and listing. The create helper sets the subject to
 * bob on every request the tests build. verify checks tokens at the client, with a root
 * certificate held by the client builder, while verifyOnServer, exists, revokeById and
 * getTokensInfo ask the server.
 */
package org.jalrenor.access.client.token;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.jalrenor.access.client.AccessAuthToken;
import org.jalrenor.access.client.AccessClient;
import org.jalrenor.access.client.AccessClientBuilder;
import org.jalrenor.access.client.AccessClientHttpException;
import org.jalrenor.access.client.AccessClientImpl;
import org.jalrenor.access.client.StandInTest;
import org.jalrenor.access.common.PermissionScope;
import org.jalrenor.access.common.ServiceId;
import org.jalrenor.access.standin.AccessServerStandIn;
import org.jalrenor.access.token.JwtAccessToken;
import org.junit.jupiter.api.Test;

class TokenClientTest extends StandInTest {

    private TokenResponse create(TokenRequest.Builder request) {
        // The subject is set after the caller's options, so every token from this helper names
        // bob.
        return client.token().create(request.subject("bob").build());
    }

    @Test
    void createsRefreshesAndParsesTokens() {
        TokenClient tokens = client.token();
        TokenResponse created = create(TokenRequest.scopes("user", "groups:a").refreshable().expiresIn(600L)
                .audience("app@1", "app@2").extension("x"));
        JwtAccessToken jwt = tokens.parse(created.getAccessToken());
        assertEquals(created.getTokenId(), jwt.getTokenId());
        assertEquals("bob", jwt.getSubject());
        assertTrue(jwt.getIssuer().startsWith("access@"));
        assertEquals(List.of("user", "groups:a"), jwt.getScopes());
        assertEquals(List.of("app@1", "app@2"), jwt.getAudience());
        assertEquals("x", jwt.getExtension());
        // expiresIn counts seconds, so expiry equals issue time plus 600.
        assertEquals(jwt.getIssuedAt() + 600, jwt.getExpiresAt());

        TokenRequest user = TokenRequest.scopes("user").refreshable().build();
        // The refresh takes its scopes from the new request, narrowing them to just user while
        // keeping subject bob.
        TokenResponse refreshed = tokens.refresh(created.getRefreshToken(), user);
        assertEquals(List.of("user"), tokens.parse(refreshed.getAccessToken()).getScopes());
        assertEquals("bob", tokens.parse(refreshed.getAccessToken()).getSubject());
        tokens.revoke(refreshed.getAccessToken());
        // Once the refreshed access token is revoked, its refresh token no longer works.
        assertThrows(AccessClientHttpException.class, () -> tokens.refresh(refreshed.getRefreshToken(), user));

        TokenResponse admin = tokens.createServiceAdminToken(ServiceId.fromFormattedName("svc@1"));
        assertEquals("svc@1", tokens.parse(admin.getAccessToken()).getSubject());
        // The service admin token passes verifyAdminToken; the ordinary user token does not.
        assertTrue(tokens.verifyAdminToken(admin.getAccessToken()));
        assertFalse(tokens.verifyAdminToken(created.getAccessToken()));
        // The text "null" is refused like any unknown refresh token.
        assertThrows(AccessClientHttpException.class, () -> tokens.refresh("null", user));
    }

    @Test
    void refusesBadTextAndScopes() {
        // Each of these strings must be refused by parse with IllegalArgumentException.
        for (String text : List.of("abc", "a.b.c", "a.eyJ4IjoxfQ.c")) {
            assertThrows(IllegalArgumentException.class, () -> client.token().parse(text));
        }
        // An empty list, a blank scope and a scope containing a space are all invalid.
        for (List<String> scopes : List.of(List.<String>of(), List.of(" "), List.of("a b"))) {
            assertThrows(IllegalArgumentException.class, () -> JwtAccessToken.requireValidScopeFormat(scopes));
        }
        // A builder given no scopes cannot build a request.
        assertThrows(IllegalArgumentException.class, () -> new TokenRequest.Builder().build());
        // Role names after the project key are comma-separated. With no names part, the scope is
        // typed OTHER.
        PermissionScope roles = PermissionScope.parse("roles:p1:dev,qa");
        assertEquals("p1", roles.getProjectKey());
        assertEquals(List.of("dev", "qa"), roles.getNames());
        assertEquals(PermissionScope.Type.OTHER, PermissionScope.parse("roles:p1").getType());
    }

    @Test
    void verifiesSignatureAndExpiryHere() throws Exception {
        // The two-second lifetime keeps the sleep before the expiry check short.
        String token = create(TokenRequest.scopes("user").expiresIn(2L)).getAccessToken();
        assertTrue(client.token().verify(token).isSuccessful());
        assertNotNull(((AccessClientImpl) client).getBuilder().getRootCertificateHolder().get());
        // A token created by a second server fails this client's local verify, with a reason
        // starting "Signature".
        try (AccessServerStandIn other = AccessServerStandIn.startOnFreePort();
             AccessClient otherClient = AccessClientBuilder.newBuilder().serverUrl(other.getUrl())
                     .defaultAuth(new AccessAuthToken(other.getAdminToken())).create()) {
            String foreign = otherClient.token().create(TokenRequest.scopes("user").build()).getAccessToken();
            assertTrue(client.token().verify(foreign).getReason().startsWith("Signature"));
        }
        // expiresAt is in epoch seconds. Sleeping until 10 ms past it makes verify report expiry.
        Thread.sleep(client.token().parse(token).getExpiresAt() * 1000 - System.currentTimeMillis() + 10);
        assertEquals("Token expired", client.token().verify(token).getReason());
    }

    @Test
    void checksRevokesAndListsAtTheServer() {
        TokenClient tokens = client.token();
        String first = create(TokenRequest.scopes("user").audience("app@1")).getAccessToken();
        TokenResponse second = create(TokenRequest.scopes("user"));
        // The token was issued for audience app@1 only, so checking it against app@2 fails.
        assertTrue(tokens.verifyOnServer(first, "app@1").isValid());
        assertFalse(tokens.verifyOnServer(first, "app@2").isValid());
        assertEquals(2, tokens.getTokensInfo().getTokens().size());

        // After revoke, the server reports the token revoked and exists is false, yet parse still
        // reads its claims locally.
        tokens.revoke(first);
        assertEquals("Token revoked", tokens.verifyOnServer(first, null).getReason());
        assertFalse(tokens.exists(first));
        assertEquals("bob", tokens.parse(first).getSubject());
        assertTrue(tokens.revokeById(second.getTokenId()));
        // revokeById returns false for an unknown id. After both revocations the server lists no
        // tokens.
        assertFalse(tokens.revokeById("unknown"));
        assertTrue(tokens.getTokensInfo().getTokens().isEmpty());
    }
}
