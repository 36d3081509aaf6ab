/*
 * Fixes the authentication result's principal type to AccessPrincipal for login methods.
 */
package org.jalrenor.access.client.auth;

public interface LoginResult extends AuthenticationResult<AccessPrincipal> {}
