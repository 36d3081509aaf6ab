package org.jalrenor.access.rest.group;

import java.util.List;

import lombok.Builder;
import lombok.Value;

/**
 * Changes to a group; a field left null stays as it was.
 */
@Value
@Builder
public class UpdateGroupRequest {
    String name;
    String description;
    Boolean autoJoin;
    Boolean admin;
    String externalId;
    List<String> managers;
}
