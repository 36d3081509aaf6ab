/*
 * Client for authentication and authorization. Login, authenticate and loginByAuthHeader take
 * credentials or a header and return the user or a LoginResult. That result carries an
 * AccessPrincipal, which is then passed to the principalCanDo family to check PermissionScope
 * values, singly or as a set. elevatePrincipal takes and returns an AccessPrincipal, and its
 * result may be a different object. The interface also covers token verification, password policy
 * checks and MFA reset, and mtls() hands out the certificate-based sub-client.
 */
package org.jalrenor.access.client.auth;

import jakarta.annotation.Nonnull;

import java.util.Set;

import org.jalrenor.access.client.AccessClientBase;
import org.jalrenor.access.client.auth.exception.PasswordPolicyException;
import org.jalrenor.access.common.PermissionScope;
import org.jalrenor.access.common.token.TokenVerifyResponse;
import org.jalrenor.access.rest.user.LoginRequest;
import org.jalrenor.access.rest.user.UserWithGroups;

public interface AuthClient extends AccessClientBase<AuthClient> {

    @Nonnull
    UserWithGroups login(@Nonnull LoginRequest loginRequest);

    @Nonnull
    UserWithGroups authenticate(@Nonnull LoginRequest loginRequest);

    TokenVerifyResponse verifyToken(@Nonnull String token);

    TokenVerifyResponse verifyToken(@Nonnull String token, String username);

    /**
     * There is no return value: a rejected password is reported only by throwing
     * PasswordPolicyException, which is unchecked.
     */
    void verifyPassword(String password) throws PasswordPolicyException;

    void resetUserMFAStatus(@Nonnull String username);

    @Nonnull
    LoginResult loginByAuthHeader(@Nonnull String authHeader);

    boolean principalCanDo(@Nonnull AccessPrincipal principal, @Nonnull PermissionScope scopeToCheck);

    /**
     * Marked deprecated but not for removal, so existing callers of the groupAuth overload keep
     * compiling.
     */
    @Deprecated(since = "0.0.0", forRemoval = false)
    boolean principalCanDo(@Nonnull AccessPrincipal principal, @Nonnull PermissionScope scopeToCheck, boolean groupAuth);

    boolean principalCanDoAny(@Nonnull AccessPrincipal principal,
                              @Nonnull Set<PermissionScope> scopesToCheck, boolean groupAuth);

    boolean principalCanDoAll(@Nonnull AccessPrincipal principal,
                              @Nonnull Set<PermissionScope> scopesToCheck, boolean groupAuth);

    /**
     * Elevates the given principal for authorized server-to-server operations.
     *
     * @return A (possibly) different principal
     */
    @Nonnull
    AccessPrincipal elevatePrincipal(@Nonnull AccessPrincipal principal);

    /**
     * Returns the MTlsClient sub-client, whose extractUsername works on an HttpRequest.
     */
    MTlsClient mtls();
}
