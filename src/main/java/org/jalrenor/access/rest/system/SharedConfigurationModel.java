package org.jalrenor.access.rest.system;

import lombok.Data;

/**
 * The server's settings that it shares with other services.
 */
@Data
public class SharedConfigurationModel {
    private String baseUrl;
}
