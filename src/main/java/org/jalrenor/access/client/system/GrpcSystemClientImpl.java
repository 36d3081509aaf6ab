/*
 * gRPC system client adding nothing to SubClient beyond its constructor reference.
 */
package org.jalrenor.access.client.system;

import org.jalrenor.access.client.AccessClientImpl;
import org.jalrenor.access.client.SubClient;

public class GrpcSystemClientImpl extends SubClient<GrpcSystemClient> implements GrpcSystemClient {

    public GrpcSystemClientImpl(AccessClientImpl client) {
        super(client, GrpcSystemClientImpl::new);
    }
}
