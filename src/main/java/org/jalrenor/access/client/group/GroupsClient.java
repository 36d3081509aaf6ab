package org.jalrenor.access.client.group;

import jakarta.annotation.Nonnull;
import jakarta.annotation.Nullable;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.jalrenor.access.client.AccessClientBase;
import org.jalrenor.access.rest.group.Group;
import org.jalrenor.access.rest.group.GroupRequest;
import org.jalrenor.access.rest.group.Groups;
import org.jalrenor.access.rest.group.ManageGroupMembersRequest;
import org.jalrenor.access.rest.group.UpdateGroupRequest;
import org.jalrenor.access.rest.user.Users;

/**
 * Groups are addressed by name throughout this client. findGroupByName reports an absent group as
 * an empty Optional rather than null. findGroupsByNames accepts a null iterable and still returns
 * non-null Groups. replaceGroup, findGroupUsers and manageGroupUsers carry no nullability
 * annotations, so the same guarantees shouldn't be assumed for them.
 */
public interface GroupsClient extends AccessClientBase<GroupsClient> {
    /**
     * Create a new Group.
     *
     * @param groupRequest a description of Group to create
     * @return {@link Group} that was just created
     */
    @Nonnull
    Group createGroup(@Nonnull GroupRequest groupRequest);

    /**
     * Get a Group by Name
     *
     * @param groupName {@link String} the name of a {@link Group}
     * @return {@link Group}
     */
    Optional<Group> findGroupByName(@Nonnull String groupName);

    /**
     * Get all groups
     *
     * @return {@link Groups} found
     */
    @Nonnull
    Groups findGroups();

    /**
     * Get Groups by name
     *
     * @param groupNames {@link Iterable}
     * @return {@link Groups} found
     */
    @Nonnull
    Groups findGroupsByNames(@Nullable Iterable<? extends String> groupNames);

    /**
     * Delete Group by name
     *
     * @param groupName {@link String} the name of a {@link Group}
     */
    void deleteGroup(@Nonnull String groupName);

    /**
     * Replace a Group.
     *
     * @param groupRequest a description of the replacing Group
     * @return {@link Group} that was just replaced
     */
    Group replaceGroup(GroupRequest groupRequest);

    /**
     * Update a Group.
     *
     * @param request {@link UpdateGroupRequest}
     * @return updated {@link Group}
     */
    @Nonnull
    Group updateGroup(@Nonnull UpdateGroupRequest request);

    /**
     * Get user's associated with the supplied group
     *
     * @param groupName {@link String} the name of a {@link Group}
     * @return {@link Users}
     */
    Users findGroupUsers(String groupName);

    /**
     * Manage users under the supplied group
     *
     * @param groupName      {@link String} the name of a {@link Group}
     * @param membersRequest {@link ManageGroupMembersRequest}
     */
    void manageGroupUsers(String groupName, ManageGroupMembersRequest membersRequest);

    /**
     * Unlike most methods here, this one has no nullability annotations, so neither a null
     * argument nor a non-null result is part of the contract.
     */
    Map<String, String> findGroupsNameByExternalIds(List<String> externalIds);
}
