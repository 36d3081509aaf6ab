package org.jalrenor.access.client.user;

import java.util.List;

import org.jalrenor.access.client.AccessClientBase;

/**
 * gRPC Users Client for Access.
 *
 */
public interface GrpcUsersClient extends AccessClientBase<GrpcUsersClient> {
    /**
     * gRPC call
     *
     * @return Returns a json string of CustomData (key-value pairs).
     */
    String getCustomData(String username, String key);

    /**
     * gRPC call
     * @param username      Username of the target user.
     * @param key           This the key of the 'custom data' key-value mapping that should be updated.
     * @param value         This is the value of the 'custom data' key-value mapping that should be updated.
     * @param singleUse     Whether the user should be deleted after first use.
     * @param overrideIfKeyExists Whether the tool should override any mapping with the same key.
     * @throws AccessClientException in cases of:
     *                               <ul>
     *                                   <li>Fail to map values</li>
     *                                   <li>Missing authentication (basic auth or token) credentials for non-admin gRPC user</li>
     *                                   <li>Incorrect authentication credentials from access to authenticate the non-admin</li>
     *                                   <li>Missing authentication credentials for admin gRPC user</li>
     *                                   <li>Admin gRPC user does not have enough permission to use these endpoints (update users custom data)</li>
     *                               </ul>
     */
    void upsertCustomData(String username, String key, String value, boolean singleUse, boolean overrideIfKeyExists);

    /**
     * gRPC call
     *
     * @param username     Username of the target user.
     * @param key          This is the key of the 'custom data' key-value mapping that should be deleted.
     * @throws AccessClientException in cases of:
     *                               <ul>
     *                                   <li>Fail to map values</li>
     *                                   <li>Missing authentication (basic auth or token) credentials for non-admin gRPC user</li>
     *                                   <li>Incorrect authentication credentials from access to authenticate the non-admin</li>
     *                                   <li>Missing authentication credentials for admin gRPC user</li>
     *                                   <li>Admin gRPC user does not have enough permission to use these endpoints (update users custom data)</li>
     *                               </ul>
     */
    void deleteCustomData(String username, String key);

    /**
     * gRPC call
     *
     * @return wrapping object which contains all the `usernames` that matched the `pattern`
     * and the cursor which used to navigate to the next page of results.
     */
    SearchUserResult searchUsersByPattern(String pattern, boolean includeAdmins, String cursor, long pageSize, boolean insensitive);

    /**
     * gRPC call
     *
     * @return the list of all admin users
     */
    List<String> getAdminUsers();

    /**
     * gRPC call
     * Send invitation to non-existing or deleted user
     * @param username the username of the target user
     *
     * @throws org.jalrenor.access.client.AccessClientException in cases of:
     *                               <ul>
     *                                   <li> caller is not admin</li>
     *                                   <li> Invalid topology endpoint </li>
     *                                   <li> Http Client Exception </li>
     *                               </ul>
     */
    @Deprecated(forRemoval = true)
    void inviteUser(String username);

    /**
     * gRPC call
     * creates a invited user or update a deleted user
     * @param username the username of the target user
     * @param email email of the target user
     * @param admin whether the target user is admin
     *
     * @throws org.jalrenor.access.client.AccessClientException in cases of:
     *                               <ul>
     *                                   <li> caller is not admin</li>
     *                                   <li> Invalid topology endpoint </li>
     *                                   <li> Http Client Exception </li>
     *                               </ul>
     */
    void registerUser(String username, boolean admin, String email);
}
