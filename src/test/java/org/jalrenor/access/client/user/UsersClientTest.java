/*
 * Tests user and group management: plain REST users, searches by password expiry and custom data,
 * the cached users view, the gRPC users client with paging, and groups with membership. The create
 * helper makes an enabled user in group ops with the given custom data. The names helper reduces a
 * result to sorted usernames, so the asserts do not depend on server order.
 */
package org.jalrenor.access.client.user;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jalrenor.access.client.AccessClientHttpException;
import org.jalrenor.access.client.AccessClientImpl;
import org.jalrenor.access.client.StandInTest;
import org.jalrenor.access.client.group.GroupsClient;
import org.jalrenor.access.client.user.exception.UserNotFoundException;
import org.jalrenor.access.model.UserStatus;
import org.jalrenor.access.rest.group.GroupRequest;
import org.jalrenor.access.rest.group.ManageGroupMembersRequest;
import org.jalrenor.access.rest.group.UpdateGroupRequest;
import org.jalrenor.access.rest.user.UpdateUserRequest;
import org.jalrenor.access.rest.user.User;
import org.jalrenor.access.rest.user.UserRegistrationRequestImpl;
import org.jalrenor.access.rest.user.UserRequest;
import org.jalrenor.access.rest.user.Users;
import org.junit.jupiter.api.Test;

class UsersClientTest extends StandInTest {

    private static List<String> names(Users users) {
        return users.getUsers().stream().map(User::getUsername).sorted().toList();
    }

    private void create(String name, Map<String, String> data) {
        client.users().createUser(UserRequest.builder().username(name).status(UserStatus.ENABLED).customData(data)
                .groups(List.of("ops")).build());
    }

    @Test
    void users() {
        UsersClient users = client.users();
        users.createUser(UserRequest.builder().username("ann").password("pw").email("a@x").build());
        // A duplicate username is refused with this exact server message.
        assertEquals("users 'ann' already exists", assertThrows(AccessClientHttpException.class,
                () -> users.createUser(UserRequest.builder().username("ann").build())).getExceptionMessage());
        users.updateUser(UpdateUserRequest.builder().username("ann").status(UserStatus.DISABLED).build());
        // The last login of 42 set here comes back from replaceUser below, although that request
        // carries only the username.
        users.replaceUserLastLogin("ann", 42, "INTERNAL");
        assertEquals("a@x", users.findUserByUsername("ann").orElseThrow().getEmail());
        assertEquals(42, users.replaceUser(UserRequest.builder().username("ann").build()).getLastLoginMillis());
        users.register(new UserRegistrationRequestImpl("bob", "pw", "b@x"));
        users.deleteUser("ann");
        assertEquals(List.of("bob"), names(users.findUsers()));
        // Deleting a user that no longer exists throws UserNotFoundException, and an empty
        // username finds nothing.
        assertThrows(UserNotFoundException.class, () -> users.deleteUser("ann"));
        assertTrue(users.findUserByUsername("").isEmpty());
    }

    @Test
    void findsUsers() {
        create("ann", Map.of("team", "red"));
        create("bob", Map.of("team", ""));
        create("cid", Map.of("teamLead", "x"));
        UsersClient users = client.users();
        ((AccessClientImpl) client).store().put("users", "old", Map.of("username", "old",
                "passwordLastModified", System.currentTimeMillis() - 55 * 86_400_000L), Map.class);
        assertEquals(List.of("old"), names(users.findUsers(new FindUsersRequest().daysToExpire(10))));
        // A plain key match on "team" returns all three users, so cid's teamLead key matches too.
        assertEquals(3, users.findUsers(new FindUsersRequest().customData("team")).getUsers().size());
        // With exact key match, cid drops out. The GROUPS expansion fills in groups, so ann's
        // groups read ops; without it, as in the next lookup, groups are null.
        Users exact = users.findUsers(new FindUsersRequest().customData("team").exactKetMatch(true)
                .status(UserStatus.ENABLED).expand(UserRequest.Expand.GROUPS));
        assertEquals(List.of("ann", "bob"), names(exact));
        assertEquals(List.of("ops"), exact.getUsers().get(0).getGroups());
        assertNull(users.findUsers(new FindUsersRequest().customData("team", "red")).getUsers().get(0).getGroups());
        // With true, both holders of "team" are returned; with false, only bob, whose value is
        // empty. Matching on the value "" also gives bob.
        assertEquals(List.of("ann", "bob"), names(users.findUsersByCustomData("team", true)));
        assertEquals(List.of("bob"), names(users.findUsersByCustomData("team", false)));
        assertEquals(List.of("bob"), names(users.findUsersByCustomData("team", "", true)));
    }

