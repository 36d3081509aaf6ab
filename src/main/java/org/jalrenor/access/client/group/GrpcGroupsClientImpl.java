/*
 * Serves group queries on top of the groups client: the names of admin groups, name lookup by
 * external id, and a paged wildcard search by name. Each group in a search result is annotated
 * with the names of the permissions whose group actions mention it.
 */
package org.jalrenor.access.client.group;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.jalrenor.access.client.AccessClientImpl;
import org.jalrenor.access.client.DocumentStore;
import org.jalrenor.access.client.SubClient;
import org.jalrenor.access.rest.group.Group;
import org.jalrenor.access.rest.permission.Permission;

public class GrpcGroupsClientImpl extends SubClient<GrpcGroupsClient> implements GrpcGroupsClient {
    public GrpcGroupsClientImpl(AccessClientImpl client) {
        super(client, GrpcGroupsClientImpl::new);
    }

    @Override
    public List<String> getAdminGroups() {
        // Names come in the store's listing order.
        return groups().filter(Group::isAdmin).map(Group::getName).toList();
    }

    @Override
    public Map<String, String> getGroupsByExternalIds(Collection<String> ids) {
        return client.groups().findGroupsNameByExternalIds(List.copyOf(ids));
    }

    @Override
    public SearchGroupsResult findByNamePattern(String pattern, boolean includeUsers, String cursorId, long page, boolean reverse) {
        // The cursor excludes every name at or before cursorId in the chosen order. With reverse
        // set, both the sort and the cursor test use the reversed comparator, so the page walks
        // names downward from the cursor.
        Pattern regex = DocumentStore.wildcard(pattern);
        Comparator<String> order = reverse ? Comparator.reverseOrder() : Comparator.naturalOrder();
        List<Group> found = groups()
                .filter(g -> regex.matcher(g.getName()).matches() && (cursorId == null || order.compare(g.getName(), cursorId) > 0))
                .sorted(Comparator.comparing(Group::getName, order)).toList();
        // Example: names a, b, c, d with page 2 and no cursor show a and b. Since 4 > 2, the
        // cursor becomes "b". The next call with cursor "b" finds c and d, and 2 is not > 2, so
        // the cursor is null.
        List<Group> shown = found.stream().limit(page).toList();
        // Permissions are loaded once per search, not once per group. A permission is listed for a
        // group when the group's name is a key of its group actions, whatever the actions are.
        List<Permission> permissions = client.store().list("permissions", Permission.class);
        return SearchGroupsResult.builder().cursor(found.size() > page ? shown.get(shown.size() - 1).getName() : null)
                .groups(shown.stream().map(g -> GroupWithPermissions.builder().name(g.getName()).isAdmin(g.isAdmin())
                        .isAutoJoin(g.isAutoJoin()).isExternal(g.getExternalId() != null).permissions(permissions.stream()
                                .filter(p -> p.getGroupActions() != null && p.getGroupActions().containsKey(g.getName()))
                                .map(Permission::getName).toList()).build()).toList()).build();
    }

    private Stream<Group> groups() {
        return client.groups().findGroups().getGroups().stream();
    }
}
