/*
 * Reports the registered services by listing the store's services documents and turning each
 * document's id text into a ServiceId.
 */
package org.jalrenor.access.client.topology;

import com.fasterxml.jackson.databind.JsonNode;

import org.jalrenor.access.client.AccessClientImpl;
import org.jalrenor.access.client.SubClient;
import org.jalrenor.access.common.ServiceId;
import org.jalrenor.access.rest.topology.TopologyResponse;

public class TopologyClientImpl extends SubClient<TopologyClient> implements TopologyClient {

    public TopologyClientImpl(AccessClientImpl client) {
        super(client, TopologyClientImpl::new);
    }

    @Override
    public TopologyResponse getTopology() {
        // A document whose id text is not in type@id form makes fromFormattedName throw, so the
        // whole call fails.
        return new TopologyResponse(client.store().list("services", JsonNode.class).stream()
                .map(service -> ServiceId.fromFormattedName(service.get("id").asText())).toList());
    }
}
