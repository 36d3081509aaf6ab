package org.jalrenor.access.rest.permission;

import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.Builder;
import lombok.Value;

import org.jalrenor.access.common.Action;

/**
 * Changes to the permission of this id; a field left null stays as it was.
 */
@Value
@Builder
public class UpdatePermissionRequest {
    String id;
    String name;
    List<String> resources;
    Map<String, Set<Action>> userActions;
    Map<String, Set<Action>> groupActions;
}
