package org.jalrenor.access.model;

/**
 * Where a user's identity comes from.
 */
public enum Realm {
    INTERNAL,
    LDAP,
    CROWD,
    SAML,
    OAUTH,
    HTTP_SSO
}
