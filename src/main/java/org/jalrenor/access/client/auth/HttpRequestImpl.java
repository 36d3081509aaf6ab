/*
 * Adapts java.net.http.HttpHeaders to HttpRequest; Lombok generates the constructor that takes the
 * headers.
 */
package org.jalrenor.access.client.auth;

import java.net.http.HttpHeaders;
import java.util.Optional;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class HttpRequestImpl implements HttpRequest {
    private final HttpHeaders headers;

    @Override
    public Optional<String> getHeader(String name) {
        // firstValue yields only the first value of a repeated header, and an empty Optional when
        // the header is absent.
        return headers.firstValue(name);
    }
}
