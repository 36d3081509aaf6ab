package org.jalrenor.access.client.auth;

import jakarta.servlet.http.HttpServletRequest;

import org.jalrenor.access.client.AccessClientBase;

public interface GrpcAuthClient extends AccessClientBase<GrpcAuthClient> {

    LoginResult authenticate(String username, String password);

    /**
     * Authenticate a user with username and password and returns a principal if credentials are valid
     */
    LoginResult uiLogin(String username, String password);

    /**
     * Deprecated; authenticateHttpSso also takes a servlet request, and authenticateMtls takes the
     * header-only HttpRequest.
     */
    @Deprecated(since = "7.80.0")
    LoginResult authenticate(HttpServletRequest request);

    LoginResult authenticateHttpSso(HttpServletRequest request);

    /**
     * Takes the header-only HttpRequest, so no servlet request is needed.
     */
    LoginResult authenticateMtls(HttpRequest request);

    LoginResult loginByAuthToken(String authToken, String origin);
}
