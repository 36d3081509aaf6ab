package org.jalrenor.access.client.model;

import lombok.Builder;
import lombok.Value;
import lombok.extern.jackson.Jacksonized;

import org.jalrenor.access.client.platformconfig.ConfigurationModel;

/**
 * The proxy that outgoing calls go through; the password is kept encrypted.
 */
@Value
@Builder(toBuilder = true)
@Jacksonized
public class ProxySetting implements ConfigurationModel {
    String key;
    String host;
    int port;
    String username;
    String password;
    boolean defaultProxy;
}
