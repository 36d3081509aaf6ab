package org.jalrenor.access.client.project;

import lombok.Value;

/**
 * A project's key, display name and description, without its members and resources.
 */
@Value
public class ProjectSlimEntity {
    String projectKey;
    String displayName;
    String description;
}
