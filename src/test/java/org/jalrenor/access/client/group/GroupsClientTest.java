package org.jalrenor.access.client.group;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.jalrenor.access.client.AccessClientHttpException;
import org.jalrenor.access.client.StandInTest;
import org.jalrenor.access.rest.group.GroupRequest;
import org.jalrenor.access.rest.group.ManageGroupMembersRequest;
import org.jalrenor.access.rest.group.UpdateGroupRequest;
import org.jalrenor.access.rest.user.User;
import org.jalrenor.access.rest.user.UserRequest;
import org.junit.jupiter.api.Test;

class GroupsClientTest extends StandInTest {

    @Test
    void managesGroupsAndMembers() {
        GroupsClient groups = client.groups();
        groups.createGroup(GroupRequest.builder().name("dev").description("Developers").externalId("e1").build());
        groups.createGroup(GroupRequest.builder().name("ops").externalId("e2").managers(List.of("bob")).build());
        AccessClientHttpException taken = assertThrows(AccessClientHttpException.class,
                () -> groups.createGroup(GroupRequest.builder().name("dev").build()));
        assertEquals("groups 'dev' already exists", taken.getExceptionMessage());
        groups.updateGroup(UpdateGroupRequest.builder().name("dev").autoJoin(true).build());
        assertEquals("Developers", groups.findGroupByName("dev").orElseThrow().getDescription());
        assertTrue(groups.findGroupByName("dev").orElseThrow().isAutoJoin());
        assertEquals(List.of(), groups.findGroupsByNames(null).getGroups());
        assertEquals(1, groups.findGroupsByNames(List.of("ops", "none")).getGroups().size());
        assertEquals(Map.of("e2", "ops"), groups.findGroupsNameByExternalIds(List.of("e2", "e9")));

        for (String name : List.of("ann", "bob")) {
            client.users().createUser(UserRequest.builder().username(name).groups(List.of("ops")).build());
        }
        groups.manageGroupUsers("dev", ManageGroupMembersRequest.builder().add(List.of("ann", "bob")).build());
        groups.manageGroupUsers("dev", ManageGroupMembersRequest.builder().remove(List.of("bob")).build());
        assertEquals(List.of("ann"), groups.findGroupUsers("dev").getUsers().stream().map(User::getUsername).toList());
        assertEquals(List.of("ops", "dev"), client.users().findUserWithGroupsByUsername("ann").orElseThrow().getGroups());
        assertTrue(client.users().isResourceManager("ops", List.of("ann", "bob")));
        assertFalse(client.users().isResourceManager("dev", List.of("bob")));

        groups.replaceGroup(GroupRequest.builder().name("ops").build());
        assertFalse(client.users().isResourceManager("ops", List.of("bob")));
        groups.deleteGroup("dev");
        assertEquals(List.of("ops"), client.users().findUserWithGroupsByUsername("ann").orElseThrow().getGroups());
        assertEquals(1, groups.findGroups().getGroups().size());
    }
}
