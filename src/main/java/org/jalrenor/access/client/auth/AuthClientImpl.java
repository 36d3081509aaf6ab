package org.jalrenor.access.client.auth;

import com.fasterxml.jackson.databind.node.ObjectNode;

import jakarta.annotation.Nonnull;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.IntPredicate;
import java.util.stream.Stream;

import org.jalrenor.access.client.AccessClientException;
import org.jalrenor.access.client.AccessClientHttpException;
import org.jalrenor.access.client.AccessClientImpl;
import org.jalrenor.access.client.SubClient;
import org.jalrenor.access.client.auth.exception.PasswordPolicyException;
import org.jalrenor.access.client.model.ErrorsModel;
import org.jalrenor.access.client.model.MessageModel;
import org.jalrenor.access.client.project.ProjectEntity;
import org.jalrenor.access.client.user.exception.UserNotFoundException;
import org.jalrenor.access.common.PermissionScope;
import org.jalrenor.access.common.token.TokenVerifyResponse;
import org.jalrenor.access.model.Realm;
import org.jalrenor.access.model.UserStatus;
import org.jalrenor.access.rest.group.Group;
import org.jalrenor.access.rest.system.PasswordPolicyConfig;
import org.jalrenor.access.rest.user.LoginRequest;
import org.jalrenor.access.rest.user.UserWithGroups;
import org.jalrenor.access.user.UsersUtil.BuiltInUserProperty;

public class AuthClientImpl extends SubClient<AuthClient> implements AuthClient {

    public AuthClientImpl(AccessClientImpl client) {
        super(client);
    }

    @Override
    protected AuthClient withClient(AccessClientImpl client) {
        return new AuthClientImpl(client);
    }

    @Nonnull
    @Override
    public UserWithGroups login(@Nonnull LoginRequest loginRequest) {
        UserWithGroups user = authenticate(loginRequest);
        user.setLastLoginMillis(System.currentTimeMillis());
        user.setLastLoginRealm(Realm.INTERNAL.name());
        client.users().replaceUserLastLogin(user.getUsername(), user.getLastLoginMillis(), user.getLastLoginRealm());
        return user;
    }

    @Nonnull
    @Override
    public UserWithGroups authenticate(@Nonnull LoginRequest loginRequest) {
        UserWithGroups user = client.json("POST", "/api/v1/auth", loginRequest, UserWithGroups.class);
        if (user.getStatus() == UserStatus.DISABLED) {
            ErrorsModel errors = new ErrorsModel();
            errors.setErrors(List.of(new MessageModel("UNAUTHORIZED", "User is disabled", null)));
            throw new AccessClientHttpException(401, "User is disabled", errors.toString());
        }
        return user;
    }

    @Override
    public TokenVerifyResponse verifyToken(@Nonnull String token) {
        return client.token().verifyOnServer(token, null);
    }

    @Override
    public TokenVerifyResponse verifyToken(@Nonnull String token, String username) {
        TokenVerifyResponse response = verifyToken(token);
        if (!response.isValid() || Objects.equals(username, response.getSubject())) {
            return response;
        }
        return TokenVerifyResponse.builder().valid(false).reason("Token is not of user " + username)
                .tokenId(response.getTokenId()).subject(response.getSubject()).build();
    }

    @Override
    public void verifyPassword(String password) throws PasswordPolicyException {
        if (!client.config().getPasswordPolicyEnabled().isEnabled()) {
            return;
        }
        PasswordPolicyConfig policy = client.config().getPasswordPolicy();
        require(password.length(), policy.getLength(), "characters");
        require(count(password, Character::isUpperCase), policy.getUppercase(), "uppercase letters");
        require(count(password, Character::isLowerCase), policy.getLowercase(), "lowercase letters");
        require(count(password, Character::isDigit), policy.getDigit(), "digits");
        require(count(password, c -> !Character.isLetterOrDigit(c)), policy.getSpecialChar(), "special characters");
    }

    private static long count(String password, IntPredicate kind) {
        return password.chars().filter(kind).count();
    }

    private static void require(long count, int minimum, String what) {
        if (count < minimum) {
            throw new PasswordPolicyException("Password must have at least " + minimum + " " + what);
        }
    }

    @Override
    public void resetUserMFAStatus(@Nonnull String username) {
        ObjectNode user = client.store().find("users", username, ObjectNode.class)
                .orElseThrow(() -> new UserNotFoundException("User not found: " + username));
        client.store().put("users", username, user.put("mfaEnrolled", false), ObjectNode.class);
    }

    @Nonnull
    @Override
    public LoginResult loginByAuthHeader(@Nonnull String authHeader) {
        if (authHeader.startsWith("Bearer ")) {
            return loginByToken(authHeader.substring(7).trim(), null);
        }
        if (!authHeader.startsWith("Basic ")) {
            return new LoginResultImpl(null, "Unsupported authorization header");
        }
        String[] credentials = new String(Base64.getDecoder().decode(authHeader.substring(6).trim()),
                StandardCharsets.UTF_8).split(":", 2);
        try {
            return principal(authenticate(new LoginRequest(credentials[0], credentials.length > 1 ? credentials[1] : "")), null);
        } catch (AccessClientHttpException e) {
            return new LoginResultImpl(null, e.getExceptionMessage());
        }
    }

