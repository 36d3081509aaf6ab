/*
 * Group lookup contract: admin group names, a map keyed by external ID, and paged name-pattern
 * search.
 */
package org.jalrenor.access.client.group;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.jalrenor.access.client.AccessClientBase;

public interface GrpcGroupsClient extends AccessClientBase<GrpcGroupsClient> {
    List<String> getAdminGroups();

    Map<String, String> getGroupsByExternalIds(Collection<String> externalIds);

    /**
     * Matches come back with a cursor string next to the found groups.
     */
    SearchGroupsResult findByNamePattern(String pattern, boolean includeUsers, String cursorId, long page,
            boolean reverse);
}
