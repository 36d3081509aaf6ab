package org.jalrenor.access.client.auth;

import jakarta.servlet.http.HttpServletRequest;

import java.util.function.Supplier;

import org.jalrenor.access.client.AccessClientHttpException;
import org.jalrenor.access.client.AccessClientImpl;
import org.jalrenor.access.client.SubClient;
import org.jalrenor.access.client.auth.ldap.AuthSettingsClient;
import org.jalrenor.access.client.model.HttpSsoSetting;
import org.jalrenor.access.model.Realm;
import org.jalrenor.access.model.UserStatus;
import org.jalrenor.access.rest.user.LoginRequest;
import org.jalrenor.access.rest.user.UserRequest;
import org.jalrenor.access.rest.user.UserWithGroups;

public class GrpcAuthClientImpl extends SubClient<GrpcAuthClient> implements GrpcAuthClient {
    private final AuthSettingsClient settingsClient;
    private final AuthClientImpl auth;

    public GrpcAuthClientImpl(AccessClientImpl client, AuthSettingsClient settingsClient) {
        super(client);
        this.settingsClient = settingsClient;
        this.auth = new AuthClientImpl(client);
    }

    @Override
    protected GrpcAuthClient withClient(AccessClientImpl client) {
        return new GrpcAuthClientImpl(client, settingsClient);
    }

    @Override
    public LoginResult authenticate(String username, String password) {
        return passwordLogin(() -> auth.authenticate(new LoginRequest(username, password)));
    }

    @Override
    public LoginResult uiLogin(String username, String password) {
        return passwordLogin(() -> auth.login(new LoginRequest(username, password)));
    }

    private LoginResult passwordLogin(Supplier<UserWithGroups> login) {
        try {
            return auth.principal(login.get(), null);
        } catch (AccessClientHttpException e) {
            return new LoginResultImpl(null, e.getExceptionMessage());
        }
    }

    @Deprecated
    @Override
    public LoginResult authenticate(HttpServletRequest request) {
        String header = request.getHeader("Authorization");
        return header == null ? new LoginResultImpl(null, "No Authorization header") : auth.loginByAuthHeader(header);
    }

    @Override
    public LoginResult authenticateHttpSso(HttpServletRequest request) {
        HttpSsoSetting setting = settingsClient.getHttpSsoSetting().filter(HttpSsoSetting::isHttpSsoProxied).orElse(null);
        if (setting == null) {
            return new LoginResultImpl(null, "HTTP SSO is not enabled");
        }
        String username = request.getHeader(setting.getRemoteUserRequestVariable());
        if (username == null || username.isBlank()) {
            return new LoginResultImpl(null, "No remote user in " + setting.getRemoteUserRequestVariable());
        }
        if (setting.isAutoCreateUser() && client.users().findUserWithGroupsByUsername(username).isEmpty()) {
            client.users().createUser(UserRequest.builder().username(username).realm(Realm.HTTP_SSO)
                    .status(UserStatus.ENABLED).build());
        }
        return auth.user(username, null);
    }

    @Override
    public LoginResult authenticateMtls(HttpRequest request) {
        AuthenticationResult<String> name = auth.mtls().extractUsername(request);
        return name.isSuccessful() ? auth.user(name.getPrincipal(), null) : new LoginResultImpl(null, name.getReason());
    }

    /**
     * The token's user when the server finds the token valid for the origin as its audience.
     */
    @Override
    public LoginResult loginByAuthToken(String authToken, String origin) {
        return auth.loginByToken(authToken, origin);
    }
}
