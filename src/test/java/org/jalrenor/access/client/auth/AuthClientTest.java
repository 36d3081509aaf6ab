/*
 * Tests authentication and authorization through the client, writing users, groups, projects and
 * server config straight into the server's document store. user stores a user with the shared
 * password, MFA enrolled and the given groups; basic builds a Basic header; token issues a token
 * for one scope. The tests cover password and header logins, token checks, the password policy,
 * permission checks over admin, groups and project roles, certificate and web logins, and the
 * caching auth client.
 */
package org.jalrenor.access.client.auth;

import static org.jalrenor.access.common.PermissionScope.parse;
import static org.junit.jupiter.api.Assertions.*;

import jakarta.servlet.http.HttpServletRequest;

import java.lang.reflect.Proxy;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.jalrenor.access.client.AccessClientHttpException;
import org.jalrenor.access.client.AccessClientImpl;
import org.jalrenor.access.client.StandInTest;
import org.jalrenor.access.client.auth.exception.PasswordPolicyException;
import org.jalrenor.access.client.model.HttpSsoSetting;
import org.jalrenor.access.client.token.TokenRequest;
import org.jalrenor.access.client.user.exception.UserNotFoundException;
import org.jalrenor.access.rest.user.LoginRequest;
import org.jalrenor.security.crypto.EncryptionWrapper;
import org.junit.jupiter.api.Test;

class AuthClientTest extends StandInTest {
    private static final String PW = "Secret-1";

    /**
     * Direct store writes let each test set up exactly the state it checks, without going through
     * the calls under test.
     */
    private void put(String collection, String id, Object document) {
        ((AccessClientImpl) client).store().put(collection, id, document, Object.class);
    }

    private void user(String name, boolean admin, String status, String... groups) {
        put("users", name, Map.of("username", name, "password", PW, "admin", admin, "status", status,
                "mfaEnrolled", true, "groups", List.of(groups)));
    }

    private static String basic(String user, String password) {
        // getBytes uses the platform charset, and every name and password passed here is ASCII, so
        // the header comes out the same on any platform.
        return "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes());
    }

    private String token(String user, String scope) {
        return client.token().create(new TokenRequest(List.of(scope), false, user, null, null, null)).getAccessToken();
    }

    private long lastLogin() {
        return client.users().findUserWithGroupsByUsername("alice").orElseThrow().getLastLoginMillis();
    }

    @Test
    void logsIn() {
        user("alice", false, "ENABLED", "dev");
        user("bob", false, "DISABLED");
        // authenticate checks credentials without counting as a login: the last login stays 0
        // until login runs.
        assertEquals(List.of("dev"), client.auth().authenticate(new LoginRequest("alice", PW)).getGroups());
        assertEquals(0, lastLogin());
        client.auth().login(new LoginRequest("alice", PW));
        assertTrue(lastLogin() > 0);
        // A wrong password, an unknown user and a disabled user all get the same 401 from login,
        // while loginByAuthHeader reports a result with a reason instead of throwing.
        for (var bad : List.of(new LoginRequest("alice", "x"), new LoginRequest("nobody", PW), new LoginRequest("bob", PW))) {
            assertEquals(401, assertThrows(AccessClientHttpException.class, () -> client.auth().login(bad)).getStatusCode());
        }
        assertEquals("User is disabled", client.auth().loginByAuthHeader(basic("bob", PW)).getReason());
        // A Basic value that does not decode gives an unsuccessful result, not an exception.
        assertFalse(client.auth().loginByAuthHeader("Basic %%%").isSuccessful());
        String token = token("alice", "user");
        // A token verifies only for the user it was issued to.
        assertTrue(client.auth().verifyToken(token, "alice").isValid());
        assertFalse(client.auth().verifyToken(token, "bob").isValid());
    }

    @Test
    void checksPasswords() {
        // With no policy configured even a five-letter password passes; once the policy is on,
        // Short1 fails on length and Password1 passes.
        client.auth().verifyPassword("short");
        put("config", "server", Map.of("passwordPolicyEnabled", Map.of("enabled", true)));
        assertEquals("Password must have at least 8 characters",
                assertThrows(PasswordPolicyException.class, () -> client.auth().verifyPassword("Short1")).getMessage());
        client.auth().verifyPassword("Password1");
        user("alice", false, "ENABLED");
        // Resetting MFA clears the enrolled flag that the user helper set; an unknown user throws
        // UserNotFoundException.
        client.auth().resetUserMFAStatus("alice");
        assertFalse(client.users().findUserWithGroupsByUsername("alice").orElseThrow().isMfaEnrolled());
        assertThrows(UserNotFoundException.class, () -> client.auth().resetUserMFAStatus("nobody"));
    }

