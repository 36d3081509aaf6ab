package org.jalrenor.access.client.system;

import lombok.Builder;
import lombok.Value;
import lombok.extern.jackson.Jacksonized;

/**
 * What the server tells of itself.
 */
@Value
@Builder
@Jacksonized
public class SystemInfo {
    String serverName;
    String serviceId;
    String version;
    long startTime;
}
