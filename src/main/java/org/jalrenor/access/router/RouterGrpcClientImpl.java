/*
 * Ties the router client to an AccessClientImpl through SubClient, passing its own constructor as
 * the factory; it defines no methods.
 */
package org.jalrenor.access.router;

import org.jalrenor.access.client.AccessClientImpl;
import org.jalrenor.access.client.SubClient;

public class RouterGrpcClientImpl extends SubClient<RouterGrpcClient> implements RouterGrpcClient {

    public RouterGrpcClientImpl(AccessClientImpl client) {
        super(client, RouterGrpcClientImpl::new);
    }
}
