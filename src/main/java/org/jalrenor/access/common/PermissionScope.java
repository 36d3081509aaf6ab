package org.jalrenor.access.common;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import lombok.Value;

import org.jalrenor.access.token.JwtAccessToken;

/**
 * One token scope, read as: {@code admin}, {@code user}, {@code groups:<name>[,<name>...]},
 * {@code roles:<projectKey>:<role>[,<role>...]}, or any other text, kept as it is.
 */
@Value
public class PermissionScope {

    public enum Type {
        ADMIN,
        USER,
        GROUPS,
        ROLES,
        OTHER
    }

    private static final String GROUPS_PREFIX = "groups:";
    private static final String ROLES_PREFIX = "roles:";

    Type type;
    String scope;
    /**
     * The project of a roles scope; null for the other types.
     */
    String projectKey;
    /**
     * The group names of a groups scope or the role names of a roles scope; empty for the others.
     */
    List<String> names;

    public static PermissionScope parse(String scope) {
        JwtAccessToken.requireValidScopeFormat(Collections.singletonList(scope));
        if (scope.equals("admin")) {
            return new PermissionScope(Type.ADMIN, scope, null, List.of());
        }
        if (scope.equals("user")) {
            return new PermissionScope(Type.USER, scope, null, List.of());
        }
        if (scope.startsWith(GROUPS_PREFIX) && scope.length() > GROUPS_PREFIX.length()) {
            return new PermissionScope(Type.GROUPS, scope, null, names(scope.substring(GROUPS_PREFIX.length())));
        }
        int roles = scope.indexOf(':', ROLES_PREFIX.length());
        if (scope.startsWith(ROLES_PREFIX) && roles > ROLES_PREFIX.length() && roles < scope.length() - 1) {
            return new PermissionScope(Type.ROLES, scope, scope.substring(ROLES_PREFIX.length(), roles),
                    names(scope.substring(roles + 1)));
        }
        return new PermissionScope(Type.OTHER, scope, null, List.of());
    }

    private static List<String> names(String list) {
        return Arrays.stream(list.split(",")).filter(name -> !name.isEmpty()).toList();
    }

    @Override
    public String toString() {
        return scope;
    }
}
