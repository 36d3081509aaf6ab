package org.jalrenor.access.client.project;

import java.util.Map;
import java.util.Set;

import lombok.Builder;
import lombok.Value;
import lombok.extern.jackson.Jacksonized;

/**
 * A resource of a project: its key, its environments and the projects it is shared with.
 */
@Value
@Builder(toBuilder = true)
@Jacksonized
public class ProjectResourceEntity {
    String resourceKey;
    @Builder.Default
    Set<String> environments = Set.of();
    Map<String, SharePermissions> sharedWithProjects;
}
