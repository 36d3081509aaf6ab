package org.jalrenor.access.client.project;

/**
 * What happened to the entities of a project change.
 */
public enum ProjectMessageType {
    CREATE,
    UPDATE,
    DELETE
}
