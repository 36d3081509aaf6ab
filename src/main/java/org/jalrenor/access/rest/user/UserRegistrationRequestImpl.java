package org.jalrenor.access.rest.user;

import lombok.Value;

/**
 * A user who signs up: name, password and email.
 */
@Value
public class UserRegistrationRequestImpl {
    String username;
    String password;
    String email;
}
