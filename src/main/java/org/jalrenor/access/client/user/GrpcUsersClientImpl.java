package org.jalrenor.access.client.user;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

import org.jalrenor.access.client.AccessClientImpl;
import org.jalrenor.access.client.SubClient;
import org.jalrenor.access.model.UserStatus;
import org.jalrenor.access.rest.user.User;
import org.jalrenor.access.rest.user.UserRequest;
import org.jalrenor.common.JsonUtils;

/**
 * Custom data and searches on the users; single-use custom data keys are marked in the user's
 * {@code singleUseCustomData}. A search pattern is a regular expression found in the username.
 */
public class GrpcUsersClientImpl extends SubClient<GrpcUsersClient> implements GrpcUsersClient {
    private static final String DATA = "customData";
    private static final String SINGLE_USE = "singleUseCustomData";

    private final UsersClientImpl users;

    public GrpcUsersClientImpl(AccessClientImpl client) {
        super(client);
        this.users = new UsersClientImpl(client);
    }

    @Override
    protected GrpcUsersClient withClient(AccessClientImpl client) {
        return new GrpcUsersClientImpl(client);
    }

    @Override
    public String getCustomData(String username, String key) {
        ObjectNode doc = client.store().find(UsersClientImpl.USERS, username, ObjectNode.class)
                .orElseGet(JsonUtils.getInstance().getMapper()::createObjectNode);
        JsonNode value = doc.path(DATA).get(key);
        ObjectNode answer = JsonUtils.getInstance().getMapper().createObjectNode();
        if (value != null) {
            answer.set(key, value);
            if (doc.path(SINGLE_USE).has(key)) {
                deleteCustomData(username, key);
            }
        }
        return answer.toString();
    }

    @Override
    public void upsertCustomData(String username, String key, String value, boolean singleUse,
            boolean overrideIfKeyExists) {
        users.patch(username, doc -> {
            ObjectNode data = doc.withObjectProperty(DATA);
            if (overrideIfKeyExists || !data.has(key)) {
                data.put(key, value);
                if (singleUse) {
                    doc.withObjectProperty(SINGLE_USE).put(key, true);
                } else {
                    doc.withObjectProperty(SINGLE_USE).remove(key);
                }
            }
        });
    }

    @Override
    public void deleteCustomData(String username, String key) {
        users.patch(username, doc -> {
            doc.withObjectProperty(DATA).remove(key);
            doc.withObjectProperty(SINGLE_USE).remove(key);
        });
    }

    @Override
    public SearchUserResult searchUsersByPattern(String pattern, boolean includeAdmins, String cursor, long pageSize,
            boolean insensitive) {
        Pattern regex = Pattern.compile(pattern, insensitive ? Pattern.CASE_INSENSITIVE : 0);
        List<UserSummary> found = users.findUsers(new FindUsersRequest().expand(UserRequest.Expand.GROUPS)).getUsers()
                .stream().filter(u -> (includeAdmins || !u.isAdmin()) && regex.matcher(u.getUsername()).find()
                        && (cursor == null || u.getUsername().compareTo(cursor) > 0))
                .sorted(Comparator.comparing(User::getUsername)).limit(pageSize + 1)
                .map(u -> UserSummary.builder().username(u.getUsername()).isAdmin(u.isAdmin()).email(u.getEmail())
                        .groups(u.getGroups()).lastLoginMillis(u.getLastLoginMillis()).status(u.getStatus())
                        .realm(u.getRealm() == null ? null : u.getRealm().name()).build()).toList();
        boolean more = found.size() > pageSize;
        List<UserSummary> page = more ? found.subList(0, (int) pageSize) : found;
        return SearchUserResult.builder().users(page).cursor(more ? page.get(page.size() - 1).username() : null).build();
    }

    @Override
    public List<String> getAdminUsers() {
        return users.findUsers().getUsers().stream().filter(User::isAdmin).map(User::getUsername).toList();
    }

    @Deprecated(forRemoval = true)
    @Override
    public void inviteUser(String username) {
        registerUser(username, false, null);
    }

    @Override
    public void registerUser(String username, boolean admin, String email) {
        if (users.findUserByUsername(username).isEmpty()) {
            users.createUser(UserRequest.builder().username(username).admin(admin).email(email)
                    .status(UserStatus.INVITED).build());
        }
    }
}
