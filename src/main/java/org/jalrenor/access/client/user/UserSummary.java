package org.jalrenor.access.client.user;

import java.util.List;

import lombok.Builder;

import org.jalrenor.access.model.UserStatus;

/**
 * Record representing user summary information.
 *
 */
@Builder
public record UserSummary(String username, boolean isAdmin, String email, List<String> groups,
                          long lastLoginMillis, String name, String realm, UserStatus status) {
}
