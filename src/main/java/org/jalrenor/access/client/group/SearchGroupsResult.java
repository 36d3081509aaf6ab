/*
 * Immutable page of group search results paired with a cursor string.
 */
package org.jalrenor.access.client.group;

import java.util.List;

import lombok.Builder;
import lombok.Value;

@Value
@Builder
public class SearchGroupsResult {
    String cursor;
    List<GroupWithPermissions> groups;
}
