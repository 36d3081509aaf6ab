/*
 * Authenticates by password, Authorization header, HTTP SSO proxy header, client certificate or
 * token, and hands each path to an uncached AuthClientImpl. That way every path ends in the same
 * principal building and disabled-user check. Outcomes come back as LoginResults with a reason,
 * failed when no user is authenticated.
 */
package org.jalrenor.access.client.auth;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Objects;

import org.jalrenor.access.client.AccessClientImpl;
import org.jalrenor.access.client.SubClient;
import org.jalrenor.access.client.auth.ldap.AuthSettingsClient;
import org.jalrenor.access.client.model.HttpSsoSetting;
import org.jalrenor.access.model.Realm;
import org.jalrenor.access.rest.user.LoginRequest;
import org.jalrenor.access.rest.user.UserRequest;

public class GrpcAuthClientImpl extends SubClient<GrpcAuthClient> implements GrpcAuthClient {
    private final AuthSettingsClient settingsClient;
    private final AuthClientImpl auth;

    public GrpcAuthClientImpl(AccessClientImpl client, AuthSettingsClient settingsClient) {
        super(client, c -> new GrpcAuthClientImpl(c, settingsClient));
        this.settingsClient = settingsClient;
        // Built with a null cache, so header logins made here always go to the server.
        this.auth = new AuthClientImpl(client, null);
    }

    @Override
    public LoginResult authenticate(String username, String password) {
        return auth.passwordLogin(new LoginRequest(username, password), false);
    }

    @Override
    public LoginResult uiLogin(String username, String password) {
        // Unlike authenticate, a UI login also records the last-login time.
        return auth.passwordLogin(new LoginRequest(username, password), true);
    }

    @Deprecated
    @Override
    public LoginResult authenticate(HttpServletRequest request) {
        // A missing header becomes empty, which fails as an unsupported header.
        return auth.loginByAuthHeader(Objects.toString(request.getHeader("Authorization"), ""));
    }

    @Override
    public LoginResult authenticateHttpSso(HttpServletRequest request) {
        // The setting counts only when proxied; the remote user is then read from the request
        // header it names.
        var setting = settingsClient.getHttpSsoSetting().filter(HttpSsoSetting::isHttpSsoProxied);
        String username = setting.map(sso -> request.getHeader(sso.getRemoteUserRequestVariable())).orElse(null);
        if (username == null) {
            return new LoginResultImpl(null, setting.isEmpty() ? "HTTP SSO is not enabled" : "No remote user in the request");
        }
        // With auto-create on, an unknown user is first created in the HTTP_SSO realm, so its
        // first request already logs in.
        if (setting.get().isAutoCreateUser() && client.users().findUserWithGroupsByUsername(username).isEmpty()) {
            client.users().createUser(UserRequest.builder().username(username).realm(Realm.HTTP_SSO).build());
        }
        return auth.user(username, null);
    }

    @Override
    public LoginResult authenticateMtls(HttpRequest request) {
        AuthenticationResult<String> name = auth.mtls().extractUsername(request);
        // A failed extraction passes on its reason: mTLS off, no header, no certificate, or no
        // common name.
        return name.isSuccessful() ? auth.user(name.getPrincipal(), null) : new LoginResultImpl(null, name.getReason());
    }

    // The origin is the audience the token must be meant for.
    @Override
    public LoginResult loginByAuthToken(String authToken, String origin) {
        return auth.loginByToken(authToken, origin);
    }
}
