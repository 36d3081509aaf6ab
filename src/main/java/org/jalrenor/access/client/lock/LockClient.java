package org.jalrenor.access.client.lock;

import org.jalrenor.access.client.AccessClientBase;

public interface LockClient extends AccessClientBase<LockClient> {
    /**
     * Wait for acquiring a lock.
     * @return {@link Lock} the acquired lock
     */
    Lock acquire();

    /**
     * Counterpart to the waiting acquire(); no wait contract is stated.
     */
    Lock tryAcquire();
}
