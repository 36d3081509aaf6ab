/*
 * Tests the cached auth-settings client: keyed LDAP settings, the external-provider flag, LDAP
 * config, encrypted secrets, SAML fallback to the server config, ignoring HTTP SSO, and change
 * listeners. Every settings client in these tests uses the same EncryptionWrapper, so a secret
 * stored through one can be read back through another.
 */
package org.jalrenor.access.client.auth.ldap;

import static org.jalrenor.access.client.platformconfig.GrpcPlatformConfigClientTest.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.jalrenor.access.client.AccessClient;
import org.jalrenor.access.client.AccessClientBuilder;
import org.jalrenor.access.client.StandInTest;
import org.jalrenor.access.client.model.CrowdSetting;
import org.jalrenor.access.client.model.HttpSsoSetting;
import org.jalrenor.access.client.model.LdapSetting;
import org.jalrenor.access.client.model.OAuthSetting;
import org.jalrenor.access.client.model.SamlSetting;
import org.jalrenor.access.client.platformconfig.GrpcPlatformConfigClientTest;
import org.jalrenor.access.rest.system.LdapConfig;
import org.jalrenor.security.crypto.EncryptionWrapper;
import org.junit.jupiter.api.Test;

class AuthSettingsClientTest extends StandInTest {
    private final EncryptionWrapper wrapper = new EncryptionWrapper("key");

    @Test
    void keyedSettingsAndLdapConfig() {
        var auth = client.cachedAuthSettingClient(wrapper);
        // A list upsert stores each keyed entry, while an entry without a key is refused with
        // IllegalArgumentException.
        auth.upsertLdapSetting(List.of(LdapSetting.builder().key("a").managerPassword("pw").build(),
                LdapSetting.builder().key("b").build()));
        assertThrows(IllegalArgumentException.class, () -> auth.upsertLdapSetting(LdapSetting.builder().build()));
        // The manager password comes back decrypted.
        assertEquals("pw", auth.getLdapSetting("a").orElseThrow().getManagerPassword());
        auth.deleteLdapSetting("a");
        assertEquals(List.of("b"), auth.getAllLdapSettings().stream().map(LdapSetting::getKey).toList());
        // The flag turns true only once an enabled OAuth provider exists; LDAP entry b alone does
        // not set it.
        assertFalse(auth.isAnyExternalProviderEnabled());
        auth.upsertOAuthSettings(OAuthSetting.builder().key("gh").enabled(true).build());
        assertTrue(auth.isAnyExternalProviderEnabled());
        LdapConfig ldap = new LdapConfig();
        ldap.setUrl("h");
        // updateLdapConfig writes through to the server config, which is read back with the config
        // client.
        auth.updateLdapConfig(ldap);
        assertEquals("h", client.config().getLdapConfig().getUrl());
    }

    @Test
    void secretsEncryptedAndFallback() throws Exception {
        var auth = client.cachedAuthSettingClient(wrapper);
        auth.upsertCrowdSetting(CrowdSetting.builder().password("crowd-pw").build());
        // The raw stored config must not contain the plain password, yet the getter returns it
        // decrypted.
        assertFalse(GrpcPlatformConfigClientTest.stored(client).contains("crowd-pw"));
        assertEquals("crowd-pw", auth.getCrowdSetting().orElseThrow().getPassword());
        client.config().updateConfigurationModel(Map.of("saml", Map.of("loginUrl", "idp")));
        // With the fallback flag true, the SAML setting is taken from the plain config model; with
        // false there is none until a setting is upserted through this client.
        assertEquals("idp", auth.getSamlSetting(true).orElseThrow().getLoginUrl());
        assertTrue(auth.getSamlSetting(false).isEmpty());
        auth.upsertSamlSetting(SamlSetting.builder().loginUrl("own").build());
        assertEquals("own", auth.getSamlSetting().orElseThrow().getLoginUrl());
        auth.upsertHttpSsoSetting(HttpSsoSetting.builder().httpSsoProxied(true).build());
        assertTrue(auth.getHttpSsoSetting().isPresent());
        // A client built with httpSsoConfigIgnored reports no HTTP SSO setting even though one is
        // stored.
        try (AccessClient ignoring = AccessClientBuilder.newBuilder().serverUrl(server.getUrl()).defaultAuth(client.getAuth())
                .httpSsoConfigIgnored(true).create()) {
            assertTrue(ignoring.cachedAuthSettingClient(wrapper).getHttpSsoSetting().isEmpty());
        }
    }

    @Test
    void listenersHearTheirKind() throws Exception {
        AtomicInteger crowd = new AtomicInteger();
        AtomicInteger ldap = new AtomicInteger();
        var auth = client.cachedAuthSettingClient(wrapper);
        // Each listener hears only its own kind: a crowd change made through another client
        // instance brings the crowd count to 1 and leaves the LDAP count at 0.
        auth.subscribeToCrowdChanges(crowd::incrementAndGet);
        auth.subscribeToLdapChanges(ldap::incrementAndGet);
        client.useAuth(client.getAuth()).cachedAuthSettingClient(wrapper).upsertCrowdSetting(CrowdSetting.builder().build());
        await(() -> crowd.get() == 1);
        assertEquals(0, ldap.get());
    }
}
