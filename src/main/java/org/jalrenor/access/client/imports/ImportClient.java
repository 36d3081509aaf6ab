package org.jalrenor.access.client.imports;

import jakarta.annotation.Nonnull;

import org.jalrenor.access.client.AccessClientBase;
import org.jalrenor.access.rest.imports.ImportEntitiesRequest;

/**
 * When deleteExistingEntities is true, existing security entities are deleted before the request's
 * entities are imported. The import request must be non-null.
 */
public interface ImportClient extends AccessClientBase<ImportClient> {
    /**
     * Import security entities.
     *
     * @param importEntitiesRequest the import request
     * @param deleteExistingEntities do we want to delete existing entities before importing new ones
     */
    void importSecurityEntities(@Nonnull ImportEntitiesRequest importEntitiesRequest, boolean deleteExistingEntities);
}
