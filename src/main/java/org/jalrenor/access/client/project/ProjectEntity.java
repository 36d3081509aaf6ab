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
    @Builder.Default
    List<RoleEntity> roles = List.of();
    @Builder.Default
    Map<String, List<String>> users = Map.of();
    @Builder.Default
    Map<String, List<String>> groups = Map.of();
    @Builder.Default
    List<String> environments = List.of();
    @Builder.Default
    Map<ResourceType, List<ProjectResourceEntity>> resources = Map.of();
}
