/*
 * Serves user operations over the user documents: it reads and edits per-user custom data, pages
 * through users by regex, lists admins and registers invited users. Every write goes through the
 * users field's patch, which loads the document, applies the change and puts it back. Custom data
 * reads go to the store directly.
 */
package org.jalrenor.access.client.user;

import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

import org.jalrenor.access.client.AccessClientImpl;
import org.jalrenor.access.client.SubClient;
import org.jalrenor.access.model.UserStatus;
import org.jalrenor.access.rest.user.User;
import org.jalrenor.access.rest.user.UserRequest;

/**
 * A search pattern is a regular expression found in the username.
 */
public class GrpcUsersClientImpl extends SubClient<GrpcUsersClient> implements GrpcUsersClient {
    /**
     * Field initializers run after super(), so client is already set here.
     */
    private final UsersClientImpl users = new UsersClientImpl(client);

    public GrpcUsersClientImpl(AccessClientImpl client) {
        super(client, GrpcUsersClientImpl::new);
    }

    @Override
    public String getCustomData(String username, String key) {
        // A missing user reads as an empty document, so the answer is then {}.
        var doc = client.store().find(UsersClientImpl.USERS, username, ObjectNode.class)
                .orElseGet(JsonNodeFactory.instance::objectNode);
        var answer = JsonNodeFactory.instance.objectNode();
        if (doc.path("customData").has(key)) {
            answer.set(key, doc.path("customData").get(key));
            // A key flagged single-use is removed right after it is read, so a second read gives
            // {}.
            if (doc.path("singleUseCustomData").path(key).asBoolean()) {
                deleteCustomData(username, key);
            }
        }
        // A JSON object holding only this key, e.g. {"color":"red"}, or {} when the key is absent.
        return answer.toString();
    }

    @Override
    public void upsertCustomData(String username, String key, String value, boolean singleUse,
            boolean overrideIfKeyExists) {
        users.patch(username, doc -> {
            // With overrideIfKeyExists false, an existing key keeps both its value and its
            // single-use flag.
            if (overrideIfKeyExists || !doc.path("customData").has(key)) {
                // withObjectProperty creates the object when the document lacks it.
                doc.withObjectProperty("customData").put(key, value);
                doc.withObjectProperty("singleUseCustomData").put(key, singleUse);
            }
        });
    }

    @Override
    public void deleteCustomData(String username, String key) {
        users.patch(username, doc -> {
            doc.withObjectProperty("customData").remove(key);
            doc.withObjectProperty("singleUseCustomData").remove(key);
        });
    }

    @Override
    public SearchUserResult searchUsersByPattern(String pattern, boolean includeAdmins, String cursor, long pageSize,
            boolean insensitive) {
        // The pattern only has to occur somewhere in the username; an invalid pattern throws
        // PatternSyntaxException.
        var regex = Pattern.compile(pattern, insensitive ? Pattern.CASE_INSENSITIVE : 0);
        // The cursor is the last username of the previous page, and only names that sort strictly
        // after it pass; groups are kept for the summaries.
        var found = users.find(u -> (includeAdmins || !u.isAdmin()) && regex.matcher(u.getUsername()).find()
                && (cursor == null || u.getUsername().compareTo(cursor) > 0), true).getUsers().stream()
                .sorted(Comparator.comparing(User::getUsername)).limit(pageSize + 1)
                .map(u -> new UserSummary(u.getUsername(), u.isAdmin(), u.getEmail(), u.getGroups(),
                        u.getLastLoginMillis(), null, u.getRealm() == null ? null : u.getRealm().name(), u.getStatus()))
                .toList();
        // One extra user was kept to tell whether another page follows: pageSize 2 with a, b, c
        // gives page a, b and cursor b; with only a, b the cursor is null.
        var page = found.subList(0, (int) Math.min(pageSize, found.size()));
        return SearchUserResult.builder().users(page)
                .cursor(found.size() > pageSize ? page.get(page.size() - 1).username() : null).build();
    }

    @Override
    public List<String> getAdminUsers() {
        return users.find(User::isAdmin, false).getUsers().stream().map(User::getUsername).toList();
    }

    @Deprecated(forRemoval = true)
    @Override
    public void inviteUser(String username) {
        registerUser(username, false, null);
    }

    @Override
    public void registerUser(String username, boolean admin, String email) {
        // An existing user is left as it is; only a new name is created, with status INVITED.
        if (users.findUserByUsername(username).isEmpty()) {
            users.createUser(UserRequest.builder().username(username).admin(admin).email(email)
                    .status(UserStatus.INVITED).build());
        }
    }
}
