package org.jalrenor.access.rest.permission;

import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.Builder;
import lombok.Value;

import org.jalrenor.access.common.Action;
import org.jalrenor.access.common.ResourceType;

/**
 * A permission to create, or to replace by its id.
 */
@Value
@Builder(toBuilder = true)
public class PermissionRequest {
    String id;
    String name;
    ResourceType resourceType;
    List<String> resources;
    Map<String, Set<Action>> userActions;
    Map<String, Set<Action>> groupActions;
}
