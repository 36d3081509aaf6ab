/*
 * Stores each login provider's settings as a platform configuration named auth.<kind>. Single
 * settings (crowd, proxy, httpSso, saml, oauthGeneral) are one JSON object. Keyed settings (ldap,
 * ldapGroups, oauth) are one object mapping each key to its setting, changed by reading, editing
 * and writing back the whole object. Secret fields are encrypted on the way in and decrypted on
 * the way out, and some getters fall back to the general configuration, unencrypted, when no auth
 * config exists.
 */
package org.jalrenor.access.client.auth.ldap;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Stream;

import org.jalrenor.access.client.AccessClientImpl;
import org.jalrenor.access.client.SubClient;
import org.jalrenor.access.client.model.CrowdSetting;
import org.jalrenor.access.client.model.HttpSsoSetting;
import org.jalrenor.access.client.model.LdapGroupSetting;
import org.jalrenor.access.client.model.LdapSetting;
import org.jalrenor.access.client.model.OAuthGeneralSettings;
import org.jalrenor.access.client.model.OAuthSetting;
import org.jalrenor.access.client.model.ProxySetting;
import org.jalrenor.access.client.model.SamlEncryptedAssertion;
import org.jalrenor.access.client.model.SamlSetting;
import org.jalrenor.access.client.platformconfig.GrpcPlatformConfigClientImpl;
import org.jalrenor.access.rest.system.LdapConfig;
import org.jalrenor.common.JsonUtils;
import org.jalrenor.security.crypto.EncryptionWrapper;

/**
 * Login-provider settings as platform configurations {@code auth.<kind>}, secrets encrypted.
 */
public class AuthSettingsClientImpl extends SubClient<AuthSettingsClient> implements AuthSettingsClient {
    private static final JsonUtils JSON = JsonUtils.getInstance();

    private final GrpcPlatformConfigClientImpl configs;
    private final EncryptionWrapper wrapper;

    public AuthSettingsClientImpl(AccessClientImpl client, EncryptionWrapper encryptionWrapper) {
        super(client, c -> new AuthSettingsClientImpl(c, encryptionWrapper));
        // All reads, writes and update subscriptions go through the client's cached platform
        // configs.
        configs = (GrpcPlatformConfigClientImpl) client.cachedGrpcPlatformConfigs();
        wrapper = encryptionWrapper;
    }

    private ObjectNode seal(Object setting, boolean encrypt) {
        ObjectNode node = JSON.getMapper().valueToTree(setting);
        // Only these four top-level fields are touched, and null or missing ones are skipped; e.g.
        // {password: "p", host: "h"} keeps host and replaces password with the wrapper's output.
        // Nested fields are left as they are.
        Stream.of("password", "managerPassword", "secret", "privateKey").filter(node::hasNonNull).forEach(field -> {
            String text = node.get(field).asText();
            node.put(field, encrypt ? wrapper.encrypt(text) : wrapper.decrypt(text));
        });
        return node;
    }

    private <T> T open(JsonNode node, Class<T> type) {
        // Decryption runs on the tree before conversion, so the target type sees plain text.
        return JSON.convert(seal(node, false), type);
    }

    private Optional<JsonNode> node(String kind) {
        // An absent config gives empty; present text is parsed as JSON.
        return configs.read("auth." + kind).map(json -> JSON.readValue(json, JsonNode.class));
    }

    private void upsert(String kind, Object setting) {
        // The whole sealed setting replaces the stored config.
        configs.setConfig("auth." + kind, seal(setting, true), true);
    }

    private <T> Optional<T> get(String kind, Class<T> type, boolean fallback) {
        // A stored config wins. Only when it is absent and fallback is asked is the kind's field
        // of the general configuration JSON used, converted without decryption; a missing field
        // gives empty.
        return node(kind).map(node -> open(node, type)).or(() -> fallback
                ? Optional.ofNullable(JSON.readValue(client.config().getConfiguration(), JsonNode.class).get(kind))
                        .map(node -> JSON.convert(node, type)) : Optional.empty());
    }

