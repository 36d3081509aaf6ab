/*
 * An immutable value naming the permission ids, user names and group names that a change touched,
 * and whether the change invalidates everything.
 */
package org.jalrenor.access.client.permission;

import java.util.List;

import lombok.Value;

import org.jalrenor.access.common.AffectedEntitiesType;

@Value
public class GrpcAffectedEntitiesResponseImpl implements GrpcAffectedEntitiesResponse {
    List<String> permissionIds;
    List<String> userNames;
    List<String> groupNames;
    AffectedEntitiesType type;
}
