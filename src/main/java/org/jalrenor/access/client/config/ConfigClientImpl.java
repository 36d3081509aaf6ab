/*
 * Keeps the whole server configuration as one JSON document under key "server" of the "config"
 * collection in the client's store. Each getter fetches that document again and converts one
 * top-level key into its typed model. Updates read the document, deep-merge a map into it and
 * write the whole document back. Nothing is cached here, so every call goes to the store.
 */
package org.jalrenor.access.client.config;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Map;

import org.jalrenor.access.client.AccessClientImpl;
import org.jalrenor.access.client.SubClient;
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
import org.jalrenor.common.JsonUtils;

/**
 * The server configuration: one document, its parts by key.
 */
public class ConfigClientImpl extends SubClient<ConfigClient> implements ConfigClient {
    private static final JsonUtils JSON = JsonUtils.getInstance();

    public ConfigClientImpl(AccessClientImpl client) {
        super(client, ConfigClientImpl::new);
    }

    /**
     * When nothing is stored yet, this returns a fresh empty node, so the getters and merge never
     * see null. That empty node is only written once an update puts it.
     */
    private ObjectNode document() {
        return client.store().find("config", "server", ObjectNode.class).orElseGet(JSON.getMapper()::createObjectNode);
    }

    /**
     * A missing key is converted from an empty map, so the caller gets a model with default field
     * values instead of null. For example, with no "ldap" key, getLdapConfig returns an LdapConfig
     * built from {}.
     */
    private <T> T part(String key, Class<T> type) {
        JsonNode part = document().get(key);
        return JSON.convert(part == null ? Map.of() : part, type);
    }

    @Override
    public void updateConfigurationModel(Map<String, Object> serverConfig) {
        // The full document is written back, so keys the update does not name survive unchanged.
        ObjectNode document = document();
        merge(document, JSON.getMapper().valueToTree(serverConfig));
        client.store().put("config", "server", document, Void.class);
    }

    /** Sets the update's fields, merging the parts that both hold as objects. */
    private static void merge(ObjectNode document, JsonNode update) {
        // Only objects on both sides are merged, recursively. Any other value, such as an array or
        // a scalar, replaces the old one whole. Example: document {"ldap":{"url":"a","on":true}}
        // merged with {"ldap":{"on":false},"oauth":1} gives
        // {"ldap":{"url":"a","on":false},"oauth":1}.
        update.fields().forEachRemaining(field -> {
            if (document.get(field.getKey()) instanceof ObjectNode part && field.getValue().isObject()) {
                merge(part, field.getValue());
            } else {
                document.set(field.getKey(), field.getValue());
            }
        });
    }

    @Override
    public String getConfiguration() {
        return JSON.valueToString(document());
    }

    @Override
    public SharedConfigurationModel getSharedConfiguration() {
        return part("shared", SharedConfigurationModel.class);
    }

    @Override
    public MTlsConfigurationModel getMTlsConfiguration() {
        return part("mtls", MTlsConfigurationModel.class);
    }

    @Override
    public UserLockPolicyConfig getUserLockPolicy() {
        return part("userLockPolicy", UserLockPolicyConfig.class);
    }

    @Override
    public LdapConfig getLdapConfig() {
        return part("ldap", LdapConfig.class);
    }

    @Override
    public AnonymousConfig getAnonymousAccessEnabled() {
        return part("anonymousAccess", AnonymousConfig.class);
    }

    @Override
    public EnabledRealmsConfig getEnabledRealms() {
        return part("enabledRealms", EnabledRealmsConfig.class);
    }

    @Override
    public boolean isRealmEnabled(Realm realm) {
        // This fetches the document again through getEnabledRealms and tests membership by Realm
        // equality.
        return getEnabledRealms().getRealms().contains(realm);
    }

    @Override
    public BasicAuthenticationEnabledConfig getBasicAuthenticationEnabled() {
        return part("basicAuthentication", BasicAuthenticationEnabledConfig.class);
    }

    @Override
    public PasswordEncryptionPolicyConfig getPasswordEncryptionPolicy() {
        return part("passwordEncryptionPolicy", PasswordEncryptionPolicyConfig.class);
    }

    @Override
    public PasswordPolicyConfig getPasswordPolicy() {
        return part("passwordPolicy", PasswordPolicyConfig.class);
    }

    @Override
    public PasswordPolicyEnabledConfig getPasswordPolicyEnabled() {
        return part("passwordPolicyEnabled", PasswordPolicyEnabledConfig.class);
    }

    @Override
    public OauthConfig getOauthConfig() {
        return part("oauth", OauthConfig.class);
    }

    @Override
    public boolean getCachePrefetchDisabled() {
        // path gives a missing node when the key is absent, and asBoolean reads that as false, so
        // prefetching counts as enabled unless the document says otherwise.
        return document().path("cachePrefetchDisabled").asBoolean();
    }
}