    private void edit(String kind, Consumer<ObjectNode> change) {
        // With nothing stored, editing starts from an empty object; a stored value must be a JSON
        // object for the cast.
        ObjectNode all = (ObjectNode) node(kind).orElseGet(JSON.getMapper()::createObjectNode);
        change.accept(all);
        configs.setConfig("auth." + kind, all, true);
    }

    private <T> void upsertAll(String kind, Collection<T> settings, Function<T, String> keyOf) {
        // All keys are checked before anything is written, so one keyless setting rejects the
        // whole batch.
        if (settings.stream().anyMatch(setting -> keyOf.apply(setting) == null)) {
            throw new IllegalArgumentException("A " + kind + " setting needs its key");
        }
        // Each setting replaces any entry of its key and the others stay; with two settings of one
        // key in a batch, the last wins.
        edit(kind, all -> settings.forEach(setting -> all.set(keyOf.apply(setting), seal(setting, true))));
    }

    private <T> List<T> all(String kind, Class<T> type) {
        // Settings come in the object's field order; with nothing stored the list is empty.
        return node(kind).stream().flatMap(all -> all.properties().stream()).map(entry -> open(entry.getValue(), type)).toList();
    }

    private <T> Optional<T> one(String kind, String key, Class<T> type) {
        // A missing key gives empty.
        return node(kind).map(all -> all.get(key)).map(node -> open(node, type));
    }

    private void subscribe(String kind, Runnable r) {
        // The task is tied to that one config name, so a subscription to one kind does not see
        // changes of another.
        configs.addOnUpdateTask("auth." + kind, r);
    }

    @Override
    public void upsertLdapSetting(LdapSetting setting) {
        upsertLdapSetting(List.of(setting));
    }

    @Override
    public void upsertLdapSetting(Collection<LdapSetting> settings) {
        // LDAP settings are keyed by getKey, LDAP group settings by getName.
        upsertAll("ldap", settings, LdapSetting::getKey);
    }

    @Override
    public Optional<LdapSetting> getLdapSetting(String key) {
        return one("ldap", key, LdapSetting.class);
    }

    @Override
    public List<LdapSetting> getAllLdapSettings() {
        return all("ldap", LdapSetting.class);
    }

    @Override
    public void deleteLdapSetting(String key) {
        // Removing an unknown key still writes the config back, creating an empty object when none
        // was stored.
        edit("ldap", all -> all.remove(key));
    }

    @Override
    public void subscribeToLdapChanges(Runnable r) {
        subscribe("ldap", r);
    }

    @Override
    public void upsertLdapGroupSetting(LdapGroupSetting setting) {
        upsertLdapGroupSettings(List.of(setting));
    }

    @Override
    public void upsertLdapGroupSettings(Collection<LdapGroupSetting> settings) {
        upsertAll("ldapGroups", settings, LdapGroupSetting::getName);
    }

    @Override
    public Optional<LdapGroupSetting> getLdapGroupSetting(String key) {
        return one("ldapGroups", key, LdapGroupSetting.class);
    }

    @Override
    public List<LdapGroupSetting> getAllLdapGroupSettings() {
        return all("ldapGroups", LdapGroupSetting.class);
    }

    @Override
    public void deleteLdapGroupSetting(String key) {
        edit("ldapGroups", all -> all.remove(key));
    }

    @Override
    public void subscribeToLdapGroupChanges(Runnable r) {
        subscribe("ldapGroups", r);
    }

    @Override
    public void updateLdapConfig(LdapConfig ldapConfig) {
        // The LDAP config lives in the general configuration model, not under auth.ldap.
        client.config().updateConfigurationModel(Map.of("ldap", ldapConfig));
    }

    @Override
    public LdapConfig getLdapConfig() {
        return client.config().getLdapConfig();
    }

