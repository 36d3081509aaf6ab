package org.jalrenor.access.client.model;

import lombok.Builder;
import lombok.Value;
import lombok.extern.jackson.Jacksonized;

import org.jalrenor.access.client.platformconfig.ConfigurationModel;

/**
 * Whether SAML assertions come encrypted, and the key that decrypts them, kept encrypted.
 */
@Value
@Builder(toBuilder = true)
@Jacksonized
public class SamlEncryptedAssertion implements ConfigurationModel {
    boolean enabled;
    String privateKey;
}
