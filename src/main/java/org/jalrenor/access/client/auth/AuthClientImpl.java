/*
 * Authenticates users against the server and decides what an authenticated principal may do.
 * Password, Basic and Bearer logins all end in principal(), which turns a server user into a
 * UserPrincipal. That principal carries admin properties from the user itself and, separately,
 * from its admin groups, plus the token's scopes for token logins. principalCanDo checks a scope
 * in two steps: the user, or an admin, must hold it through groups or project roles, and a
 * principal with token scopes must also have one scope that covers it. Header logins may be cached
 * per header string, with the change feed evicting entries.
 */
package org.jalrenor.access.client.auth;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.IntPredicate;
import java.util.stream.Stream;

import org.jalrenor.access.client.AccessClientException;
import org.jalrenor.access.client.AccessClientHttpException;
import org.jalrenor.access.client.AccessClientImpl;
import org.jalrenor.access.client.SubClient;
import org.jalrenor.access.client.auth.exception.PasswordPolicyException;
import org.jalrenor.access.client.user.UsersClientImpl;
import org.jalrenor.access.common.PermissionScope;
import org.jalrenor.access.common.token.TokenVerifyResponse;
import org.jalrenor.access.model.UserStatus;
import org.jalrenor.access.rest.user.LoginRequest;
import org.jalrenor.access.rest.user.UserWithGroups;
import org.jalrenor.access.user.UsersUtil.BuiltInUserProperty;

public class AuthClientImpl extends SubClient<AuthClient> implements AuthClient {

    /**
     * Successful header logins keyed by the whole header string; a null cache turns caching off,
     * as the inner instance of GrpcAuthClientImpl does.
     */
    private final Cache<String, LoginResult> cache;

    public AuthClientImpl(AccessClientImpl client, Cache<String, LoginResult> cache) {
        // The factory hands the same cache on, so a client from useAuth shares these cached
        // logins.
        super(client, c -> new AuthClientImpl(c, cache));
        this.cache = cache;
    }

    // The cached form (else a null cache) keeps successful header logins until the change feed names their user.
    public static AuthClientImpl cached(AccessClientImpl client) {
        var builder = client.getBuilder();
        // Size and both expiries come from the client's builder; an entry goes once either expiry
        // has passed.
        Cache<String, LoginResult> cache = CacheBuilder.newBuilder().maximumSize(builder.authenticationCacheMaxSize())
                .expireAfterAccess(builder.authenticationCacheAccessExpirySeconds(), TimeUnit.SECONDS)
                .expireAfterWrite(builder.authenticationCacheWriteExpirySeconds(), TimeUnit.SECONDS).build();
        // Subscribing starts the client's change-feed poller if none runs yet; events are then
        // handled on the poller's thread.
        client.changeFeed().subscribe(event -> {
            if (event.getCollection() == null || event.getCollection().equals("users")) {
                // An event with no collection (an import) or a users event with no id (a clear)
                // drops every entry. One with an id drops each entry whose principal has that
                // name, under whatever header it was cached. Only successful results are cached,
                // so getPrincipal is never null here.
                cache.asMap().values().removeIf(result -> event.getId() == null || event.getId().equals(result.getPrincipal().getName()));
            }
        });
        return new AuthClientImpl(client, cache);
    }

    @Override
    public UserWithGroups login(LoginRequest request) {
        var user = authenticate(request);
        // The last-login time, in epoch milliseconds with source INTERNAL, is recorded only after
        // authenticate returns; a failed or disabled login throws before it.
        client.users().replaceUserLastLogin(user.getUsername(), System.currentTimeMillis(), "INTERNAL");
        return user;
    }

    @Override
    public UserWithGroups authenticate(LoginRequest request) {
        var user = client.json("POST", "/api/v1/auth", request, UserWithGroups.class);
        // A disabled user is refused as a 401 with an errors body even when the server call itself
        // succeeded, so callers see it like any rejected login.
        if (user.getStatus() == UserStatus.DISABLED) {
            throw new AccessClientHttpException(401, "{\"errors\":[{\"message\":\"User is disabled\"}]}");
        }
        return user;
    }

    @Override
    public TokenVerifyResponse verifyToken(String token) {
        return client.token().verifyOnServer(token, null);
    }

    @Override
    public TokenVerifyResponse verifyToken(String token, String username) {
        var verified = verifyToken(token);
        // Invalid results and a null username pass through unchanged; a valid token whose subject
        // differs is replaced by a response built with only a reason and that subject.
        return !verified.isValid() || username == null || username.equals(verified.getSubject()) ? verified : TokenVerifyResponse.builder()
                .reason("Token is not of user " + username).subject(verified.getSubject()).build();
    }

