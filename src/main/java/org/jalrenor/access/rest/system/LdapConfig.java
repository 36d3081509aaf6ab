package org.jalrenor.access.rest.system;

import lombok.Data;

/**
 * The LDAP part of the server configuration.
 */
@Data
public class LdapConfig {
    private boolean enabled;
    private String url;
    private String searchBase;
}
