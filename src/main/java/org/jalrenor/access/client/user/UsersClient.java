package org.jalrenor.access.client.user;

import jakarta.annotation.Nonnull;

import java.util.Collection;
import java.util.Optional;

import org.jalrenor.access.client.AccessClientBase;
import org.jalrenor.access.rest.user.UpdateUserRequest;
import org.jalrenor.access.rest.user.User;
import org.jalrenor.access.rest.user.UserRegistrationRequestImpl;
import org.jalrenor.access.rest.user.UserRequest;
import org.jalrenor.access.rest.user.UserWithGroups;
import org.jalrenor.access.rest.user.Users;

/**
 * Users Client for Access.
 *
 */
public interface UsersClient extends AccessClientBase<UsersClient> {

    /**
     * @return All users and their information.
     */
    @Nonnull
    Users findUsers();

    /**
     * Find a user by username.
     *
     * @param username User to find.
     * @return User if found, empty optional otherwise.
     */
    Optional<User> findUserByUsername(@Nonnull String username);

    /**
     * @return All users and their information.
     */
    @Nonnull
    Users findUsers(@Nonnull FindUsersRequest request);

    /**
     * @param key           This is the key that will be used to find all users with custom data that have that key.
     * @param allValuesMode This will define how values are being treated in case of null values. Set {@code true} for exact match (match
     *                      all users with any value for the key). Set {@code false} where all values are null or empty, should match
     *                      to the given key.
     * @return All users who have custom data with the provided key.
     */
    @Nonnull
    Users findUsersByCustomData(@Nonnull String key, boolean allValuesMode);

    /**
     * @param key          This is the key that will be used to find all users with custom data that have that key + value combination.
     * @param value        This is the value that will be used to find all users with custom data that have the key + value combination.
     * @param actualValues This will define how values are being treated in case of null values. Set true where values that are empty
     *                     strings will not match null value. In case search depends on the stored name-value mapping stored with database
     *                     semantics, consider setting to true. Set false where all values are null or empty should match to each other.
     * @return All users who have custom data with the provided name+value pair.
     */
    @Nonnull
    Users findUsersByCustomData(@Nonnull String key, @Nonnull String value, boolean actualValues);

    /**
     * Overload of the one-argument lookup that adds the onWorker flag. It returns an Optional like
     * that overload, so callers must handle an empty result rather than test for null.
     */
    Optional<User> findUserByUsername(@Nonnull String username, boolean onWorker);

    /**
     * Returns UserWithGroups instead of User, so group membership arrives in the same call. The
     * result is an Optional, and callers must handle the empty case.
     */
    Optional<UserWithGroups> findUserWithGroupsByUsername(@Nonnull String username);

    /**
     * CRUD Create. Creates a new user.
     *
     * @param userRequest New user data to be added.
     * @return User created.
     * @throws org.jalrenor.access.client.AccessClientException With Http Status code and summaries
     *                                                       for http responses other than 200 (201).
     */
    @Nonnull
    User createUser(@Nonnull UserRequest userRequest);

    /**
     * Unlike createUser, this returns nothing, so callers who need the stored user must look it up
     * afterwards. It takes the concrete UserRegistrationRequestImpl rather than an interface, and
     * the argument must not be null.
     */
    void register(@Nonnull UserRegistrationRequestImpl registrationRequest);

    /**
     * CRUD Delete. Deletes an existing user.
     *
     * @param username User name for user to be deleted.
     * @throws org.jalrenor.access.client.AccessClientException With Http Status code and summaries
     *                                                       for http responses other than 200 (204).
     */
    void deleteUser(@Nonnull String username);

    /**
     * Replace an existing user.
     *
     * @param userRequest User data that will replace the previous data on this user.
     * @return User updated.
     * @throws org.jalrenor.access.client.AccessClientException With Http Status code and summaries
     *                                                       for http responses other than 200 (200).
     */
    @Nonnull
    User replaceUser(@Nonnull UserRequest userRequest);

    /**
     * Update an existing user
     *
     * @param userRequest User data to be updated on the user.
     * @return the new updated user.
     * @throws org.jalrenor.access.client.AccessClientException With Http Status code and summaries
     *                                                       for http responses other than 200 (200).
     */
    @Nonnull
    User updateUser(@Nonnull UpdateUserRequest userRequest);

    /**
     * Update an existing user lastLogin
     *
     * @param username      User name for user to be updated.
     * @param lastLoginMillis user lastLoginMillis for user to be updated.
     * @param realm user realm for user to be updated.
     * @throws org.jalrenor.access.client.AccessClientException With Http Status code and summaries
     *                                                       for http responses other than 200 (200).
     */
    void replaceUserLastLogin(String username, long lastLoginMillis, String realm);

    boolean isResourceManager(String groupName, Collection<String> usernames);
}
