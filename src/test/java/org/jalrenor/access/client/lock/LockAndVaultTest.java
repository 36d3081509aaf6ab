/*
 * Exercises named locks, the secret vault lookup, and which sub-clients carry authentication.
 * Locks are keyed by a name and id pair with a lease duration. The vault test writes a secret
 * through a raw REST call and reads it back by URI.
 */
package org.jalrenor.access.client.lock;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.time.Duration;
import java.util.Optional;

import org.jalrenor.access.client.AccessAuthToken;
import org.jalrenor.access.client.AccessClient;
import org.jalrenor.access.client.AccessClientBuilder;
import org.jalrenor.access.client.StandInTest;
import org.jalrenor.client.http.RestRequest;
import org.junit.jupiter.api.Test;

class LockAndVaultTest extends StandInTest {

    @Test
    void lockIsHeldUntilClosedOrExpired() throws Exception {
        LockClient first = client.lock("deploy", "repo-1", Duration.ofSeconds(30));
        // A second view built with the same auth still counts as another holder, so its tryAcquire
        // must return null while first holds the lock.
        LockClient second = client.useAuth(client.getAuth()).lock("deploy", "repo-1", Duration.ofSeconds(30));
        Lock held = first.tryAcquire();
        assertNotNull(held);
        assertNull(second.tryAcquire());
        // The same lock name with a different id is an independent lock and can be taken at once.
        assertNotNull(client.lock("deploy", "repo-2", Duration.ofSeconds(30)).tryAcquire());
        held.close();
        // try-with-resources closes the lock again before the lease test below.
        try (Lock taken = second.tryAcquire()) {
            assertNotNull(taken);
        }

        // This 500 ms lease is never closed, so acquire below has to wait for it to lapse, and at
        // least 300 ms must pass.
        assertNotNull(client.lock("build", "b", Duration.ofMillis(500)).tryAcquire());
        long start = System.nanoTime();
        assertNotNull(client.lock("build", "b", Duration.ofSeconds(5)).acquire());
        assertTrue(System.nanoTime() - start >= 300_000_000L);
    }

    @Test
    void vaultReturnsStoredSecretOrNothing() {
        client.restCall(RestRequest.builder().method("PUT").path("/api/v1/store/secrets/vault%3A%2F%2Fteam%2Fdb")
                .header("Content-Type", "application/json").body("{\"content\":\"s3cret\"}").build());
        assertEquals(Optional.of("s3cret"), client.vaults().getSecret(URI.create("vault://team/db")));
        assertEquals(Optional.empty(), client.vaults().getSecret(URI.create("vault://team/other")));
    }

    @Test
    void otherClientsSwitchAuth() throws Exception {
        assertTrue(client.registry().hasAuth());
        // A client built without defaultAuth has no auth on its sub-clients until useAuth hands
        // one a token.
        try (AccessClient anonymous = AccessClientBuilder.newBuilder().serverUrl(server.getUrl()).create()) {
            assertFalse(anonymous.router().hasAuth());
            assertFalse(anonymous.registry().hasAuth());
            assertTrue(anonymous.grpcSystem().useAuth(new AccessAuthToken("x")).hasAuth());
            assertTrue(anonymous.router().useAuth(new AccessAuthToken("x"), () -> null).hasAuth());
        }
    }
}
