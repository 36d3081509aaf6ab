/*
 * Client interface for reading and updating server configuration. One method applies a partial
 * update from a string-keyed map, and one returns the whole configuration as a String. The rest
 * return typed models for shared and mTLS settings, user lock, LDAP, anonymous access, realms,
 * basic authentication, password encryption and policy, and OAuth. Cache prefetch is returned as a
 * bare boolean.
 */
package org.jalrenor.access.client.config;

import java.util.Map;

import org.jalrenor.access.client.AccessClientBase;
import org.jalrenor.access.model.Realm;
import org.jalrenor.access.rest.system.AnonymousConfig;
import org.jalrenor.access.rest.system.BasicAuthenticationEnabledConfig;
import org.jalrenor.access.rest.system.EnabledRealmsConfig;
import org.jalrenor.access.rest.system.LdapConfig;
import org.jalrenor.access.rest.system.MTlsConfigurationModel;
import org.jalrenor.access.rest.system.OauthConfig;
import org.jalrenor.access.rest.system.PasswordEncryptionPolicyConfig;
import org.jalrenor.access.rest.system.PasswordPolicyConfig;
import org.jalrenor.access.rest.system.PasswordPolicyEnabledConfig;
import org.jalrenor.access.rest.system.SharedConfigurationModel;
import org.jalrenor.access.rest.system.UserLockPolicyConfig;

public interface ConfigClient extends AccessClientBase<ConfigClient> {

    /**
     * Update only what is provided in the given config.
     */
    void updateConfigurationModel(Map<String, Object> serverConfig);

    /**
     * Get server configuration.
     */
    String getConfiguration();

    /**
     * Get shared configuration
     *
     * @return configuration
     */
    SharedConfigurationModel getSharedConfiguration();

    /**
     * Get client mTLS configuration
     *
     * @return configuration
     */
    MTlsConfigurationModel getMTlsConfiguration();

    UserLockPolicyConfig getUserLockPolicy();

    /**
     * The same LdapConfig type is also returned by AuthSettingsClient.getLdapConfig.
     */
    LdapConfig getLdapConfig();

    AnonymousConfig getAnonymousAccessEnabled();

    EnabledRealmsConfig getEnabledRealms();

    /**
     * Answers for one realm as a boolean, whereas getEnabledRealms returns the whole
     * enabled-realms model.
     */
    boolean isRealmEnabled(Realm realm);

    BasicAuthenticationEnabledConfig getBasicAuthenticationEnabled();

    PasswordEncryptionPolicyConfig getPasswordEncryptionPolicy();

    PasswordPolicyConfig getPasswordPolicy();

    /**
     * The policy content and its enabled flag come from two separate calls and two separate
     * models.
     */
    PasswordPolicyEnabledConfig getPasswordPolicyEnabled();

    OauthConfig getOauthConfig();

    /**
     * Returns a plain boolean instead of a config model, unlike the other getters here.
     */
    boolean getCachePrefetchDisabled();
}
