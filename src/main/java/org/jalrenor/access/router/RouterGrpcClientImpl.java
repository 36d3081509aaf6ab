package org.jalrenor.access.router;

import org.jalrenor.access.client.AccessClientImpl;
import org.jalrenor.access.client.SubClient;

public class RouterGrpcClientImpl extends SubClient<RouterGrpcClient> implements RouterGrpcClient {

    public RouterGrpcClientImpl(AccessClientImpl client) {
        super(client);
    }

    @Override
    protected RouterGrpcClient withClient(AccessClientImpl client) {
        return new RouterGrpcClientImpl(client);
    }
}
