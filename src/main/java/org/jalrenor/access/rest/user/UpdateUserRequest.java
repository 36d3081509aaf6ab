package org.jalrenor.access.rest.user;

import java.util.List;
import java.util.Map;

import lombok.Builder;
import lombok.Value;

import org.jalrenor.access.model.UserStatus;

/**
 * Changes to a user; a field left null stays as it was.
 */
@Value
@Builder
public class UpdateUserRequest {
    String username;
    String password;
    String email;
    UserStatus status;
    Boolean admin;
    Map<String, String> customData;
    List<String> groups;
}
