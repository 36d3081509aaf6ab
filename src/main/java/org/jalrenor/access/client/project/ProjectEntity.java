package org.jalrenor.access.client.project;

import java.util.List;
import java.util.Map;

import lombok.Builder;
import lombok.Value;
import lombok.extern.jackson.Jacksonized;

import org.jalrenor.access.common.ResourceType;

/**
 * A project: its key and display name, its roles, its members (users and groups, each with the names
 * of its roles), its own environments and its resources by type.
 */
@Value
@Builder(toBuilder = true)
@Jacksonized
public class ProjectEntity {
    String projectKey;
    String displayName;
    String description;
    List<RoleEntity> roles;
    Map<String, List<String>> users;
    Map<String, List<String>> groups;
    List<String> environments;
    Map<ResourceType, List<ProjectResourceEntity>> resources;
}
