/*
 * Tests the plain and cached platform configuration clients: storing by key and pattern,
 * encryption, per-key update tasks, cache behaviour after the server stops, and feature flags.
 * Other tests reuse two static helpers: await polls a condition, and stored dumps the raw records
 * kept under platformConfigs. Writes from another client reach update tasks asynchronously, so
 * those tests poll with await instead of asserting at once.
 */
package org.jalrenor.access.client.platformconfig;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.jalrenor.access.client.AccessClient;
import org.jalrenor.access.client.AccessClientBuilder;
import org.jalrenor.access.client.AccessClientException;
import org.jalrenor.access.client.AccessClientHttpException;
import org.jalrenor.access.client.AccessClientImpl;
import org.jalrenor.access.client.StandInTest;
import org.jalrenor.common.platform.subscription.SubscriptionType;
import org.jalrenor.security.crypto.EncryptionWrapper;
import org.junit.jupiter.api.Test;

public class GrpcPlatformConfigClientTest extends StandInTest {
    /**
     * A one-field record is used as the config value, so equality compares only the string.
     */
    record Val(String v) implements ConfigurationModel {
    }

    /**
     * Polls up to 50 times at 100 ms, about five seconds. It then asserts the condition, so a
     * timeout fails the test instead of passing silently.
     */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Reads the server store directly, past the config clients, so tests can see what was actually
     * persisted.
     */
    public static String stored(AccessClient client) {
        return ((AccessClientImpl) client).store().list("platformConfigs", Map.class).toString();
    }

    private AccessClientBuilder builder() {
        return AccessClientBuilder.newBuilder().serverUrl(server.getUrl()).defaultAuth(client.getAuth());
    }

    @Test
    void storesByKey() {
        var cfg = client.grpcPlatformConfigs();
        cfg.setConfig("app.a", new Val("1"), true);
        // With false as the third argument an existing key is left unchanged, as the pattern
        // lookup below still gives 1 for app.a and 2 for app.b.
        cfg.setConfig("app.a", new Val("2"), false);
        cfg.setConfig("app.b", new Val("2"), false);
        cfg.setConfig("list", List.of(new Val("x")), true);
        assertEquals(List.of(new Val("x")), cfg.getConfig("list", new TypeReference<List<Val>>() { }));
        assertEquals(List.of(new Val("1"), new Val("2")), cfg.getConfigByPattern("app.*", Val.class));
        cfg.updateConfig("app.a", (Val v) -> new Val(v.v() + "!"), Val.class, false);
        // The Val::new overload receives the stored JSON text, so the value wraps the serialized
        // form {"v":"1!"}, not the field.
        assertEquals(Optional.of(new Val("{\"v\":\"1!\"}")), cfg.getConfig("app.a", Val::new));
        cfg.deleteConfig("app.a");
        assertEquals(Optional.empty(), cfg.getConfig("app.a", Val.class));
    }

    @Test
    void encryptsAtServer() {
        var cfg = client.cachedGrpcPlatformConfigs();
        cfg.setEncryptionWrapper(new EncryptionWrapper("key"));
        // The plain content must not appear in the raw store, yet reads through this client or a
        // re-authenticated view return the plain value.
        cfg.setConfig("secret", new Val("hidden"), true, false);
        assertFalse(stored(client).contains("hidden"));
        assertEquals(Optional.of(new Val("hidden")), cfg.getConfig("secret", Val.class));
        assertEquals(Optional.of(new Val("hidden")), cfg.useAuth(client.getAuth()).getConfig("secret", Val.class));
    }

    @Test
    void tasksRunForTheirKey() throws Exception {
        var ran = new CopyOnWriteArrayList<String>();
        var cfg = client.cachedGrpcPlatformConfigs();
        // The task is registered for key "a" only, so the write to "b" just below must not run it.
        cfg.addOnUpdateTask("a", () -> ran.add(Thread.currentThread().getName()));
        var other = client.useAuth(client.getAuth()).cachedGrpcPlatformConfigs();
        other.setConfig("b", new Val("1"), true);
        other.setConfig("a", new Val("1"), true);
        await(() -> ran.size() == 1);
        // The task has already run on the calling thread when setConfig returns, as the immediate
        // assertion on the thread name shows.
        cfg.setConfig("a", new Val("2"), false, true);
        assertTrue(ran.contains(Thread.currentThread().getName()));
        // The sleep lets any late task finish, so exactly 3 runs shows that one of these two
        // writes ran no task.
        cfg.setConfig("a", new Val("3"), false, false);
        other.setConfig("a", new Val("4"), true);
        await(() -> ran.size() >= 3);
        Thread.sleep(500);
        assertEquals(3, ran.size());
        // This local overwrite with the last flag false is expected to throw. The other client's
        // write after it still runs the task, making 4.
        assertThrows(RuntimeException.class, () -> cfg.setConfig("a", new Val("5"), true, false));
        other.setConfig("a", new Val("6"), true);
        await(() -> ran.size() == 4);
    }

