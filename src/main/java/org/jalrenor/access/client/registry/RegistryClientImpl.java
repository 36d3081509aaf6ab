/*
 * Registry client adding nothing to SubClient beyond its constructor reference.
 */
package org.jalrenor.access.client.registry;

import org.jalrenor.access.client.AccessClientImpl;
import org.jalrenor.access.client.SubClient;

public class RegistryClientImpl extends SubClient<RegistryClient> implements RegistryClient {

    public RegistryClientImpl(AccessClientImpl client) {
        super(client, RegistryClientImpl::new);
    }
}
