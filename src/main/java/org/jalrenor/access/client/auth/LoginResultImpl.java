/*
 * Fixes the principal type to AccessPrincipal so the result serves as a LoginResult.
 */
package org.jalrenor.access.client.auth;

public class LoginResultImpl extends AuthenticationResultImpl<AccessPrincipal> implements LoginResult {

    public LoginResultImpl(AccessPrincipal principal, String reason) {
        super(principal, reason);
    }
}