    /**
     * The token's user, with the token's scopes, when the server finds the token valid for the audience.
     */
    LoginResult loginByToken(String token, String audience) {
        TokenVerifyResponse verified = client.token().verifyOnServer(token, audience);
        if (!verified.isValid()) {
            return new LoginResultImpl(null, verified.getReason());
        }
        return user(verified.getSubject(), Set.copyOf(client.token().parse(token).getScopes()));
    }

    LoginResult user(String username, Set<String> tokenScopes) {
        return client.users().findUserWithGroupsByUsername(username).map(user -> principal(user, tokenScopes))
                .orElseGet(() -> new LoginResultImpl(null, "User not found: " + username));
    }

    LoginResult principal(UserWithGroups user, Set<String> tokenScopes) {
        if (user.getStatus() == UserStatus.DISABLED) {
            return new LoginResultImpl(null, "User is disabled");
        }
        boolean groupAdmin = groups(user).stream().anyMatch(group -> client.store().find("groups", group, Group.class)
                .map(Group::isAdmin).orElse(false));
        return new LoginResultImpl(new UserPrincipal(user, tokenScopes, properties(user.isAdmin()), properties(groupAdmin)),
                "Authenticated");
    }

    private static Set<BuiltInUserProperty> properties(boolean admin) {
        return admin ? Set.of(BuiltInUserProperty.ADMIN) : Set.of();
    }

    private static List<String> groups(UserWithGroups user) {
        return Objects.requireNonNullElse(user.getGroups(), List.of());
    }

    @Override
    public boolean principalCanDo(@Nonnull AccessPrincipal principal, @Nonnull PermissionScope scopeToCheck) {
        return principalCanDo(principal, scopeToCheck, true);
    }

    @Deprecated
    @Override
    public boolean principalCanDo(@Nonnull AccessPrincipal principal, @Nonnull PermissionScope scope, boolean groupAuth) {
        UserPrincipal p = (UserPrincipal) (principal instanceof UserPrincipal ? principal : elevatePrincipal(principal));
        List<String> groups = groupAuth ? groups(p.user()) : List.of();
        boolean held = p.user().isAdmin() || groupAuth && p.groupProperties() != null
                && p.groupProperties().contains(BuiltInUserProperty.ADMIN) || switch (scope.getType()) {
                    case USER -> true;
                    case GROUPS -> groups.containsAll(scope.getNames());
                    case ROLES -> roles(scope.getProjectKey(), p.getName(), groups).containsAll(scope.getNames());
                    default -> false;
                };
        return held && (p.tokenScopes() == null || p.tokenScopes().isEmpty() || p.tokenScopes().stream()
                .map(PermissionScope::parse).anyMatch(token -> covers(token, scope, groups)));
    }

    /**
     * Whether a token scope covers the scope, within the groups that count for its user.
     */
    private boolean covers(PermissionScope token, PermissionScope scope, List<String> groups) {
        if (token.getType() == PermissionScope.Type.ADMIN || token.getScope().equals(scope.getScope())) {
            return true;
        }
        boolean user = token.getType() == PermissionScope.Type.USER;
        return switch (scope.getType()) {
            case GROUPS -> user || token.getType() == PermissionScope.Type.GROUPS && token.getNames().containsAll(scope.getNames());
            case ROLES -> user || token.getType() == PermissionScope.Type.ROLES && token.getProjectKey().equals(scope.getProjectKey())
                    && token.getNames().containsAll(scope.getNames()) || token.getType() == PermissionScope.Type.GROUPS
                    && roles(scope.getProjectKey(), null, token.getNames().stream().filter(groups::contains).toList())
                    .containsAll(scope.getNames());
            default -> false;
        };
    }

    /**
     * The roles that the user (when not null) and the groups have in the project.
     */
    private List<String> roles(String projectKey, String username, Collection<String> groups) {
        return client.store().find("projects", projectKey, ProjectEntity.class).stream().flatMap(project -> Stream.concat(
                        Stream.ofNullable(project.getUsers()).map(users -> users.get(username)),
                        Stream.ofNullable(project.getGroups()).flatMap(map -> groups.stream().map(map::get))))
                .filter(Objects::nonNull).flatMap(List::stream).toList();
    }

    @Override
    public boolean principalCanDoAny(@Nonnull AccessPrincipal principal, @Nonnull Set<PermissionScope> scopesToCheck, boolean groupAuth) {
        return scopesToCheck.stream().anyMatch(scope -> principalCanDo(principal, scope, groupAuth));
    }

    @Override
    public boolean principalCanDoAll(@Nonnull AccessPrincipal principal, @Nonnull Set<PermissionScope> scopesToCheck, boolean groupAuth) {
        return scopesToCheck.stream().allMatch(scope -> principalCanDo(principal, scope, groupAuth));
    }

    @Nonnull
    @Override
    public AccessPrincipal elevatePrincipal(@Nonnull AccessPrincipal principal) {
        LoginResult result = user(principal.getName(), null);
        if (!result.isSuccessful()) {
            throw new AccessClientException(result.getReason());
        }
        return result.getPrincipal();
    }

    @Override
    public MTlsClient mtls() {
        return new MTlsClientImpl(client);
    }
}