    @Override
    public void verifyPassword(String password) throws PasswordPolicyException {
        // With the policy off, any password passes. Checks run in the order length, uppercase,
        // lowercase, digits, special, and the first unmet minimum throws; e.g. with length 8 and
        // one digit, "Abcdefg" fails on length before digits are counted.
        if (client.config().getPasswordPolicyEnabled().isEnabled()) {
            var policy = client.config().getPasswordPolicy();
            require(password, c -> true, policy.getLength(), "characters");
            require(password, Character::isUpperCase, policy.getUppercase(), "uppercase letters");
            require(password, Character::isLowerCase, policy.getLowercase(), "lowercase letters");
            require(password, Character::isDigit, policy.getDigit(), "digits");
            // Special means any char that is neither letter nor digit, so spaces and punctuation
            // count.
            require(password, c -> !Character.isLetterOrDigit(c), policy.getSpecialChar(), "special characters");
        }
    }

    private static void require(String password, IntPredicate kind, int minimum, String what) {
        // chars() yields UTF-16 units, so a supplementary character adds two to the length count.
        if (password.chars().filter(kind).count() < minimum) {
            throw new PasswordPolicyException("Password must have at least " + minimum + " " + what);
        }
    }

    @Override
    public void resetUserMFAStatus(String username) {
        // Sets the user's mfaEnrolled field to false through a patch made on this client.
        new UsersClientImpl(client).patch(username, user -> user.put("mfaEnrolled", false));
    }

    @Override
    public LoginResult loginByAuthHeader(String header) {
        // A cached result returns with no server call; misses go to the server, and since failures
        // are not cached, a wrong password is asked again each time.
        LoginResult result = cache == null ? null : cache.getIfPresent(header);
        if (result == null) {
            result = headerLogin(header);
            if (cache != null && result.isSuccessful()) {
                cache.put(header, result);
            }
        }
        return result;
    }

    private LoginResult headerLogin(String header) {
        // Scheme prefixes match case-sensitively with their single space; "Bearer abc" gives token
        // "abc" with no audience.
        if (header.startsWith("Bearer ")) {
            return loginByToken(header.substring(7), null);
        }
        if (!header.startsWith("Basic ")) {
            return new LoginResultImpl(null, "Unsupported authorization header");
        }
        String[] basic;
        try {
            // Invalid Base64 makes decode throw IllegalArgumentException. The text splits at its
            // first colon only: "alice:pa:ss" gives user alice and password "pa:ss", and with no
            // colon the password is empty.
            basic = new String(Base64.getDecoder().decode(header.substring(6)), StandardCharsets.UTF_8).split(":", 2);
        } catch (IllegalArgumentException e) {
            return new LoginResultImpl(null, "Malformed Basic authorization header");
        }
        // Basic logins do not record a last login.
        return passwordLogin(new LoginRequest(basic[0], basic.length > 1 ? basic[1] : ""), false);
    }

    LoginResult passwordLogin(LoginRequest request, boolean record) {
        try {
            // record picks login, which also stores the last-login time, over authenticate; HTTP
            // errors, the disabled 401 included, become a failed result carrying the error's
            // message.
            return principal(record ? login(request) : authenticate(request), null);
        } catch (AccessClientHttpException e) {
            return new LoginResultImpl(null, e.getExceptionMessage());
        }
    }

    LoginResult loginByToken(String token, String audience) {
        var verified = client.token().verifyOnServer(token, audience);
        // Scopes are parsed from the token locally, only after the server has verified it; they
        // later bound the principal in principalCanDo.
        return verified.isValid() ? user(verified.getSubject(), Set.copyOf(client.token().parse(token).getScopes()))
                : new LoginResultImpl(null, verified.getReason());
    }

    LoginResult user(String username, Set<String> tokenScopes) {
        // A missing user gives a failed result rather than an exception.
        return client.users().findUserWithGroupsByUsername(username).map(user -> principal(user, tokenScopes))
                .orElseGet(() -> new LoginResultImpl(null, "User not found: " + username));
    }

