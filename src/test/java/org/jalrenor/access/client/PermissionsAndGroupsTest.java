/*
 * Tests permission, group and notification calls, each against a fresh server and admin client.
 * The request helper builds a permission on r1 and r2 that grants one action to one user and one
 * group. load imports user bob in group devs, group devs marked admin, group ops with external id
 * x1 and auto-join, and four permissions. The tests cover creating, updating, replacing, finding
 * and deleting permissions, the grants a user reaches directly or through groups, change events
 * heard by a listener, and group search with cursor paging.
 */
package org.jalrenor.access.client;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.jalrenor.access.common.Action.READ;
import static org.jalrenor.access.common.AffectedEntitiesType.INVALIDATE;
import static org.jalrenor.access.common.ResourceType.BUILD;
import static org.jalrenor.access.common.ResourceType.REPO;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;

import org.jalrenor.access.client.group.GroupWithPermissions;
import org.jalrenor.access.client.group.SearchGroupsResult;
import org.jalrenor.access.client.permission.GrpcAffectedEntitiesResponse;
import org.jalrenor.access.client.permission.PermissionsClient;
import org.jalrenor.access.common.Action;
import org.jalrenor.access.common.ResourceType;
import org.jalrenor.access.rest.group.GroupRequest;
import org.jalrenor.access.rest.imports.ImportEntitiesRequest;
import org.jalrenor.access.rest.permission.Permission;
import org.jalrenor.access.rest.permission.PermissionRequest;
import org.jalrenor.access.rest.permission.UpdatePermissionRequest;
import org.jalrenor.access.rest.user.UserRequest;
import org.junit.jupiter.api.Test;

class PermissionsAndGroupsTest extends StandInTest {

    /**
     * Every permission built here covers r1 and r2; findsGrants and notifiesChanges delete r1 and
     * expect only r2 to remain.
     */
    private static PermissionRequest request(String name, ResourceType type, String user, String group, Action action) {
        return PermissionRequest.builder().name(name).resourceType(type).resources(List.of("r1", "r2"))
                .userActions(Map.of(user, Set.of(action))).groupActions(Map.of(group, Set.of(action))).build();
    }

    /**
     * Keeps the server's order, so the list assertions also check the order in which results come
     * back.
     */
    private static List<String> names(List<Permission> list) {
        return list.stream().map(Permission::getName).toList();
    }

    /**
     * Permission group names user amy, who is not among the imported users. notifiesChanges passes
     * true instead of false and then expects a full invalidation event.
     */
    private void load() {
        client.imports().importSecurityEntities(ImportEntitiesRequest.builder()
                .user(UserRequest.builder().username("bob").groups(List.of("devs")).build())
                .group(GroupRequest.builder().name("devs").admin(true).build())
                .group(GroupRequest.builder().name("ops").externalId("x1").autoJoin(true).build())
                .permission(request("own", REPO, "bob", "ops", READ)).permission(request("group", REPO, "amy", "devs", READ))
                .permission(request("build", BUILD, "bob", "devs", READ)).permission(request("other", REPO, "bob", "ops", Action.DEPLOY))
                .build(), false);
    }

    @Test
    void managesPermissions() {
        PermissionsClient perms = client.permissions();
        // Names are unique within a resource type: a second REPO permission named a is refused,
        // but the same name under BUILD is accepted.
        Permission repo = perms.createPermission(request("a", REPO, "bob", "devs", READ));
        assertEquals("Permission a exists", assertThrows(AccessClientHttpException.class,
                () -> perms.createPermission(request("a", REPO, "amy", "ops", READ))).getExceptionMessage());
        Permission build = perms.createPermission(request("a", BUILD, "bob", "devs", READ));
        // An update carrying only an id and resources changes just the resources; the expected
        // value is the original with r3 swapped in, so every other field must survive unchanged.
        Permission updated = perms.updatePermission(UpdatePermissionRequest.builder().id(repo.getId()).resources(List.of("r3")).build());
        assertEquals(repo.toBuilder().resources(List.of("r3")).build(), updated);
        // Replace keeps the id but rewrites the whole permission and renames it to b. The REPO
        // lookup for a then finds nothing, while the BUILD permission a is still found by name.
        Permission replaced = perms.replacePermission(request("b", REPO, "amy", "ops", READ).toBuilder().id(repo.getId()).build());
        assertEquals(replaced, perms.findByResourceTypeAndDisplayName(REPO, "b").get());
        assertTrue(perms.findByResourceTypeAndDisplayName(REPO, "a").isEmpty());
        assertEquals(build, perms.findPermissionByName("a").get());
        // lastUpdated is in epoch milliseconds: it must not be ahead of the clock taken before the
        // delete, and must reach at least that time after it.
        long beforeDelete = System.currentTimeMillis();
        assertTrue(perms.lastUpdated() <= beforeDelete);
        perms.deleteByResourceTypeAndDisplayName(REPO, "b");
        assertTrue(perms.lastUpdated() >= beforeDelete);
        perms.deletePermissionByName("a");
        // One delete by type and display name and one by name remove both permissions, leaving an
        // empty list.
        assertEquals(List.of(), perms.findPermissions().getPermissions());
    }

