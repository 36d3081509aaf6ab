package org.jalrenor.access.client.model;

import lombok.Builder;
import lombok.Value;
import lombok.extern.jackson.Jacksonized;

import org.jalrenor.access.client.platformconfig.ConfigurationModel;

/**
 * An OAuth provider, by its key; the client secret is kept encrypted.
 */
@Value
@Builder(toBuilder = true)
@Jacksonized
public class OAuthSetting implements ConfigurationModel {
    String key;
    boolean enabled;
    String providerType;
    String clientId;
    String secret;
    String apiUrl;
    String authUrl;
    String tokenUrl;
}
