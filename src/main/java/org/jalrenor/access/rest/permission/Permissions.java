/*
 * Wraps a list of permissions as a single immutable value.
 */
package org.jalrenor.access.rest.permission;

import java.util.List;

import lombok.Value;

@Value
public class Permissions {
    List<Permission> permissions;
}
