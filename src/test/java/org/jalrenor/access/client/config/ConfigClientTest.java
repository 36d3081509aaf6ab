package org.jalrenor.access.client.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.jalrenor.access.client.StandInTest;
import org.jalrenor.access.model.Realm;
import org.jalrenor.access.rest.system.PasswordEncryptionPolicyConfig.Policy;
import org.jalrenor.common.JsonUtils;
import org.junit.jupiter.api.Test;

class ConfigClientTest extends StandInTest {

    @Test
    void updateMergesPartsAndKeepsTheRest() {
        ConfigClient config = client.config();
        config.updateConfigurationModel(Map.of("passwordPolicy", Map.of("length", 12), "cachePrefetchDisabled", true));
        config.updateConfigurationModel(Map.of("mtls", Map.of("enabled", true)));
        Map<?, ?> whole = JsonUtils.getInstance().readValue(config.getConfiguration(), Map.class);
        assertEquals(Map.of("length", 12), whole.get("passwordPolicy"));
        assertEquals(Map.of("enabled", true), whole.get("mtls"));
        assertEquals(12, config.getPasswordPolicy().getLength());
        assertEquals(1, config.getPasswordPolicy().getDigit());
        assertTrue(config.getMTlsConfiguration().isEnabled());
        assertTrue(config.getCachePrefetchDisabled());
    }

    @Test
    void partsReadTheirDefaultsUntilSet() {
        ConfigClient config = client.config();
        assertEquals(8, config.getPasswordPolicy().getLength());
        assertEquals("X-Client-Certificate", config.getMTlsConfiguration().getCertificateHeader());
        assertEquals(5, config.getUserLockPolicy().getLoginFailuresLimit());
        assertTrue(config.getBasicAuthenticationEnabled().isEnabled());
        assertEquals(Policy.SUPPORTED, config.getPasswordEncryptionPolicy().getPolicy());
        assertFalse(config.getCachePrefetchDisabled());
        assertTrue(config.isRealmEnabled(Realm.INTERNAL));

        config.updateConfigurationModel(Map.of("enabledRealms", Map.of("realms", List.of("LDAP", "SAML")),
                "ldap", Map.of("enabled", true, "url", "ldap://host"), "anonymousAccess", Map.of("enabled", true),
                "oauth", Map.of("enabled", true), "shared", Map.of("baseUrl", "http://base")));
        assertTrue(config.isRealmEnabled(Realm.SAML));
        assertFalse(config.isRealmEnabled(Realm.INTERNAL));
        assertEquals(List.of(Realm.LDAP, Realm.SAML), config.getEnabledRealms().getRealms());
        assertEquals("ldap://host", config.getLdapConfig().getUrl());
        assertTrue(config.getAnonymousAccessEnabled().isEnabled());
        assertTrue(config.getOauthConfig().isEnabled());
        assertFalse(config.getPasswordPolicyEnabled().isEnabled());
        assertEquals("http://base", config.getSharedConfiguration().getBaseUrl());
    }
}
