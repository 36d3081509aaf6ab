/*
 * Immutable storage quota: a byte limit plus whether that limit is soft.
 */
package org.jalrenor.access.client.project;

import lombok.Builder;
import lombok.Value;

@Value
@Builder
public class StorageQuotaEntity {
		Long storageQuotaBytes;
		boolean isSoftLimit;
}