    private LoginResult principal(UserWithGroups user, Set<String> tokenScopes) {
        // The user is in an admin group when any of its groups is an admin group; a null group
        // list counts as none.
        boolean adminGroup = user.getGroups() != null
                && client.grpcGroups().getAdminGroups().stream().anyMatch(user.getGroups()::contains);
        // A disabled user fails here too, so token, SSO and mTLS logins refuse it as well. Own
        // admin and group admin are kept apart so principalCanDo can ignore the group one when
        // groupAuth is off.
        return user.getStatus() == UserStatus.DISABLED ? new LoginResultImpl(null, "User is disabled") : new LoginResultImpl(
                new UserPrincipal(user, tokenScopes, user.isAdmin() ? Set.of(BuiltInUserProperty.ADMIN) : Set.of(),
                        adminGroup ? Set.of(BuiltInUserProperty.ADMIN) : Set.of()), "Authenticated");
    }

    @Override
    public boolean principalCanDo(AccessPrincipal principal, PermissionScope scope) {
        // Group-based rights count by default.
        return principalCanDo(principal, scope, true);
    }

    @Deprecated
    @Override
    public boolean principalCanDo(AccessPrincipal principal, PermissionScope scope, boolean groupAuth) {
        // Any other principal is rebuilt from the server by name, which throws
        // AccessClientException when the user is missing or disabled.
        var p = (UserPrincipal) (principal instanceof UserPrincipal ? principal : elevatePrincipal(principal));
        // With groupAuth off, neither groups nor admin granted through a group count.
        List<String> groups = groupAuth ? Objects.requireNonNullElse(p.user().getGroups(), List.of()) : List.of();
        boolean admin = p.user().isAdmin() || groupAuth && p.groupProperties() != null
                && p.groupProperties().contains(BuiltInUserProperty.ADMIN);
        // Admins hold every scope, and USER holds for anyone. GROUPS needs membership of every
        // named group. ROLES needs every named role among the user's own roles and its groups'
        // roles in that project; e.g. a user role read plus a group role write hold a scope naming
        // read and write. An absent project and any other scope type hold nothing.
        boolean held = admin || switch (scope.getType()) {
            case USER -> true;
            case GROUPS -> groups.containsAll(scope.getNames());
            case ROLES -> client.cachedGrpcProject().getProjectEntity(scope.getProjectKey()).stream()
                    .flatMap(project -> Stream.concat(Stream.of(project.getUsers().get(p.getName())), groups.stream().map(project.getGroups()::get)))
                    .filter(Objects::nonNull).flatMap(List::stream).toList().containsAll(scope.getNames());
            default -> false;
        };
        // A principal without token scopes is bound only by what it holds; with token scopes, at
        // least one must cover the scope, so even an admin's token is limited to its scopes.
        return held && (p.tokenScopes() == null || p.tokenScopes().stream().map(PermissionScope::parse).anyMatch(token -> covers(token, scope)));
    }

    // "user" covers the scopes naming groups or roles
    private static boolean covers(PermissionScope token, PermissionScope scope) {
        // An ADMIN token scope covers everything. GROUPS and ROLES cover a scope of the same type
        // and project whose names are all among the token's, e.g. roles [a, b] cover roles [a].
        // Any other type covers only an equal scope.
        return switch (token.getType()) {
            case ADMIN -> true;
            case USER -> !scope.getNames().isEmpty() || token.equals(scope);
            case GROUPS, ROLES -> token.getType() == scope.getType() && Objects.equals(token.getProjectKey(),
                    scope.getProjectKey()) && token.getNames().containsAll(scope.getNames());
            default -> token.equals(scope);
        };
    }

    @Override
    public boolean principalCanDoAny(AccessPrincipal principal, Set<PermissionScope> scopes, boolean groupAuth) {
        // An empty set gives false here, while principalCanDoAll gives true for it.
        return scopes.stream().anyMatch(scope -> principalCanDo(principal, scope, groupAuth));
    }

    @Override
    public boolean principalCanDoAll(AccessPrincipal principal, Set<PermissionScope> scopes, boolean groupAuth) {
        return scopes.stream().allMatch(scope -> principalCanDo(principal, scope, groupAuth));
    }

    @Override
    public AccessPrincipal elevatePrincipal(AccessPrincipal principal) {
        // Token scopes are dropped, so the elevated principal is bound only by the user's own
        // rights.
        LoginResult result = user(principal.getName(), null);
        if (!result.isSuccessful()) {
            throw new AccessClientException(result.getReason());
        }
        return result.getPrincipal();
    }

    @Override
    public MTlsClient mtls() {
        // Each call gives a new mTLS client over this client.
        return new MTlsClientImpl(client);
    }
}
