/*
 * gRPC system client interface declaring nothing beyond AccessClientBase.
 */
package org.jalrenor.access.client.system;

import org.jalrenor.access.client.AccessClientBase;

public interface GrpcSystemClient extends AccessClientBase<GrpcSystemClient> {
}
