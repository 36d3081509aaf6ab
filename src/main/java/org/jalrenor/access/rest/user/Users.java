/*
 * The immutable list that every find in UsersClientImpl returns.
 */
package org.jalrenor.access.rest.user;

import java.util.List;

import lombok.Value;

@Value
public class Users {
    List<User> users;
}
