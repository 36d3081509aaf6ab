package org.jalrenor.access.client.user;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.common.base.Strings;

import jakarta.annotation.Nonnull;

import java.util.Collection;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;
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
 * Users kept in the {@code users} collection by username. A custom data key given without a value in a
 * {@link FindUsersRequest} matches any value; without exact key match, a key matches every key that
 * contains it. Days to expire finds the users whose password expires within that many days.
 */
public class UsersClientImpl extends SubClient<UsersClient> implements UsersClient {
    static final String USERS = "users";
    private static final long DAY_MILLIS = 86_400_000L;

    public UsersClientImpl(AccessClientImpl client) {
        super(client);
    }

    @Override
    protected UsersClient withClient(AccessClientImpl client) {
        return new UsersClientImpl(client);
    }

    @Nonnull
    @Override
    public Users findUsers() {
        return find(u -> true, false);
    }

    @Override
    public Optional<User> findUserByUsername(@Nonnull String username) {
        return findUserWithGroupsByUsername(username).map(u -> u.toBuilder().groups(null).build());
    }

    @Override
    public Optional<User> findUserByUsername(@Nonnull String username, boolean onWorker) {
        return findUserByUsername(username);
    }

    @Override
    public Optional<UserWithGroups> findUserWithGroupsByUsername(@Nonnull String username) {
        return client.store().find(USERS, username, UserWithGroups.class);
    }

    @Nonnull
    @Override
    public Users findUsers(@Nonnull FindUsersRequest request) {
        Predicate<User> filter = u -> request.getStatus() == null || request.getStatus() == u.getStatus();
        if (request.getCustomData() != null) {
            boolean exact = Boolean.TRUE.equals(request.getExactKeyMatch());
            filter = filter.and(u -> request.getCustomData().entrySet().stream().allMatch(wanted -> data(u).entrySet()
                    .stream().anyMatch(e -> (exact ? e.getKey().equals(wanted.getKey()) : e.getKey().contains(wanted.getKey()))
                            && (wanted.getValue() == null || wanted.getValue().equals(e.getValue())))));
        }
        if (request.getDaysToExpire() != null) {
            long days = client.config().getPasswordPolicy().getExpirationDays();
            long now = System.currentTimeMillis();
            filter = filter.and(u -> u.getPasswordLastModified() > 0
                    && days - (now - u.getPasswordLastModified()) / DAY_MILLIS <= request.getDaysToExpire());
        }
        return find(filter, request.getExpands().contains(UserRequest.Expand.GROUPS));
    }

    @Nonnull
    @Override
    public Users findUsersByCustomData(@Nonnull String key, boolean allValuesMode) {
        return find(u -> data(u).containsKey(key) && (allValuesMode || Strings.isNullOrEmpty(data(u).get(key))), false);
    }

    @Nonnull
    @Override
    public Users findUsersByCustomData(@Nonnull String key, @Nonnull String value, boolean actualValues) {
        return find(u -> data(u).containsKey(key)
                && value.equals(actualValues ? data(u).get(key) : Strings.nullToEmpty(data(u).get(key))), false);
    }

    private Users find(Predicate<User> filter, boolean withGroups) {
        return new Users(client.store().list(USERS, User.class).stream().filter(filter)
                .map(u -> withGroups ? u : u.toBuilder().groups(null).build()).toList());
    }

    private static Map<String, String> data(User user) {
        return user.getCustomData() == null ? Map.of() : user.getCustomData();
    }

    @Nonnull
    @Override
    public User createUser(@Nonnull UserRequest userRequest) {
        User created = client.store().create(USERS, userRequest.getUsername(), userRequest, User.class);
        changed(userRequest.getUsername());
        return created;
    }

    @Override
    public void register(@Nonnull UserRegistrationRequestImpl registrationRequest) {
        createUser(UserRequest.builder().username(registrationRequest.getUsername())
                .password(registrationRequest.getPassword()).email(registrationRequest.getEmail())
                .status(UserStatus.ENABLED).build());
    }

    @Override
    public void deleteUser(@Nonnull String username) {
        if (client.store().find(USERS, username, ObjectNode.class).isEmpty()) {
            throw notFound(username);
        }
        client.store().delete(USERS, username);
        changed(username);
    }

    @Nonnull
    @Override
    public User replaceUser(@Nonnull UserRequest userRequest) {
        return patch(userRequest.getUsername(), doc -> {
            doc.retain("lastLoginMillis", "lastLoginRealm", "mfaEnrolled");
            doc.setAll(tree(userRequest));
        });
    }

    @Nonnull
    @Override
    public User updateUser(@Nonnull UpdateUserRequest userRequest) {
        return patch(userRequest.getUsername(), doc -> doc.setAll(tree(userRequest)));
    }

    @Override
    public void replaceUserLastLogin(String username, long lastLoginMillis, String realm) {
        patch(username, doc -> doc.put("lastLoginMillis", lastLoginMillis).put("lastLoginRealm", realm));
    }

    @Override
    public boolean isResourceManager(String groupName, Collection<String> usernames) {
        return client.groups().findGroupByName(groupName)
                .map(g -> g.getManagers() != null && g.getManagers().stream().anyMatch(usernames::contains)).orElse(false);
    }

    /**
     * Reads the user's document, changes it and writes it back.
     *
     * @throws UserNotFoundException when there is no such user
     */
    User patch(String username, Consumer<ObjectNode> change) {
        ObjectNode doc = client.store().find(USERS, username, ObjectNode.class).orElseThrow(() -> notFound(username));
        change.accept(doc);
        User saved = client.store().put(USERS, username, doc, User.class);
        changed(username);
        return saved;
    }

    /**
     * Called after this client wrote the user.
     */
    protected void changed(String username) {
    }

    private static ObjectNode tree(Object request) {
        return JsonUtils.getInstance().getMapper().valueToTree(request);
    }

    private static UserNotFoundException notFound(String username) {
        return new UserNotFoundException("User '" + username + "' not found");
    }
}
