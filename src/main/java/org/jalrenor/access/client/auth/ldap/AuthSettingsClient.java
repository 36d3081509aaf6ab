package org.jalrenor.access.client.auth.ldap;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

import org.jalrenor.access.client.AccessClientBase;
import org.jalrenor.access.client.model.CrowdSetting;
import org.jalrenor.access.client.model.HttpSsoSetting;
import org.jalrenor.access.client.model.LdapGroupSetting;
import org.jalrenor.access.client.model.LdapSetting;
import org.jalrenor.access.client.model.OAuthGeneralSettings;
import org.jalrenor.access.client.model.OAuthSetting;
import org.jalrenor.access.client.model.ProxySetting;
import org.jalrenor.access.client.model.SamlEncryptedAssertion;
import org.jalrenor.access.client.model.SamlSetting;
import org.jalrenor.access.rest.system.LdapConfig;

/**
 * Stores and reads external login provider settings for LDAP, Crowd, HTTP SSO, SAML and OAuth, and
 * notifies subscribers of changes.
 */
public interface AuthSettingsClient extends AccessClientBase<AuthSettingsClient> {

    /**
     * This method <b>updates/adds</b> new LDAP configuration
     * information to the current configuration.
     *
     * @param ldapSetting {@link LdapSetting}
     * @throws IllegalArgumentException if parameters are invalid
     */
    void upsertLdapSetting(LdapSetting ldapSetting);

    /**
     * This method <b>updates/adds</b> new LDAP configuration
     * information to the current configurations.
     *
     * @param ldapSettings collection of {@link LdapSetting}
     * @throws IllegalArgumentException if parameters are invalid
     */
    void upsertLdapSetting(Collection<LdapSetting> ldapSettings);

    /**
     * This method returns LDAP configuration, which identified as a given key
     *
     * @return {@link LdapSetting}
     */
    Optional<LdapSetting> getLdapSetting(String key);

    /**
     * This method returns LDAP configuration settings
     *
     * @return collection of {@link LdapSetting}
     */
    List<LdapSetting> getAllLdapSettings();

    /**
     * Removes the LDAP setting stored under the same key that getLdapSetting looks up.
     */
    void deleteLdapSetting(String key);

    /**
     * Subscribe listener to LDAP metadata changes
     *
     * @param listener Listener to be notified after metadata changes
     */
    void subscribeToLdapChanges(Runnable listener);

    /**
     * This method <b>updates/adds</b> new LDAP group setting
     * information to the current configuration.
     *
     * @param ldapGroupSetting {@link LdapGroupSetting}
     * @throws IllegalArgumentException if parameters are invalid
     */
    void upsertLdapGroupSetting(LdapGroupSetting ldapGroupSetting);

    /**
     * This method <b>updates/adds</b> new LDAP configuration
     * information to the current configurations.
     *
     * @param ldapGroupSettings collection of {@link LdapGroupSetting}
     * @throws IllegalArgumentException if parameters are invalid
     */
    void upsertLdapGroupSettings(Collection<LdapGroupSetting> ldapGroupSettings);

    /**
     * This method returns LDAP configuration, which identified as a given key
     *
     * @return {@link LdapGroupSetting}
     */
    Optional<LdapGroupSetting> getLdapGroupSetting(String key);

    /**
     * This method returns LDAP group configuration
     *
     * @return collection of {@link LdapGroupSetting}
     */
    List<LdapGroupSetting> getAllLdapGroupSettings();

    /**
     * Removes the LDAP group setting stored under the same key that getLdapGroupSetting looks up.
     */
    void deleteLdapGroupSetting(String key);

    /**
     * Subscribe listener to LDAP group setting changes
     *
     * @param listener Listener to be notified after metadata changes
     */
    void subscribeToLdapGroupChanges(Runnable listener);

    /**
     * LdapConfig is a separate model from the keyed LdapSetting entries; ConfigClient also reads
     * it.
     */
    void updateLdapConfig(LdapConfig ldapConfig);

    LdapConfig getLdapConfig();

    void upsertCrowdSetting(CrowdSetting crowdSetting);

    /**
     * Returns an empty Optional rather than null when no Crowd setting is available.
     */
    Optional<CrowdSetting> getCrowdSetting();

    /**
     * Same lookup, with the fallbackFileConfigs flag passed explicitly instead of left to the
     * implementation.
     */
    Optional<CrowdSetting> getCrowdSetting(boolean fallbackFileConfigs);
    /**
     * The listener is a plain Runnable and receives no details, so reread the setting inside it.
     */
    void subscribeToCrowdChanges(Runnable listener);

    /**
     * Proxy setting related methods
     */
    void upsertProxySetting(ProxySetting proxySetting);

    /**
     * HTTP SSO Setting related methods
     */
    void upsertHttpSsoSetting(HttpSsoSetting httpSsoSetting);

    /**
     * Returns an empty Optional rather than null when no HTTP SSO setting is available.
     */
    Optional<HttpSsoSetting> getHttpSsoSetting();

    /**
     * The Runnable gets no change details; call getHttpSsoSetting inside it for current values.
     */
    void subscribeToHttpSsoChanges(Runnable r);

    /**
     * SAML Setting related methods
     */
    void upsertSamlSetting(SamlSetting samlSetting);

    Optional<SamlSetting> getSamlSetting();

    /**
     * Same lookup, with the fallbackFileConfigs flag passed explicitly.
     */
    Optional<SamlSetting> getSamlSetting(boolean fallbackFileConfigs);

    /**
     * The Runnable gets no change details; call getSamlSetting inside it for current values.
     */
    void subscribeToSamlChanges(Runnable r);

    /**
     * Various auth setting related methods
     */
    boolean isAnyExternalProviderEnabled();

    void upsertSamlEncryptedAssertion(SamlEncryptedAssertion samlEncryptedAssertion);

    /**
     * OAuth Setting related methods
     */
    List<OAuthSetting> getAllOAuthSettings();

    /**
     * Returns an empty Optional when no OAuth setting has this key.
     */
    Optional<OAuthSetting> getOAuthSetting(String key);

    /**
     * Named in the plural yet takes one setting; the overload below takes a collection.
     */
    void upsertOAuthSettings(OAuthSetting oAuthSetting);

    void upsertOAuthSettings(Collection<OAuthSetting> oAuthSettings);

    Optional<OAuthGeneralSettings> getOAuthGeneralSettings();

    void upsertOAuthGeneralSettings(OAuthGeneralSettings oAuthGeneralSettings);

    /**
     * The Runnable gets no change details; reread OAuth settings inside it.
     */
    void subscribeToOAuthChanges(Runnable listener);

    /**
     * Removes the OAuth setting stored under the key that getOAuthSetting looks up.
     */
    void deleteOAuthSettings(String key);

}
