package org.jalrenor.access.rest.topology;

import java.util.List;

import lombok.Value;

import org.jalrenor.access.common.ServiceId;

/**
 * The services registered at the server.
 */
@Value
public class TopologyResponse {
    List<ServiceId> services;
}