    @Test
    void importDropsCachedConfigs() throws Exception {
        var ran = new CopyOnWriteArrayList<String>();
        var cfg = client.cachedGrpcPlatformConfigs();
        cfg.addOnUpdateTask("a", () -> ran.add("a"));
        cfg.setConfig("a", new Val("1"), true);
        // The export is taken while "a" is 1. The import below restores that state, so the task
        // runs a third time and the cached value reverts to 1.
        client.system().exportAccessServer();
        cfg.setConfig("a", new Val("2"), true);
        await(() -> ran.size() == 2);
        assertEquals(Optional.of(new Val("2")), cfg.getConfig("a", Val.class));
        client.system().importAccessServer();
        await(() -> ran.size() == 3);
        assertEquals(Optional.of(new Val("1")), cfg.getConfig("a", Val.class));
    }

    @Test
    void cacheFallbackAndPrefetch() throws Exception {
        // The three clients differ only in cache settings: prefetch off, zero cache expiry, and
        // zero expiry with the fallback cache ignored.
        try (AccessClient noPrefetch = builder().cachePrefetchDisabled(true).create();
             AccessClient noCache = builder().platformConfigCacheExpiry(0).create();
             AccessClient ignoring = builder().platformConfigCacheExpiry(0).platformConfigFallbackCacheIgnored(true).create()) {
            var fallback = noCache.cachedGrpcPlatformConfigs();
            fallback.setConfig("a", new Val("1"), true);
            fallback.setConfig("b", new Val("1"), true);
            // Names "a" for client while the server is up. unfetched names the same key, but with
            // prefetch disabled it later fails to read it.
            client.cachedGrpcPlatformConfigs(Set.of("a"));
            var unfetched = noPrefetch.cachedGrpcPlatformConfigs(Set.of("a"));
            // After prefetch is disabled in the server config, the view for "b" created below
            // cannot read "b" once the server is closed.
            client.config().updateConfigurationModel(Map.of("cachePrefetchDisabled", true));
            var cfg = client.cachedGrpcPlatformConfigs(Set.of("b"));
            var ignored = ignoring.cachedGrpcPlatformConfigs();
            // These reads happen before server.close. The fallback client can later answer from
            // them, but the ignoring client still throws.
            fallback.getConfig("a", Val.class);
            ignored.getConfig("a", Val.class);
            server.close();
            var one = Optional.of(new Val("1"));
            // cfg still answers "a" after the server is gone, although only "b" was named for it
            // and "b" throws.
            assertEquals(one, cfg.getConfig("a", Val.class));
            assertEquals(one, fallback.getConfig("a", Val.class));
            assertThrows(AccessClientException.class, () -> cfg.getConfig("b", Val.class));
            assertThrows(AccessClientException.class, () -> unfetched.getConfig("a", Val.class));
            assertThrows(AccessClientException.class, () -> ignored.getConfig("a", Val.class));
        }
    }

    @Test
    void flagsFallBackToDefaults() throws Exception {
        // The defaults function gives "7" only for "n". For "m" it returns null, so the caller's
        // default 5 is used. Keys present in featureFlags win over both.
        try (AccessClient flagged = builder().featureFlagSystemDefaults(k -> k.equals("n") ? "7" : null).create()) {
            var cfg = flagged.cachedGrpcPlatformConfigs();
            cfg.setConfig("featureFlags", Map.of("on", true, "s", "x", "i", 3), true);
            assertTrue(cfg.getBooleanFeatureFlag("on", false));
            assertEquals("x", cfg.getStringFeatureFlag("s", "d"));
            assertEquals(3, cfg.getIntFeatureFlag("i", 0));
            assertEquals(7, cfg.getIntFeatureFlag("n", 0));
            assertEquals(5, cfg.getIntFeatureFlag("m", 5));
        }
    }

    @Test
    void licenceAndSubscription() {
        // The server refuses this licence with an HTTP error, while the subscription type set next
        // is persisted as PRO in the platform config store.
        assertThrows(AccessClientHttpException.class, () -> client.cachedLicense().add("s@n", "KEY"));
        client.cachedLicense().setSubscriptionType(SubscriptionType.PRO);
        assertTrue(stored(client).contains("PRO"));
    }
}
