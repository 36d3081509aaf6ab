/*
 * Stores groups in the "groups" collection, keyed by name, while membership lives on the users: a
 * user belongs to a group when the user's groups list names it. Finding members scans every user.
 * Adding or removing members rewrites each named user's groups list through the users client.
 * Deleting a group removes its document and then strips its name from every member.
 */
package org.jalrenor.access.client.group;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.common.collect.Iterables;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.jalrenor.access.client.AccessClientException;
import org.jalrenor.access.client.AccessClientImpl;
import org.jalrenor.access.client.SubClient;
import org.jalrenor.access.rest.group.Group;
import org.jalrenor.access.rest.group.GroupRequest;
import org.jalrenor.access.rest.group.Groups;
import org.jalrenor.access.rest.group.ManageGroupMembersRequest;
import org.jalrenor.access.rest.group.UpdateGroupRequest;
import org.jalrenor.access.rest.user.UpdateUserRequest;
import org.jalrenor.access.rest.user.User;
import org.jalrenor.access.rest.user.Users;
import org.jalrenor.common.JsonUtils;

/**
 * Members are the users whose {@code groups} name the group.
 */
public class GroupsClientImpl extends SubClient<GroupsClient> implements GroupsClient {
    private static final String GROUPS = "groups";

    public GroupsClientImpl(AccessClientImpl client) {
        super(client, GroupsClientImpl::new);
    }

    @Override
    public Group createGroup(GroupRequest groupRequest) {
        // The request's name becomes the document key, which is why find, replace and update all
        // address a group by name.
        return client.store().create(GROUPS, groupRequest.getName(), groupRequest, Group.class);
    }

    @Override
    public Optional<Group> findGroupByName(String groupName) {
        return client.store().find(GROUPS, groupName, Group.class);
    }

    @Override
    public Groups findGroups() {
        return new Groups(client.store().list(GROUPS, Group.class));
    }

    @Override
    public Groups findGroupsByNames(Iterable<? extends String> groupNames) {
        // Lists every group and keeps those whose name appears in groupNames. A null argument
        // gives an empty result, and names that match no group are dropped. The order follows the
        // store's listing, not the order of groupNames.
        return new Groups(groupNames == null ? List.of() : findGroups().getGroups().stream()
                .filter(g -> Iterables.contains(groupNames, g.getName())).toList());
    }

    @Override
    public void deleteGroup(String groupName) {
        client.store().delete(GROUPS, groupName);
        // Members are found from the users' own lists, which still name the group after its
        // document is gone. Each member then has the name removed.
        setMembers(groupName, findGroupUsers(groupName).getUsers().stream().map(User::getUsername).toList(), false);
    }

    @Override
    public Group replaceGroup(GroupRequest groupRequest) {
        return client.store().put(GROUPS, groupRequest.getName(), groupRequest, Group.class);
    }

    @Override
    public Group updateGroup(UpdateGroupRequest request) {
        // A missing group raises AccessClientException rather than creating one.
        var doc = client.store().find(GROUPS, request.getName(), ObjectNode.class)
                .orElseThrow(() -> new AccessClientException("Group '" + request.getName() + "' not found"));
        // The request's top-level fields overwrite the stored ones, and stored fields the request
        // lacks survive. Nested objects are replaced whole, not merged.
        doc.setAll(JsonUtils.getInstance().convert(request, ObjectNode.class));
        return client.store().put(GROUPS, request.getName(), doc, Group.class);
    }

    @Override
    public Users findGroupUsers(String groupName) {
        // Every user is scanned, and users with a null groups list are skipped.
        return new Users(client.store().list("users", User.class).stream()
                .filter(u -> u.getGroups() != null && u.getGroups().contains(groupName)).toList());
    }

    @Override
    public void manageGroupUsers(String groupName, ManageGroupMembersRequest membersRequest) {
        // Removal runs after addition, so a username in both lists ends up without the group.
        setMembers(groupName, membersRequest.getAdd(), true);
        setMembers(groupName, membersRequest.getRemove(), false);
    }

    private void setMembers(String groupName, List<String> usernames, boolean member) {
        // A null list means no changes. Each user's groups are copied into a mutable list. The
        // name is always removed first, so adding never duplicates it. Example: [a, b] with b
        // added becomes [a] and then [a, b]. An unknown username is sent to updateUser with an
        // empty list.
        for (String username : usernames == null ? List.<String>of() : usernames) {
            var groups = new ArrayList<>(client.users().findUserWithGroupsByUsername(username)
                    .map(User::getGroups).orElse(List.of()));
            groups.remove(groupName);
            if (member) {
                groups.add(groupName);
            }
            client.users().updateUser(UpdateUserRequest.builder().username(username).groups(groups).build());
        }
    }

    @Override
    public Map<String, String> findGroupsNameByExternalIds(List<String> externalIds) {
        // Groups without an external id are skipped. Collectors.toMap throws IllegalStateException
        // if two matching groups share an external id.
        return findGroups().getGroups().stream()
                .filter(g -> g.getExternalId() != null && externalIds.contains(g.getExternalId())).collect(Collectors.toMap(Group::getExternalId, Group::getName));
    }
}
