/*
 * Account states: registerUser creates INVITED users and register creates ENABLED ones.
 */
package org.jalrenor.access.model;

public enum UserStatus {
    ENABLED,
    DISABLED,
    INVITED
}
