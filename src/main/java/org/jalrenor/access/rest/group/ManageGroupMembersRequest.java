package org.jalrenor.access.rest.group;

import java.util.List;

import lombok.Builder;
import lombok.Value;

/**
 * The users to add to a group and the users to remove from it.
 */
@Value
@Builder
public class ManageGroupMembersRequest {
    List<String> add;
    List<String> remove;
}
