package org.jalrenor.access.client.model;

import lombok.Builder;
import lombok.Value;
import lombok.extern.jackson.Jacksonized;

import org.jalrenor.access.client.platformconfig.ConfigurationModel;

/**
 * Where the groups of an LDAP server are found, by its key (the setting's name).
 */
@Value
@Builder(toBuilder = true)
@Jacksonized
public class LdapGroupSetting implements ConfigurationModel {
    String name;
    boolean enabled;
    String ldapSettingKey;
    String groupBaseDn;
    String groupNameAttribute;
    String groupMemberAttribute;
    String filter;
}