    @Test
    void findsGrants() {
        // The exact lists below show that a second import of the same entities adds no copies.
        load();
        load();
        PermissionsClient perms = client.permissions();
        // For bob with REPO and READ, permission own grants READ to him directly and group grants
        // it to devs, his group; with ignoreGroups only own counts. other is left out by its
        // action DEPLOY and build by its type.
        for (boolean ignoreGroups : new boolean[] {false, true}) {
            assertEquals(ignoreGroups ? List.of("own") : List.of("own", "group"),
                    names(perms.findPrincipalPermissionsByResourceTypeAndAction(() -> "bob", REPO, READ, ignoreGroups).getPermissions()));
        }
        // Matching on the user name alone finds every permission naming bob as a user, whatever
        // its type or action; the null group list adds nothing.
        assertEquals(List.of("own", "build", "other"),
                names(perms.findPermissionByUserNamesOrGroupNames(List.of("bob"), null).getPermissions()));
        // By group ops: own and other are the two permissions that name ops.
        assertEquals(List.of("own", "other"), names(client.grpcPermissions().listByUserGroups(null, List.of("ops"))));
        // build is the only permission of type BUILD.
        assertEquals(List.of("build"), names(client.grpcPermissions().findPermissionsByResourceType(BUILD)));
        // A permission with no resource type exists when REPO resource r1 is deleted, and the
        // delete must still strip r1 from own.
        perms.createPermission(PermissionRequest.builder().name("untyped").build());
        client.notifications().deleteResource(REPO, "r1");
        assertEquals(List.of("r2"), perms.findPermissionByName("own").orElseThrow().getResources());
    }

    @Test
    void notifiesChanges() throws Exception {
        // Events are delivered asynchronously, so they are collected in a blocking queue and each
        // poll waits up to five seconds.
        LinkedBlockingQueue<GrpcAffectedEntitiesResponse> heard = new LinkedBlockingQueue<>();
        client.grpcPermissions().onPermissionsAffected(heard::add);
        // The permission is created through a second client, and the first client's listener must
        // still hear it.
        AccessClient second = AccessClientBuilder.newBuilder().serverUrl(server.getUrl()).defaultAuth(client.getAuth()).create();
        String id = second.permissions().createPermission(request("p", REPO, "bob", "devs", READ)).getId();
        second.close();
        GrpcAffectedEntitiesResponse created = heard.poll(5, SECONDS);
        // The event for one new permission names its id, its user bob, its group devs and the type
        // INVALIDATE.
        assertEquals(List.of(List.of(id), List.of("bob"), List.of("devs"), INVALIDATE),
                List.of(created.getPermissionIds(), created.getUserNames(), created.getGroupNames(), created.getType()));
        // Deleting r1 under BUILD leaves the REPO permission alone; the v2 call, which takes the
        // type as a string, removes r1 from it and leaves r2.
        client.notifications().deleteResource(BUILD, "r1");
        client.grpcPermissionsV2().deleteResource("REPO", "r1");
        assertEquals(List.of("r2"), client.permissions().findPermissionById(id).get().getResources());
        // The queue must then yield an event naming the permission and, after it, a full
        // invalidation event following the empty import with true.
        client.imports().importSecurityEntities(ImportEntitiesRequest.builder().build(), true);
        assertEquals(List.of(id), heard.poll(5, SECONDS).getPermissionIds());
        assertTrue(heard.poll(5, SECONDS).isFullInvalidationEvent());
    }

    @Test
    void searchesGroups() {
        load();
        // Only devs was imported as admin.
        assertEquals(List.of("devs"), client.grpcGroups().getAdminGroups());
        // Unknown external ids are left out of the map, not mapped to null.
        assertEquals(Map.of("x1", "ops"), client.grpcGroups().getGroupsByExternalIds(List.of("x1", "x2")));
        // A one-item page of groups matching *s returns ops with its flags and the names of the
        // permissions granting it, plus a cursor equal to that last name.
        assertEquals(SearchGroupsResult.builder().cursor("ops").groups(List.of(GroupWithPermissions.builder().name("ops")
                .isAutoJoin(true).isExternal(true).permissions(List.of("own", "other")).build())).build(),
                client.grpcGroups().findByNamePattern("*s", false, null, 1, true));
        // Cursor paging: each page of size 1 hands back the cursor for the next call, and a null
        // cursor ends the loop. Both groups must be seen exactly once, in name order.
        List<String> seen = new ArrayList<>();
        String cursor = null;
        do {
            SearchGroupsResult page = client.grpcGroups().findByNamePattern("*", false, cursor, 1, false);
            page.getGroups().forEach(g -> seen.add(g.getName()));
            cursor = page.getCursor();
        } while (cursor != null);
        assertEquals(List.of("devs", "ops"), seen);
    }
}
