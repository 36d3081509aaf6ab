/*
 * Classifies a role's origin; RoleEntity uses it as its type field.
 */
package org.jalrenor.access.client.project;

public enum RoleType {
    ADMIN,
    PREDEFINED,
    CUSTOM,
    CUSTOM_GLOBAL
}
