package org.jalrenor.access.client;

import jakarta.annotation.Nonnull;

/**
 * The authentication that is used when making calls to Access
 */
public abstract class AccessAuth {
    /**
     * Double dispatch: each concrete auth calls the matching caseOf, so a new AccessAuth subclass
     * needs a new AccessAuthSwitch case.
     */
    public abstract <T> T accept(@Nonnull AccessAuthSwitch<T> authSwitch);
}
