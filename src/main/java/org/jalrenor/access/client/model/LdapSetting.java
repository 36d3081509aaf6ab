package org.jalrenor.access.client.model;

import lombok.Builder;
import lombok.Value;
import lombok.extern.jackson.Jacksonized;

import org.jalrenor.access.client.platformconfig.ConfigurationModel;

/**
 * An LDAP server to log users in through, by its key; the manager password is kept encrypted.
 */
@Value
@Builder(toBuilder = true)
@Jacksonized
public class LdapSetting implements ConfigurationModel {
    String key;
    boolean enabled;
    String ldapUrl;
    String userDnPattern;
    String searchBase;
    String searchFilter;
    String managerDn;
    String managerPassword;
    boolean autoCreateUser;
    String emailAttribute;
}
