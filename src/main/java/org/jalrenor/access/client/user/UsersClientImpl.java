/*
 * Implements user lookups and edits against the client's store under the users collection. Every
 * find lists all user documents and filters them in memory, clearing group lists unless they are
 * asked for. Each edit except create goes through patch, which reads the document as a JSON tree,
 * changes it and puts it back; a missing user throws UserNotFoundException. Subclasses pass their
 * own factory to SubClient and may override findUserWithGroupsByUsername, which findUserByUsername
 * builds on.
 */
package org.jalrenor.access.client.user;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.common.base.Strings;

import java.util.Collection;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

import org.jalrenor.access.client.AccessClientImpl;
import org.jalrenor.access.client.SubClient;
import org.jalrenor.access.client.user.exception.UserNotFoundException;
import org.jalrenor.access.model.UserStatus;
import org.jalrenor.access.rest.user.UpdateUserRequest;
import org.jalrenor.access.rest.user.User;
import org.jalrenor.access.rest.user.UserRegistrationRequestImpl;
import org.jalrenor.access.rest.user.UserRequest;
import org.jalrenor.access.rest.user.UserWithGroups;
import org.jalrenor.access.rest.user.Users;
import org.jalrenor.common.JsonUtils;

/**
 * Finds: a custom data key without value matches any value and, unless exact, any key containing it;
 * days to expire keeps the passwords expiring within that many days.
 */
public class UsersClientImpl extends SubClient<UsersClient> implements UsersClient {
    /**
     * The store collection name; the cached subclass also gives it to the change feed.
     */
    static final String USERS = "users";

    public UsersClientImpl(AccessClientImpl client) {
        this(client, UsersClientImpl::new);
    }

    /**
     * Lets a subclass supply the function handed to SubClient.
     */
    protected UsersClientImpl(AccessClientImpl client, Function<AccessClientImpl, UsersClient> withClient) {
        super(client, withClient);
    }

    @Override
    public Users findUsers() {
        return find(u -> true, false);
    }

    @Override
    public Optional<User> findUserByUsername(String username) {
        // Goes through findUserWithGroupsByUsername so a subclass cache serves this too; the
        // result is a plain User with groups null.
        return findUserWithGroupsByUsername(username).map(u -> u.toBuilder().groups(null).build());
    }

    @Override
    public Optional<User> findUserByUsername(String username, boolean onWorker) {
        // The onWorker flag is ignored.
        return findUserByUsername(username);
    }

    @Override
    public Optional<UserWithGroups> findUserWithGroupsByUsername(String username) {
        return client.store().find(USERS, username, UserWithGroups.class);
    }

    @Override
    public Users findUsers(FindUsersRequest r) {
        // A null status in the request matches every status.
        Predicate<User> filter = u -> r.getStatus() == null || r.getStatus() == u.getStatus();
        if (r.getCustomData() != null) {
            boolean exact = Boolean.TRUE.equals(r.getExactKeyMatch());
            // Every wanted entry needs some matching entry in the user's data: e.g. {env: null},
            // not exact, matches key prod-env with any value, while {env: x}, exact, needs key env
            // with value x. A null exactKeyMatch means not exact.
            filter = filter.and(u -> r.getCustomData().entrySet().stream().allMatch(want -> data(u).entrySet().stream()
                    .anyMatch(e -> (exact ? e.getKey().equals(want.getKey()) : e.getKey().contains(want.getKey()))
                            && (want.getValue() == null || want.getValue().equals(e.getValue())))));
        }
        if (r.getDaysToExpire() != null) {
            long days = client.config().getPasswordPolicy().getExpirationDays();
            // A user whose passwordLastModified is 0 never matches. Days left are the policy days
            // minus the whole days since the change: with a 60-day policy and a change 55.5 days
            // ago that is 5, kept when daysToExpire is 5 or more. An expired password gives a
            // negative count.
            filter = filter.and(u -> u.getPasswordLastModified() > 0
                    && days - (System.currentTimeMillis() - u.getPasswordLastModified()) / 86_400_000
                    <= r.getDaysToExpire());
        }
        // Group names stay only when GROUPS is among the expands.
        return find(filter, r.getExpands().contains(UserRequest.Expand.GROUPS));
    }

