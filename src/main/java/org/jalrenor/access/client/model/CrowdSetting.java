/*
 * Immutable Crowd connection settings; toBuilder allows copying with changes, and Jackson
 * deserializes through the builder.
 */
package org.jalrenor.access.client.model;

import lombok.Builder;
import lombok.Value;
import lombok.extern.jackson.Jacksonized;

import org.jalrenor.access.client.platformconfig.ConfigurationModel;

@Value
@Builder(toBuilder = true)
@Jacksonized
public class CrowdSetting implements ConfigurationModel {
    boolean enable;
    String serverUrl;
    String applicationName;

    String password;
    /**
     * The default of 5 applies whenever the builder leaves this unset, including JSON that omits
     * it.
     */
    @Builder.Default
    long sessionValidationInterval = 5;
    boolean useDefaultProxy;
    boolean autoUserCreation;
    boolean allowUserToAccessProfile;
    String customCookieTokenKey;
    boolean directAuthentication;
    boolean overrideAllGroupsUponLogin;
}
