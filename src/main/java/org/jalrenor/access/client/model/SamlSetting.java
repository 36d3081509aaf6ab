/*
 * An immutable value of one SAML provider's settings, which Jackson reads through the Lombok
 * builder; toBuilder copies it with a few fields changed.
 */
package org.jalrenor.access.client.model;

import lombok.Builder;
import lombok.Value;
import lombok.extern.jackson.Jacksonized;

import org.jalrenor.access.client.platformconfig.ConfigurationModel;

/**
 * A SAML identity provider.
 */
@Value
@Builder(toBuilder = true)
@Jacksonized
public class SamlSetting implements ConfigurationModel {
    boolean enableIntegration;
    String loginUrl;
    String logoutUrl;
    String serviceProviderName;
    String certificate;
    boolean autoUserCreation;
}
