/*
 * Tests the cached project client against a seeded store: reading projects, placing and moving
 * resources, environments, role checks, role scopes and change notices. Before each test, seed
 * writes global environments and two projects through raw REST and then takes the cached client
 * every test uses. In p1, QA is a project environment, user ann holds the custom Dev role, group
 * ops holds the ADMIN-type role, and repo r1 sits in DEV. p2 has only a display name.
 */
package org.jalrenor.access.client.project;

import static org.junit.jupiter.api.Assertions.*;
import static org.jalrenor.access.client.platformconfig.GrpcPlatformConfigClientTest.await;
import static org.jalrenor.access.client.project.RoleActions.*;
import static org.jalrenor.access.common.ResourceType.REPO;

import com.google.common.util.concurrent.Uninterruptibles;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import org.jalrenor.access.client.*;
import org.jalrenor.access.common.PermissionScope;
import org.jalrenor.access.token.JwtAccessToken;
import org.jalrenor.client.http.RestRequest;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class GrpcProjectClientImplTest extends StandInTest {
    private GrpcProjectClient projects;

    @BeforeEach
    void seed() {
        // Single quotes keep the JSON readable in Java strings. put swaps them for double quotes
        // before sending.
        put("environments/global", "{'environments':['DEV','PROD']}");
        put("projects/p1", "{'projectKey':'p1','displayName':'One','environments':['QA'],'users':{'ann':['Dev']},"
                + "'groups':{'ops':['Admin']},'roles':[{'name':'Admin','type':'ADMIN','actions':['MANAGE_RESOURCES']},"
                + "{'name':'Dev','type':'CUSTOM','actions':['READ_REPOSITORY']}],"
                + "'resources':{'REPO':[{'resourceKey':'r1','environments':['DEV']}]}}");
        put("projects/p2", "{'projectKey':'p2','displayName':'Two'}");
        // The client is taken only after seeding, so it sees data that is already stored.
        projects = client.cachedGrpcProject();
    }

    private void put(String path, String json) {
        client.restCall(RestRequest.builder().method("PUT").path("/api/v1/store/" + path)
                .header("Content-Type", "application/json").body(json.replace('\'', '"')).build());
    }

    @Test
    void readsProjects() {
        // grpcProject is expected to return the very instance that cachedGrpcProject gave.
        assertSame(projects, client.grpcProject());
        assertEquals("One", projects.getProjectEntity("p1").get().getDisplayName());
        // An unknown key yields a null slim entity, not an exception. getAllProjectKeys gives p1
        // then p2.
        assertNull(projects.getProjectSlimEntity("x"));
        assertEquals("Two", projects.getProjectSlimEntity("p2").getDisplayName());
        assertEquals(List.of("p1", "p2"), projects.getAllProjectKeys());
        assertEquals("One", projects.getProjectDisplayName("p1"));
    }

    @Test
    void placesResourcesInOneProjectOnly() {
        // r1 already belongs to p1, so placing it in p2 fails. Adding it again to p1 fails with
        // false as the last argument and succeeds with true.
        assertThrows(AccessClientException.class, () -> projects.addProjectResource("p2", REPO, "r1", Set.of(), false));
        assertThrows(AccessClientException.class, () -> projects.addProjectResource("p1", REPO, "r1", Set.of("DEV"), false));
        projects.addProjectResource("p1", REPO, "r1", Set.of("DEV"), true);
        projects.addProjectResource("p2", REPO, "r2", Set.of("DEV"), false);
        // The upsert sets r2's environments to DEV and PROD.
        projects.upsertProjectResource("p2", REPO, ProjectResourceEntity.builder().resourceKey("r2")
                .environments(Set.of("DEV", "PROD")).build(), false);
        assertEquals(Set.of("DEV", "PROD"), projects.getProjectResourceEntitiesMap("p2", REPO, false).get("r2").getEnvironments());
        // Moving r2 to p1 with the environment set QA leaves p2 with no repo resources.
        projects.moveProjectResource("p2", "p1", REPO, "r2", Set.of("QA"));
        assertEquals("p1", projects.getProjectForResource("r2", REPO));
        assertTrue(projects.getProjectResourceEntitiesMap("p2", REPO, true).isEmpty());
        // This overload moves by environment, so r1 arrives in p2 with exactly PROD.
        projects.moveProjectResource("p1", "p2", Map.of("PROD", new ProjectResourcesEntity(REPO, Set.of("r1"))));
        assertEquals(Set.of("PROD"), projects.getProjectResourceEntitiesMap("p2", REPO, true).get("r1").getEnvironments());
        // After sync lists only r1, a lookup with false as the last argument leaves r2 out. After
        // r1 is removed, a lookup with true maps it to "default".
        projects.syncResources(REPO, Set.of("r1"));
        assertEquals(Map.of("r1", "p2"), projects.getProjectForResourceMap(Set.of("r1", "r2"), REPO, false));
        projects.removeProjectResource("p2", REPO, "r1");
        assertEquals(Map.of("r1", "default"), projects.getProjectForResourceMap(Set.of("r1"), REPO, true));
    }

    @Test
    void movesAndWritesKeepWhatTheyDoNotChange() {
        // A move to an unknown project fails and leaves r1 in p1.
        assertThrows(AccessClientException.class, () -> projects.moveProjectResource("p1", "nope", REPO, "r1", Set.of("DEV")));
        assertEquals("p1", projects.getProjectForResource("r1", REPO));
        var shares = Map.of("p3", SharePermissions.READ_ONLY);
        // The sharing set here must survive the move below.
        projects.upsertProjectResource("p1", REPO, ProjectResourceEntity.builder().resourceKey("r1").sharedWithProjects(shares).build(), true);
        // The two latches hold the change-feed listener: held opens once an event arrives, and
        // gate keeps the listener from finishing until it is released.
        CountDownLatch held = new CountDownLatch(1);
        CountDownLatch gate = new CountDownLatch(1);
        ((AccessClientImpl) client).changeFeed().subscribe(event -> {
            held.countDown();
            Uninterruptibles.awaitUninterruptibly(gate);
        });
        // Any store write gives an event. This write only serves to start and hold the listener.
        put("environments/x", "{}");
        Uninterruptibles.awaitUninterruptibly(held);
        // This read happens before the rename, while the display name is still "Two".
        assertEquals("Two", projects.getProjectDisplayName("p2"));
        // The rename and the move happen while the listener is held. After release, the move must
        // keep sharedWithProjects and the name must read "Renamed".
        put("projects/p2", "{'projectKey':'p2','displayName':'Renamed'}");
        projects.moveProjectResource("p1", "p2", REPO, "r1", Set.of("DEV"));
        gate.countDown();
        assertEquals(shares, projects.getProjectResourceEntitiesMap("p2", REPO, true).get("r1").getSharedWithProjects());
        assertEquals("Renamed", projects.getProjectDisplayName("p2"));
    }

    @Test
    void findsResourcesByEnvironment() {
        // p2 has no QA environment, so the lookup throws unless the fourth argument is true, which
        // gives an empty list instead.
        assertEquals(List.of("r1"), projects.getResourcesForEnvironment("p1", REPO, "DEV"));
        assertThrows(AccessClientException.class, () -> projects.getResourcesForEnvironment("p2", REPO, "QA"));
        assertEquals(List.of(), projects.getResourcesForEnvironment("p2", REPO, "QA", true));
        // The global lookup finds DEV. QA exists only in p1, so the global lookup throws.
        assertEquals(List.of("r1"), projects.getGlobalResourcesForEnvironment(REPO, "DEV"));
        assertThrows(AccessClientException.class, () -> projects.getGlobalResourcesForEnvironment(REPO, "QA"));
    }

    @Test
    void listsEnvironments() {
        // p1's environments are the global ones followed by its own, giving DEV, PROD, QA, and
        // entry 2 (QA) has order 2.
        assertEquals(List.of("DEV", "PROD"), projects.getGlobalEnvironments());
        assertEquals(List.of("DEV", "PROD", "QA"), projects.getEnvironments("p1"));
        assertEquals(2, projects.getEnvironmentsEntity("p1", null).get(2).getOrder());
    }

    @Test
    void checksRolesOfUsersAndGroups() {
        // bob has no direct role but is in ops, which holds the ADMIN-type role. ann's only role,
        // Dev, is CUSTOM, so she is not an admin.
        assertTrue(projects.isProjectAdmin("bob", "p1", List.of("ops")));
        assertFalse(projects.isProjectAdmin("ann", "p1", List.of()));
        assertEquals(List.of("p1"), projects.getAllProjectsManagedByUser("bob", List.of("ops")));
        assertTrue(projects.canDoAction("ann", "p1", List.of(), READ_REPOSITORY));
        assertFalse(projects.canDoAction("ann", "p1", List.of(), MANAGE_RESOURCES));
        // The admin role's only action is MANAGE_RESOURCES, so a check that requires DELETE_BUILD
        // fails even for bob.
        assertFalse(projects.isCapableProjectAdmin("bob", "p1", List.of("ops"), List.of(DELETE_BUILD)));
        assertTrue(projects.canProjectAdminDoOnResource("p1", REPO, List.of(MANAGE_RESOURCES), "r1", List.of("ops")));
        // r9 is not in p1, so the admin group cannot act on it.
        assertFalse(projects.canProjectAdminDoOnResource("p1", REPO, List.of(MANAGE_RESOURCES), "r9", List.of("ops")));
    }

    @Test
    void readsRoleScopes() {
        // The scope roles:p1:Admin grants admin status in p1 but not in p2.
        JwtAccessToken admin = JwtAccessToken.builder().scopes(List.of("user", "roles:p1:Admin")).build();
        assertTrue(projects.isAnyProjectAdminByRoleScope(admin));
        assertFalse(projects.isProjectAdminByRoleScopeAndProjectKey(admin, "p2"));
        PermissionScope dev = PermissionScope.parse("roles:p1:Dev");
        // The Dev scope passes for p1 with {"rr"}, fails once "mr" is added, and fails for p2.
        assertTrue(projects.canProjectRoleDo(dev, "p1", Set.of("rr")));
        assertFalse(projects.canProjectRoleDo(dev, "p1", Set.of("rr", "mr")));
        assertFalse(projects.canProjectRoleDo(dev, "p2", Set.of()));
    }

    @Test
    void hearsChangesOfAnotherClient() throws Exception {
        List<AffectedProjectsModel> heard = new CopyOnWriteArrayList<>();
        projects.onProjectChange(heard::add);
        assertTrue(projects.getProjectResourceEntitiesMap("p2", REPO, true).isEmpty());
        // A separate client with the server's admin token makes the change, so the notice must
        // reach projects through the change feed.
        try (AccessClient other = AccessClientBuilder.newBuilder().serverUrl(server.getUrl())
                .defaultAuth(new AccessAuthToken(server.getAdminToken())).create()) {
            other.cachedGrpcProject().addProjectResource("p2", REPO, "r9", Set.of("DEV"), false);
        }
        // The same polling as await, 50 tries at 100 ms.
        for (int i = 0; i < 50 && heard.isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertEquals(AffectedProjectsModel.builder().projectKey("p2").entityType(ProjectEntityType.RESOURCE)
                .messageType(ProjectMessageType.UPDATE).entityNames(List.of("r9")).build(), heard.get(0));
        assertTrue(projects.getProjectResourceEntitiesMap("p2", REPO, true).containsKey("r9"));
        // Creating and then deleting p3 through REST adds a CREATE and a DELETE notice after the
        // resource UPDATE.
        put("projects/p3", "{'projectKey':'p3'}");
        client.restCall(RestRequest.builder().method("DELETE").path("/api/v1/store/projects/p3").build());
        await(() -> heard.size() == 3);
        assertEquals(List.of(ProjectMessageType.CREATE, ProjectMessageType.DELETE), heard.subList(1, 3).stream()
                .map(AffectedProjectsModel::getMessageType).toList());
    }
}
