package org.jalrenor.access.client.user;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jalrenor.access.client.AccessClientHttpException;
import org.jalrenor.access.client.StandInTest;
import org.jalrenor.access.client.user.exception.UserNotFoundException;
import org.jalrenor.access.model.UserStatus;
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

    private void create(String name, String key, String value) {
        client.users().createUser(UserRequest.builder().username(name).status(UserStatus.ENABLED)
                .customData(key == null ? null : Collections.singletonMap(key, value))
                .groups(List.of("dev")).build());
    }

    @Test
    void managesUsers() {
        UsersClient users = client.users();
        User ann = users.createUser(UserRequest.builder().username("ann").password("Secret1!").email("a@x").build());
        assertTrue(ann.getPasswordLastModified() > 0);
        AccessClientHttpException taken = assertThrows(AccessClientHttpException.class,
                () -> users.createUser(UserRequest.builder().username("ann").build()));
        assertEquals("users 'ann' already exists", taken.getExceptionMessage());
        users.updateUser(UpdateUserRequest.builder().username("ann").status(UserStatus.DISABLED).build());
        users.replaceUserLastLogin("ann", 42, "INTERNAL");
        User updated = users.findUserByUsername("ann").orElseThrow();
        assertEquals("a@x", updated.getEmail());
        assertEquals(UserStatus.DISABLED, updated.getStatus());
        assertEquals(42, users.replaceUser(UserRequest.builder().username("ann").build()).getLastLoginMillis());
        assertNull(users.findUserByUsername("ann", true).orElseThrow().getEmail());
        users.register(new UserRegistrationRequestImpl("bob", "pw", "b@x"));
        users.deleteUser("ann");
        assertEquals(List.of("bob"), names(users.findUsers()));
        assertFalse(users.findUserByUsername("ann").isPresent());
        assertThrows(UserNotFoundException.class, () -> users.deleteUser("ann"));
        assertThrows(UserNotFoundException.class, () -> users.updateUser(UpdateUserRequest.builder().username("x").build()));
    }

    @Test
    void findsUsers() {
        create("ann", "team", "red");
        create("bob", "team", "");
        create("cid", "teamLead", "x");
        create("dan", null, null);
        UsersClient users = client.users();
        assertEquals(List.of("dev"), users.findUserWithGroupsByUsername("ann").orElseThrow().getGroups());
        assertNull(users.findUsers().getUsers().get(0).getGroups());
        assertEquals(List.of("ann", "bob", "cid"), names(users.findUsers(new FindUsersRequest().customData("team"))));
        Users exact = users.findUsers(new FindUsersRequest().customData("team").exactKetMatch(true)
                .status(UserStatus.ENABLED).expand(UserRequest.Expand.GROUPS));
        assertEquals(List.of("ann", "bob"), names(exact));
        assertEquals(List.of("dev"), exact.getUsers().get(0).getGroups());
        assertEquals(List.of("ann"), names(users.findUsers(new FindUsersRequest().customData("team", "red"))));
        assertEquals(List.of("ann", "bob"), names(users.findUsersByCustomData("team", true)));
        assertEquals(List.of("bob"), names(users.findUsersByCustomData("team", false)));
        assertEquals(List.of("cid"), names(users.findUsersByCustomData("teamLead", "x", false)));
        assertEquals(List.of("bob"), names(users.findUsersByCustomData("team", "", true)));
    }

    @Test
    void cachedUsersDropsChangedUser() throws Exception {
        create("ann", null, null);
        UsersClient cached = client.cachedUsers();
        assertEquals(cached, client.cachedUsers());
        assertTrue(cached.findUserByUsername("ann").isPresent());
        client.users().deleteUser("ann");
        assertTrue(cached.findUserWithGroupsByUsername("ann").isPresent());
        Thread.sleep(600);
        assertFalse(cached.findUserByUsername("ann").isPresent());
    }

    @Test
    void customDataSearchAndInvites() {
        create("ann", null, null);
        GrpcUsersClient grpc = client.grpcUsers();
        grpc.upsertCustomData("ann", "otp", "1", true, true);
        grpc.upsertCustomData("ann", "otp", "2", false, false);
        grpc.upsertCustomData("ann", "lang", "en", false, true);
        assertEquals("{\"otp\":\"1\"}", grpc.getCustomData("ann", "otp"));
        assertEquals("{}", grpc.getCustomData("ann", "otp"));
        grpc.deleteCustomData("ann", "lang");
        assertEquals("{}", grpc.getCustomData("ann", "lang"));
        assertThrows(UserNotFoundException.class, () -> grpc.upsertCustomData("x", "k", "v", false, true));

        grpc.registerUser("Amy", true, "amy@x");
        grpc.inviteUser("bo");
        grpc.inviteUser("ann");
        assertEquals(UserStatus.INVITED, client.users().findUserByUsername("bo").orElseThrow().getStatus());
        assertEquals(UserStatus.ENABLED, client.users().findUserByUsername("ann").orElseThrow().getStatus());
        assertEquals(List.of("Amy"), grpc.getAdminUsers());
        for (String name : List.of("al", "AB", "ax", "bob")) {
            create(name, null, null);
        }
        List<String> seen = new ArrayList<>();
        String cursor = null;
        do {
            SearchUserResult page = grpc.searchUsersByPattern("^a", true, cursor, 2, true);
            page.getUsers().forEach(u -> seen.add(u.username()));
            cursor = page.getCursor();
        } while (cursor != null);
        assertEquals(List.of("AB", "Amy", "al", "ann", "ax"), seen);
        assertEquals(List.of("al", "ann", "ax"), grpc.searchUsersByPattern("^a", false, null, 9, false).getUsers()
                .stream().map(UserSummary::username).toList());
    }
}
