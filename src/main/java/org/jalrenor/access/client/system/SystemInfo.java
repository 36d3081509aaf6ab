/*
 * Server self-description read as JSON from the system info endpoint: name, service id, version
 * and start time.
 */
package org.jalrenor.access.client.system;

import lombok.Builder;
import lombok.Value;
import lombok.extern.jackson.Jacksonized;

import org.jalrenor.access.common.ServiceId;

/**
 * What the server tells of itself.
 */
@Value
@Builder
@Jacksonized
public class SystemInfo {
    String serverName;
    ServiceId serviceId;
    String version;
    long startTime;
}
