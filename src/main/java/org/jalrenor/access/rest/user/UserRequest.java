package org.jalrenor.access.rest.user;

import java.util.List;
import java.util.Map;

import lombok.Builder;
import lombok.Value;

import org.jalrenor.access.model.Realm;
import org.jalrenor.access.model.UserStatus;

/**
 * A user to create or to replace, by its username.
 */
@Value
@Builder(toBuilder = true)
public class UserRequest {
    String username;
    String password;
    String email;
    Realm realm;
    UserStatus status;
    boolean admin;
    Map<String, String> customData;
    List<String> groups;

    /**
     * What a find may add to each user it returns.
     */
    public enum Expand {
        GROUPS
    }
}
