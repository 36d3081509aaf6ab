package org.jalrenor.access.client.project;

import java.util.Set;

import lombok.Value;

import org.jalrenor.access.common.ResourceType;

/**
 * Resources of one type, by key.
 */
@Value
public class ProjectResourcesEntity {
    ResourceType resourceType;
    Set<String> resourceKeys;
}