    @Override
    public Users findUsersByCustomData(String key, boolean allValuesMode) {
        // With allValuesMode false, only users whose value for the key is null or empty pass.
        return find(u -> data(u).containsKey(key) && (allValuesMode || Strings.isNullOrEmpty(data(u).get(key))),
                false);
    }

    @Override
    public Users findUsersByCustomData(String key, String value, boolean actualValues) {
        // With actualValues false, a null stored value counts as empty, so the value "" finds it.
        return find(u -> data(u).containsKey(key) && value.equals(actualValues ? data(u).get(key)
                : Strings.nullToEmpty(data(u).get(key))), false);
    }

    /**
     * Package-private so GrpcUsersClientImpl can reuse it; withGroups false clears each user's
     * group list.
     */
    Users find(Predicate<User> filter, boolean withGroups) {
        return new Users(client.store().list(USERS, User.class).stream().filter(filter)
                .map(u -> withGroups ? u : u.toBuilder().groups(null).build()).toList());
    }

    private static Map<String, String> data(User user) {
        // Missing custom data reads as empty, so the filters need no null checks.
        return user.getCustomData() == null ? Map.of() : user.getCustomData();
    }

    @Override
    public User createUser(UserRequest userRequest) {
        return client.store().create(USERS, userRequest.getUsername(), userRequest, User.class);
    }

    @Override
    public void register(UserRegistrationRequestImpl request) {
        // Self-registered users start ENABLED, while registerUser creates INVITED ones.
        createUser(UserRequest.builder().username(request.getUsername()).password(request.getPassword())
                .email(request.getEmail()).status(UserStatus.ENABLED).build());
    }

    @Override
    public void deleteUser(String username) {
        // Called only for its check: a missing user throws before anything is deleted.
        doc(username);
        client.store().delete(USERS, username);
    }

    @Override
    public User replaceUser(UserRequest userRequest) {
        // Keeps only the last-login fields of the stored document and then lays every field of the
        // converted request over them; any other stored field is dropped.
        return patch(userRequest.getUsername(), doc -> doc.retain("lastLoginMillis", "lastLoginRealm")
                .setAll(JsonUtils.getInstance().convert(userRequest, ObjectNode.class)));
    }

    @Override
    public User updateUser(UpdateUserRequest userRequest) {
        // Only fields present in the converted request are overwritten; stored fields it lacks
        // stay.
        return patch(userRequest.getUsername(),
                doc -> doc.setAll(JsonUtils.getInstance().convert(userRequest, ObjectNode.class)));
    }

    @Override
    public void replaceUserLastLogin(String username, long lastLoginMillis, String realm) {
        patch(username, doc -> doc.put("lastLoginMillis", lastLoginMillis).put("lastLoginRealm", realm));
    }

    @Override
    public boolean isResourceManager(String groupName, Collection<String> usernames) {
        // False when the group is missing or has no managers; true when any given username is a
        // manager.
        return client.groups().findGroupByName(groupName)
                .map(g -> g.getManagers() != null && g.getManagers().stream().anyMatch(usernames::contains))
                .orElse(false);
    }

    /**
     * The change edits the tree in place; the result is the User that the store's put returns.
     */
    public User patch(String username, Consumer<ObjectNode> change) {
        var doc = doc(username);
        change.accept(doc);
        return client.store().put(USERS, username, doc, User.class);
    }

    private ObjectNode doc(String username) {
        return client.store().find(USERS, username, ObjectNode.class)
                .orElseThrow(() -> new UserNotFoundException("User '" + username + "' not found"));
    }
}
