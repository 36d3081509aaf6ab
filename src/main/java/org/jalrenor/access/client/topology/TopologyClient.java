package org.jalrenor.access.client.topology;

import org.jalrenor.access.client.AccessClientBase;
import org.jalrenor.access.rest.topology.TopologyResponse;

/**
 * Access Topology Client.
 *
 */
public interface TopologyClient extends AccessClientBase<TopologyClient> {

    /**
     * @return The current topology items registered on Access.
     */
    TopologyResponse getTopology();
}
