/*
 * Wraps a list of groups as a single immutable value.
 */
package org.jalrenor.access.rest.group;

import java.util.List;

import lombok.Value;

@Value
public class Groups {
    List<Group> groups;
}