    @Override
    public void upsertCrowdSetting(CrowdSetting setting) {
        upsert("crowd", setting);
    }

    @Override
    public Optional<CrowdSetting> getCrowdSetting() {
        // The no-argument getters fall back to the general configuration.
        return getCrowdSetting(true);
    }

    @Override
    public Optional<CrowdSetting> getCrowdSetting(boolean fallback) {
        return get("crowd", CrowdSetting.class, fallback);
    }

    @Override
    public void subscribeToCrowdChanges(Runnable r) {
        subscribe("crowd", r);
    }

    @Override
    public void upsertProxySetting(ProxySetting setting) {
        upsert("proxy", setting);
    }

    @Override
    public void upsertHttpSsoSetting(HttpSsoSetting setting) {
        upsert("httpSso", setting);
    }

    @Override
    public Optional<HttpSsoSetting> getHttpSsoSetting() {
        // When the builder says to ignore HTTP SSO, no setting is returned, so GrpcAuthClientImpl
        // reports HTTP SSO as not enabled.
        return client.getBuilder().httpSsoConfigIgnored() ? Optional.empty() : get("httpSso", HttpSsoSetting.class, true);
    }

    @Override
    public void subscribeToHttpSsoChanges(Runnable r) {
        subscribe("httpSso", r);
    }

    @Override
    public void upsertSamlSetting(SamlSetting setting) {
        upsert("saml", setting);
    }

    @Override
    public Optional<SamlSetting> getSamlSetting() {
        return getSamlSetting(true);
    }

    @Override
    public Optional<SamlSetting> getSamlSetting(boolean fallback) {
        return get("saml", SamlSetting.class, fallback);
    }

    @Override
    public void subscribeToSamlChanges(Runnable r) {
        subscribe("saml", r);
    }

    @Override
    public boolean isAnyExternalProviderEnabled() {
        // Stops at the first enabled provider; the crowd, httpSso and saml checks use fallback, so
        // settings found only in the general configuration count too.
        return getAllLdapSettings().stream().anyMatch(LdapSetting::isEnabled)
                || getCrowdSetting().filter(CrowdSetting::isEnable).isPresent()
                || getHttpSsoSetting().filter(HttpSsoSetting::isHttpSsoProxied).isPresent()
                || getSamlSetting().filter(SamlSetting::isEnableIntegration).isPresent()
                || getAllOAuthSettings().stream().anyMatch(OAuthSetting::isEnabled);
    }

    @Override
    public void upsertSamlEncryptedAssertion(SamlEncryptedAssertion assertion) {
        // Stored as its own single setting under auth.samlEncryptedAssertion, with no getter or
        // subscription here.
        upsert("samlEncryptedAssertion", assertion);
    }

    @Override
    public List<OAuthSetting> getAllOAuthSettings() {
        return all("oauth", OAuthSetting.class);
    }

    @Override
    public Optional<OAuthSetting> getOAuthSetting(String key) {
        return one("oauth", key, OAuthSetting.class);
    }

    @Override
    public void upsertOAuthSettings(OAuthSetting setting) {
        upsertOAuthSettings(List.of(setting));
    }

    @Override
    public void upsertOAuthSettings(Collection<OAuthSetting> settings) {
        upsertAll("oauth", settings, OAuthSetting::getKey);
    }

    @Override
    public Optional<OAuthGeneralSettings> getOAuthGeneralSettings() {
        return get("oauthGeneral", OAuthGeneralSettings.class, true);
    }

    @Override
    public void upsertOAuthGeneralSettings(OAuthGeneralSettings settings) {
        upsert("oauthGeneral", settings);
    }

    @Override
    public void subscribeToOAuthChanges(Runnable r) {
        // One task is tied to both OAuth configs, so it runs on a change of either.
        subscribe("oauth", r);
        subscribe("oauthGeneral", r);
    }

    @Override
    public void deleteOAuthSettings(String key) {
        edit("oauth", all -> all.remove(key));
    }
}
