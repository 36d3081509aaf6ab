/*
 * Declares a client that reads the current proxy setting and subscribes to changes in it.
 */
package org.jalrenor.access.client.proxy;

import java.util.Optional;
import java.util.function.Consumer;

import org.jalrenor.access.client.AccessClientBase;
import org.jalrenor.access.client.model.ProxySetting;

public interface GrpcProxyClient extends AccessClientBase<GrpcProxyClient> {

    Optional<ProxySetting> getProxy();

    /**
     * Handlers take an Optional, so they must cope with an empty value.
     */
    void subscribeToProxyChanges(Consumer<Optional<ProxySetting>> handler);
}
