package org.jalrenor.access.rest.user;

import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.jalrenor.access.model.Realm;
import org.jalrenor.access.model.UserStatus;

/**
 * A user as the server keeps it; the password is never read back. {@code groups} holds the names of
 * the groups the user is a member of, given when they are asked for.
 */
@Data
@Builder(toBuilder = true)
@NoArgsConstructor
@AllArgsConstructor
public class User {
    private String username;
    private String email;
    private Realm realm;
    private UserStatus status;
    private boolean admin;
    private boolean mfaEnrolled;
    private long lastLoginMillis;
    private String lastLoginRealm;
    private long passwordLastModified;
    private Map<String, String> customData;
    private List<String> groups;
}
