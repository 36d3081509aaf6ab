/*
 * Immutable authentication settings holding only an LDAP configuration, with Lombok-generated
 * accessors.
 */
package org.jalrenor.access.client.model;

import lombok.Value;

import org.jalrenor.access.rest.system.LdapConfig;

@Value
public class AuthenticationConfig {
    LdapConfig ldap;
}
