/*
 * An immutable batch of users, groups and permissions to import.
 */
package org.jalrenor.access.rest.imports;

import java.util.List;

import lombok.Builder;
import lombok.Singular;
import lombok.Value;

import org.jalrenor.access.rest.group.GroupRequest;
import org.jalrenor.access.rest.permission.PermissionRequest;
import org.jalrenor.access.rest.user.UserRequest;

/**
 * The users, groups and permissions to import.
 */
@Value
@Builder
public class ImportEntitiesRequest {
    @Singular
    List<UserRequest> users;
    @Singular
    List<GroupRequest> groups;
    @Singular
    List<PermissionRequest> permissions;
}