    @Test
    void authorizes() {
        user("carol", true, "ENABLED", "dev");
        user("alice", false, "ENABLED", "dev");
        user("bob", false, "ENABLED");
        put("projects", "p1", Map.of("users", Map.of("alice", List.of("developer")), "groups", Map.of("dev", List.of("viewer"))));
        var auth = client.auth();
        // carol is admin, but a token scoped to groups:dev narrows her principal, so admin fails
        // until elevatePrincipal lifts it.
        var narrowed = auth.loginByAuthHeader("Bearer " + token("carol", "groups:dev")).getPrincipal();
        assertFalse(auth.principalCanDo(narrowed, parse("admin")));
        assertTrue(auth.principalCanDo(auth.elevatePrincipal(narrowed), parse("admin")));
        var alice = auth.loginByAuthHeader(basic("alice", PW)).getPrincipal();
        // alice holds developer in p1 directly and viewer only through group dev. With the last
        // argument true both pass; with false the group-only viewer role is refused.
        assertTrue(auth.principalCanDoAll(alice, Set.of(parse("roles:p1:developer"), parse("roles:p1:viewer")), true));
        assertFalse(auth.principalCanDo(alice, parse("roles:p1:viewer"), false));
        // The any-of check fails because she holds neither the p2 developer role nor x.
        assertFalse(auth.principalCanDoAny(alice, Set.of(parse("roles:p2:developer"), parse("x")), true));
        // bob is in no group and not named in p1.
        assertFalse(auth.principalCanDo(auth.loginByAuthHeader(basic("bob", PW)).getPrincipal(), parse("roles:p1:developer")));
        // dora gets admin only from group ops, so the check passes when groups count and fails
        // with false.
        put("groups", "ops", Map.of("name", "ops", "admin", true));
        user("dora", false, "ENABLED", "ops");
        var dora = auth.loginByAuthHeader(basic("dora", PW)).getPrincipal();
        assertTrue(auth.principalCanDo(dora, parse("admin")));
        assertFalse(auth.principalCanDo(dora, parse("admin"), false));
        // A principal built by hand from alice's user and a groups:dev token scope passes that
        // scope but is refused the p1 developer role she otherwise holds.
        var built = UserPrincipal.builder().user(client.users().findUserWithGroupsByUsername("alice").orElseThrow())
                .tokenScopes(Set.of("groups:dev")).build();
        assertTrue(auth.principalCanDo(built, parse("groups:dev")));
        assertFalse(auth.principalCanDo(built, parse("roles:p1:developer")));
    }

    @Test
    void logsInForWeb() {
        // The fake request answers every header lookup with the body that the server returns from
        // its certificate endpoint, so mTLS reads the server's root certificate as the caller's.
        HttpRequest request = name -> Optional.of(((AccessClientImpl) client).send("GET", "/api/v1/cert", null, null));
        var mtls = client.auth().mtls();
        // Extraction needs the mtls flag in the server config. Once it is on, the principal is the
        // certificate's common name, and text that is not a certificate gives a reason starting
        // with Not a certificate.
        assertEquals("mTLS is not enabled", mtls.extractUsername(request).getReason());
        put("config", "server", Map.of("mtls", Map.of("enabled", true)));
        assertEquals("Access stand-in root", mtls.extractUsername(request).getPrincipal());
        assertTrue(mtls.extractUsername(name -> Optional.of("garbage")).getReason().startsWith("Not a certificate"));
        // A user whose username is the certificate's common name is stored before the web mTLS
        // login.
        user("Access stand-in root", false, "ENABLED");
        user("alice", false, "ENABLED");
        // The web client gets its settings from the cached settings client, so turning HTTP SSO on
        // there takes effect for authenticateHttpSso on the same request.
        var settings = client.cachedAuthSettingClient(new EncryptionWrapper("k"));
        var web = client.grpcAuth(settings);
        assertTrue(web.authenticateMtls(request).isSuccessful());
        assertTrue(web.uiLogin("alice", PW).isSuccessful());
        assertTrue(web.authenticate(servlet("Authorization", basic("alice", PW))).isSuccessful());
        assertTrue(web.loginByAuthToken(token("alice", "user"), null).isSuccessful());
        var sso = servlet("X-Remote", "sso-user");
        assertEquals("HTTP SSO is not enabled", web.authenticateHttpSso(sso).getReason());
        settings.upsertHttpSsoSetting(HttpSsoSetting.builder().httpSsoProxied(true).remoteUserRequestVariable("X-Remote")
                .autoCreateUser(true).build());
        assertEquals("sso-user", web.authenticateHttpSso(sso).getPrincipal().getName());
    }

    /**
     * The dynamic proxy's handler returns value when the first argument equals header and null
     * otherwise, which covers header lookups by name.
     */
    private static HttpServletRequest servlet(String header, String value) {
        return (HttpServletRequest) Proxy.newProxyInstance(AuthClientTest.class.getClassLoader(),
                new Class<?>[] {HttpServletRequest.class}, (proxy, method, args) -> args[0].equals(header) ? value : null);
    }

    @Test
    void caches() throws Exception {
        user("alice", false, "ENABLED");
        // cachedAuth returns one shared instance, and repeated header logins return the very same
        // result object. After the user is disabled, the 1.5 second sleep is long enough here for
        // the cached result to be replaced.
        AuthClient cached = client.cachedAuth();
        assertSame(cached, client.cachedAuth());
        assertSame(cached.loginByAuthHeader(basic("alice", PW)), cached.loginByAuthHeader(basic("alice", PW)));
        user("alice", false, "DISABLED");
        Thread.sleep(1500);
        assertEquals("User is disabled", cached.loginByAuthHeader(basic("alice", PW)).getReason());
    }
}
