package org.jalrenor.access.rest.user;

import lombok.NoArgsConstructor;

/**
 * A user read together with the names of its groups.
 */
@NoArgsConstructor
public class UserWithGroups extends User {
}
