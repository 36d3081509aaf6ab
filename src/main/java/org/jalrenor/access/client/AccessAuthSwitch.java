/*
 * Visitor over AccessAuth kinds; AccessAuthToken.accept dispatches here to caseOf.
 */
package org.jalrenor.access.client;

public interface AccessAuthSwitch<T> {
    T caseOf(AccessAuthToken authToken);
}
