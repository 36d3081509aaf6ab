package org.jalrenor.client.http.model;

import lombok.Builder;
import lombok.Value;

/**
 * An HTTP proxy for the client's calls; the user name and password are optional.
 */
@Value
@Builder
public class ProxyConfig {
    String host;
    int port;
    String username;
    String password;
}
