package org.jalrenor.client.http;

import java.util.Map;

import lombok.Value;

/**
 * What the server answered, whatever the status.
 */
@Value
public class RestResponse {
    int statusCode;
    Map<String, String> headers;
    String body;

    public boolean isSuccessful() {
        return statusCode >= 200 && statusCode < 300;
    }
}
