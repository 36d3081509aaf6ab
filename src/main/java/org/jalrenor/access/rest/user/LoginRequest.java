/*
 * An immutable pair of username and password.
 */
package org.jalrenor.access.rest.user;

import lombok.Value;

@Value
public class LoginRequest {
    String username;
    String password;
}
