package org.jalrenor.access.client.config;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Map;
import java.util.Optional;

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
 * The server configuration: one document of the {@code config} collection, its parts by key.
 */
public class ConfigClientImpl extends SubClient<ConfigClient> implements ConfigClient {
    private static final String COLLECTION = "config";
    private static final String ID = "server";

    public ConfigClientImpl(AccessClientImpl client) {
        super(client);
    }

    @Override
    protected ConfigClient withClient(AccessClientImpl client) {
        return new ConfigClientImpl(client);
    }

    private ObjectNode document() {
        return client.store().find(COLLECTION, ID, ObjectNode.class)
                .orElseGet(() -> JsonUtils.getInstance().getMapper().createObjectNode());
    }

    /**
     * The part of this key, empty when it was never set.
     */
    public Optional<JsonNode> part(String key) {
        return Optional.ofNullable(document().get(key)).filter(node -> !node.isNull());
    }

    private <T> T part(String key, Class<T> type) {
        return JsonUtils.getInstance().convert(part(key).orElse(JsonUtils.getInstance().getMapper().createObjectNode()), type);
    }

    @Override
    public void updateConfigurationModel(Map<String, Object> serverConfig) {
        ObjectNode document = document();
        document.setAll((ObjectNode) JsonUtils.getInstance().getMapper().valueToTree(serverConfig));
        client.store().put(COLLECTION, ID, document, Void.class);
    }

    @Override
    public String getConfiguration() {
        return JsonUtils.getInstance().valueToString(document());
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
        return document().path("cachePrefetchDisabled").asBoolean();
    }
}
