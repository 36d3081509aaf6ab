package org.jalrenor.access.rest.permission;

import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.jalrenor.access.common.Action;
import org.jalrenor.access.common.ResourceType;

/**
 * A permission: its id (given by the server), display name, resource type, the resources it covers
 * and the actions it grants to users and to groups, by name.
 */
@Data
@Builder(toBuilder = true)
@NoArgsConstructor
@AllArgsConstructor
public class Permission {
    private String id;
    private String name;
    private ResourceType resourceType;
    private List<String> resources;
    private Map<String, Set<Action>> userActions;
    private Map<String, Set<Action>> groupActions;
}
