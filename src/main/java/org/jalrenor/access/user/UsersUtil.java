package org.jalrenor.access.user;

public final class UsersUtil {
    private UsersUtil() {
    }

    /**
     * Properties that a user or its groups carry by being what they are.
     */
    public enum BuiltInUserProperty {
        ADMIN
    }
}
