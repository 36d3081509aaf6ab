/*
 * Checks the configuration client against the server: partial updates are merged into the stored
 * model instead of replacing it, and sections that were never set read back with defaults. Each
 * test takes the client's config view, sends map-shaped updates and reads the result back through
 * the typed getters.
 */
package org.jalrenor.access.client.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.jalrenor.access.client.StandInTest;
import org.jalrenor.access.model.Realm;
import org.junit.jupiter.api.Test;

class ConfigClientTest extends StandInTest {

    @Test
    void updateMergesPartsAndKeepsTheRest() {
        var config = client.config();
        // The first update sets two sections. The second touches only mtls, so the asserts below
        // show that passwordPolicy and cachePrefetchDisabled survive it.
        config.updateConfigurationModel(Map.of("passwordPolicy", Map.of("length", 12), "cachePrefetchDisabled", true));
        config.updateConfigurationModel(Map.of("mtls", Map.of("enabled", true)));
        assertTrue(config.getConfiguration().contains("\"passwordPolicy\":{\"length\":12}"));
        assertEquals(12, config.getPasswordPolicy().getLength());
        // digit was never sent but reads as 1, so unset fields inside a section come back with a
        // default.
        assertEquals(1, config.getPasswordPolicy().getDigit());
        assertTrue(config.getMTlsConfiguration().isEnabled());
        assertTrue(config.getCachePrefetchDisabled());
        // The merge reaches inside a section: sending only uppercase keeps length 12 from the
        // earlier update, giving [12, 2].
        config.updateConfigurationModel(Map.of("passwordPolicy", Map.of("uppercase", 2)));
        assertEquals(List.of(12, 2), List.of(config.getPasswordPolicy().getLength(), config.getPasswordPolicy().getUppercase()));
    }

    @Test
    void partsHaveDefaultsAndRealmsLeftOutAreDisabled() {
        var config = client.config();
        assertEquals(5, config.getUserLockPolicy().getLoginFailuresLimit());
        assertTrue(config.getBasicAuthenticationEnabled().isEnabled());
        assertFalse(config.getCachePrefetchDisabled());
        assertTrue(config.isRealmEnabled(Realm.INTERNAL));
        // Once enabledRealms lists only SAML, INTERNAL, which was enabled just above, reads as
        // disabled.
        config.updateConfigurationModel(Map.of("enabledRealms", Map.of("realms", List.of("SAML")), "ldap", Map.of("url", "h")));
        assertTrue(config.isRealmEnabled(Realm.SAML));
        assertFalse(config.isRealmEnabled(Realm.INTERNAL));
        assertEquals("h", config.getLdapConfig().getUrl());
    }
}