    @Test
    void cachedUsers() throws Exception {
        // The first lookup fills the cache. After the delete, the cached view still finds ann
        // until the 600 ms sleep has passed.
        create("ann", null);
        client.cachedUsers().findUserByUsername("ann");
        client.users().deleteUser("ann");
        assertTrue(client.cachedUsers().findUserWithGroupsByUsername("ann").isPresent());
        Thread.sleep(600);
        assertFalse(client.cachedUsers().findUserByUsername("ann").isPresent());
    }

    @Test
    void grpcUsers() {
        create("ann", null);
        GrpcUsersClient grpc = client.grpcUsers();
        // After the second upsert with both flags false, the first read still returns "1", and a
        // second read of the same key is expected to return {}.
        grpc.upsertCustomData("ann", "otp", "1", true, true);
        grpc.upsertCustomData("ann", "otp", "2", false, false);
        assertEquals("{\"otp\":\"1\"}", grpc.getCustomData("ann", "otp"));
        assertEquals("{}", grpc.getCustomData("ann", "otp"));
        // Amy, registered with true, is the only name getAdminUsers returns. An invited user gets
        // status INVITED.
        grpc.registerUser("Amy", true, "amy@x");
        grpc.inviteUser("cy");
        assertEquals(UserStatus.INVITED, client.users().findUserByUsername("cy").orElseThrow().getStatus());
        assertEquals(List.of("Amy"), grpc.getAdminUsers());
        List.of("al", "AB", "bob").forEach(name -> create(name, null));
        List<String> seen = new ArrayList<>();
        String cursor = null;
        // Pages of two are read until the cursor comes back null, and the names collected are AB,
        // al and ann, in that order.
        do {
            SearchUserResult page = grpc.searchUsersByPattern("^a", false, cursor, 2, true);
            page.getUsers().forEach(u -> seen.add(u.username()));
            cursor = page.getCursor();
        } while (cursor != null);
        assertEquals(List.of("AB", "al", "ann"), seen);
    }

    @Test
    void groups() {
        GroupsClient groups = client.groups();
        groups.createGroup(GroupRequest.builder().name("dev").description("Devs").externalId("e1").build());
        // replaceGroup creates ops, which the create helper later puts users in, with bob as its
        // manager.
        groups.replaceGroup(GroupRequest.builder().name("ops").managers(List.of("bob")).build());
        assertEquals("groups 'dev' already exists", assertThrows(AccessClientHttpException.class,
                () -> groups.createGroup(GroupRequest.builder().name("dev").build())).getExceptionMessage());
        // The update changes only autoJoin; the description set at creation comes back unchanged.
        assertEquals("Devs", groups.updateGroup(UpdateGroupRequest.builder().name("dev").autoJoin(true).build())
                .getDescription());
        assertTrue(groups.findGroupsByNames(List.of("dev")).getGroups().get(0).isAutoJoin());
        // Null names give an empty list, and unknown external ids such as e9 are left out of the
        // map.
        assertEquals(List.of(), groups.findGroupsByNames(null).getGroups());
        assertEquals(Map.of("e1", "dev"), groups.findGroupsNameByExternalIds(List.of("e1", "e9")));
        List.of("ann", "bob").forEach(name -> create(name, null));
        // bob appears in both add and remove and ends up removed, so dev holds only ann.
        groups.manageGroupUsers("dev", ManageGroupMembersRequest.builder().add(List.of("ann", "bob"))
                .remove(List.of("bob")).build());
        assertEquals(List.of("ann"), names(groups.findGroupUsers("dev")));
        // True for ops, whose manager bob is in the list. False for dev, which was created without
        // managers.
        assertTrue(client.users().isResourceManager("ops", List.of("ann", "bob")));
        assertFalse(client.users().isResourceManager("dev", List.of("ann")));
        groups.deleteGroup("dev");
        // Deleting dev removes it from ann's groups, leaving only ops.
        assertEquals(List.of("ops"), client.users().findUserWithGroupsByUsername("ann").orElseThrow().getGroups());
    }
}
