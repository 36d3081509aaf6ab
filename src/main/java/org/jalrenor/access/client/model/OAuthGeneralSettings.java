/*
 * An immutable set of settings that apply to all OAuth providers, which Jackson reads through the
 * Lombok builder.
 */
package org.jalrenor.access.client.model;

import lombok.Builder;
import lombok.Value;
import lombok.extern.jackson.Jacksonized;

import org.jalrenor.access.client.platformconfig.ConfigurationModel;

/**
 * What holds for every OAuth provider.
 */
@Value
@Builder(toBuilder = true)
@Jacksonized
public class OAuthGeneralSettings implements ConfigurationModel {
    boolean enabled;
    boolean persistUsers;
    boolean allowUserToAccessProfile;
}
