package org.jalrenor.client.http;

import java.util.Map;

import lombok.Builder;
import lombok.Singular;
import lombok.Value;

/**
 * A raw call: the method, the path under the server URL, its headers and an optional body.
 */
@Value
@Builder
public class RestRequest {
    @Builder.Default
    String method = "GET";
    String path;
    @Singular
    Map<String, String> headers;
    String body;
}
