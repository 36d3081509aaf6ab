package org.jalrenor.access.client.project;

import lombok.Value;

/**
 * A project's key and display name, without its members and resources.
 */
@Value
public class ProjectSlimEntity {
    String projectKey;
    String displayName;
}
