package org.jalrenor.access.client.group;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.common.collect.ImmutableSet;

import jakarta.annotation.Nonnull;
import jakarta.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.jalrenor.access.client.AccessClientException;
import org.jalrenor.access.client.AccessClientImpl;
import org.jalrenor.access.client.SubClient;
import org.jalrenor.access.client.user.FindUsersRequest;
import org.jalrenor.access.rest.group.Group;
import org.jalrenor.access.rest.group.GroupRequest;
import org.jalrenor.access.rest.group.Groups;
import org.jalrenor.access.rest.group.ManageGroupMembersRequest;
import org.jalrenor.access.rest.group.UpdateGroupRequest;
import org.jalrenor.access.rest.user.UpdateUserRequest;
import org.jalrenor.access.rest.user.User;
import org.jalrenor.access.rest.user.UserRequest;
import org.jalrenor.access.rest.user.Users;
import org.jalrenor.common.JsonUtils;

/**
 * Groups kept in the {@code groups} collection by name; their members are the users whose
 * {@code groups} name them.
 */
public class GroupsClientImpl extends SubClient<GroupsClient> implements GroupsClient {
    private static final String GROUPS = "groups";

    public GroupsClientImpl(AccessClientImpl client) {
        super(client);
    }

    @Override
    protected GroupsClient withClient(AccessClientImpl client) {
        return new GroupsClientImpl(client);
    }

    @Nonnull
    @Override
    public Group createGroup(@Nonnull GroupRequest groupRequest) {
        return client.store().create(GROUPS, groupRequest.getName(), groupRequest, Group.class);
    }

    @Override
    public Optional<Group> findGroupByName(@Nonnull String groupName) {
        return client.store().find(GROUPS, groupName, Group.class);
    }

    @Nonnull
    @Override
    public Groups findGroups() {
        return new Groups(client.store().list(GROUPS, Group.class));
    }

    @Nonnull
    @Override
    public Groups findGroupsByNames(@Nullable Iterable<? extends String> groupNames) {
        if (groupNames == null) {
            return new Groups(List.of());
        }
        Set<String> names = ImmutableSet.copyOf(groupNames);
        return new Groups(findGroups().getGroups().stream().filter(g -> names.contains(g.getName())).toList());
    }

    /**
     * Deletes the group and takes it out of its members' groups.
     */
    @Override
    public void deleteGroup(@Nonnull String groupName) {
        client.store().delete(GROUPS, groupName);
        manageGroupUsers(groupName, ManageGroupMembersRequest.builder()
                .remove(findGroupUsers(groupName).getUsers().stream().map(User::getUsername).toList()).build());
    }

    @Override
    public Group replaceGroup(GroupRequest groupRequest) {
        return client.store().put(GROUPS, groupRequest.getName(), groupRequest, Group.class);
    }

    @Nonnull
    @Override
    public Group updateGroup(@Nonnull UpdateGroupRequest request) {
        ObjectNode doc = client.store().find(GROUPS, request.getName(), ObjectNode.class)
                .orElseThrow(() -> new AccessClientException("Group '" + request.getName() + "' not found"));
        doc.setAll((ObjectNode) JsonUtils.getInstance().getMapper().valueToTree(request));
        return client.store().put(GROUPS, request.getName(), doc, Group.class);
    }

    @Override
    public Users findGroupUsers(String groupName) {
        return new Users(client.users().findUsers(new FindUsersRequest().expand(UserRequest.Expand.GROUPS)).getUsers()
                .stream().filter(u -> u.getGroups() != null && u.getGroups().contains(groupName)).toList());
    }

    @Override
    public void manageGroupUsers(String groupName, ManageGroupMembersRequest membersRequest) {
        for (String username : membersRequest.getAdd() == null ? List.<String>of() : membersRequest.getAdd()) {
            setMember(username, groupName, true);
        }
        for (String username : membersRequest.getRemove() == null ? List.<String>of() : membersRequest.getRemove()) {
            setMember(username, groupName, false);
        }
    }

    private void setMember(String username, String groupName, boolean member) {
        List<String> groups = new ArrayList<>(client.users().findUserWithGroupsByUsername(username)
                .map(User::getGroups).filter(g -> g != null).orElse(List.of()));
        groups.remove(groupName);
        if (member) {
            groups.add(groupName);
        }
        client.users().updateUser(UpdateUserRequest.builder().username(username).groups(groups).build());
    }

    @Override
    public Map<String, String> findGroupsNameByExternalIds(List<String> externalIds) {
        return findGroups().getGroups().stream().filter(g -> externalIds.contains(g.getExternalId()))
                .collect(Collectors.toMap(Group::getExternalId, Group::getName, (first, second) -> first));
    }
}
