package org.jalrenor.access.rest.system;

import lombok.Data;

/**
 * Client-certificate logins: on or off, and the request header that carries the certificate.
 */
@Data
public class MTlsConfigurationModel {
    private boolean enabled;
    private String certificateHeader = "X-Client-Certificate";
}
