package org.jalrenor.access.client.project;

import java.util.List;

import lombok.Builder;
import lombok.Value;

/**
 * Represents affected projects model for project changes.
 */
@Value
@Builder
public class AffectedProjectsModel {
    String projectKey;
    ProjectEntityType entityType;
    ProjectMessageType messageType;
    List<String> entityNames;
}
