package org.jalrenor.access.client.auth;

/**
 * A login's result: the principal, or null and the reason the login failed.
 */
public class LoginResultImpl extends AuthenticationResultImpl<AccessPrincipal> implements LoginResult {

    public LoginResultImpl(AccessPrincipal principal, String reason) {
        super(principal, reason);
    }
}
