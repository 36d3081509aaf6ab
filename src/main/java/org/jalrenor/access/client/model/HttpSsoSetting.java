package org.jalrenor.access.client.model;

import lombok.Builder;
import lombok.Value;
import lombok.extern.jackson.Jacksonized;

import org.jalrenor.access.client.platformconfig.ConfigurationModel;

/**
 * Logins that a proxy in front of the server has done, named by a request variable.
 */
@Value
@Builder(toBuilder = true)
@Jacksonized
public class HttpSsoSetting implements ConfigurationModel {
    boolean httpSsoProxied;
    String remoteUserRequestVariable;
    boolean autoCreateUser;
    boolean allowUserToAccessProfile;
}
