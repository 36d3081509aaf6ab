/*
 * A client type that adds nothing to AccessClientBase, typed to itself.
 */
package org.jalrenor.access.router;

import org.jalrenor.access.client.AccessClientBase;

public interface RouterGrpcClient extends AccessClientBase<RouterGrpcClient> {
}
