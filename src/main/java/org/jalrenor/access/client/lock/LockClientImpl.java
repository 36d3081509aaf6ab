/*
 * Takes a server-side lease lock for one name and resource pair. tryAcquire POSTs a random owner
 * and the lease duration. A 409 answer means the lock is held elsewhere, and the method returns
 * null. On success the returned Lock sends a DELETE for the same owner when closed. acquire polls
 * tryAcquire every RETRY_MILLIS with no upper bound on waiting.
 */
package org.jalrenor.access.client.lock;

import java.time.Duration;
import java.util.UUID;

import org.jalrenor.access.client.AccessClientException;
import org.jalrenor.access.client.AccessClientHttpException;
import org.jalrenor.access.client.AccessClientImpl;
import org.jalrenor.access.client.DocumentStore;
import org.jalrenor.access.client.SubClient;

/**
 * A lock of one name and resource, held as a lease at the server for the given duration; closing the
 * {@link Lock} releases it.
 */
public class LockClientImpl extends SubClient<LockClient> implements LockClient {
    private static final long RETRY_MILLIS = 100;

    private final String name;
    private final String resource;
    private final Duration duration;
    private final String path;

    public LockClientImpl(AccessClientImpl client, String name, String resource, Duration duration) {
        // Copies built through this factory keep the same name, resource and duration, so they
        // lock the same thing.
        super(client, c -> new LockClientImpl(c, name, resource, duration));
        this.name = name;
        this.resource = resource;
        this.duration = duration;
        this.path = "/api/v1/locks/" + DocumentStore.encode(name) + "/" + DocumentStore.encode(resource);
    }

    @Override
    public Lock acquire() {
        // There is no timeout: this loops until a lease is granted or the thread is interrupted.
        for (Lock lock = tryAcquire(); ; lock = tryAcquire()) {
            if (lock != null) {
                return lock;
            }
            try {
                Thread.sleep(RETRY_MILLIS);
            } catch (InterruptedException e) {
                // The interrupt flag is restored so code further up the stack still sees the
                // interruption.
                Thread.currentThread().interrupt();
                throw new AccessClientException("Interrupted while waiting for " + path, e);
            }
        }
    }

    @Override
    public Lock tryAcquire() {
        // Each attempt uses a fresh owner id, so only the Lock returned by this attempt can
        // release its lease.
        String owner = "?owner=" + UUID.randomUUID();
        try {
            client.send("POST", path + owner + "&durationMillis=" + duration.toMillis(), null, null);
        } catch (AccessClientHttpException e) {
            // Only 409 means the lock is taken; any other HTTP error propagates.
            if (e.getStatusCode() == 409) {
                return null;
            }
            throw e;
        }
        // This lambda is the Lock's close. It deletes with the same owner query used to acquire.
        return () -> client.send("DELETE", path + owner, null, null);
    }
}
