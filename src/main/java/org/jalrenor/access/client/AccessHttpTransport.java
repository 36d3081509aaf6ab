/*
 * Wraps one pooled Apache HttpClient, built once from the builder. The constructor settles the
 * base URL, SSL socket factory, pool limits, timeouts, proxy credentials and HTTP processor.
 * execute turns each RestRequest into an Apache request against that base URL, adds auth and trace
 * headers, and reads the whole answer into a RestResponse. Status codes are left to callers, and
 * only I/O failures become exceptions.
 */
package org.jalrenor.access.client;

import jakarta.annotation.Nullable;

import java.io.Closeable;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.RequestBuilder;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.NoopHostnameVerifier;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.ssl.SSLContexts;
import org.apache.http.util.EntityUtils;
import org.jalrenor.client.http.RestRequest;
import org.jalrenor.client.http.RestResponse;
import org.jalrenor.client.http.model.ProxyConfig;

/**
 * The one HTTP transport of a created client, shared by all its sub-clients, on Apache HttpClient
 * with the builder's timeouts, connections, proxy, SSL, HTTP processor and trace headers.
 */
class AccessHttpTransport implements Closeable {
    private final String serverUrl;
    private final AccessClientBuilder builder;
    private final CloseableHttpClient httpClient;

    AccessHttpTransport(AccessClientBuilder builder) {
        this.builder = builder;
        // Trailing slashes are stripped so that request paths, which begin with a slash, join
        // cleanly: a base ending in "/access//" ends in "/access", and "/api/v1/system/liveness"
        // is then appended.
        this.serverUrl = builder.getServerUrl().replaceAll("/+$", "");
        SSLConnectionSocketFactory ssl;
        try {
            // Uses the JVM's default SSL context unless the builder supplies an SSLContextBuilder;
            // when noHostVerification is set, the no-op verifier accepts any hostname.
            ssl = new SSLConnectionSocketFactory(builder.getSslContextBuilder() == null ? SSLContexts.createDefault()
                    : builder.getSslContextBuilder().build(), builder.isNoHostVerification() ? NoopHostnameVerifier.INSTANCE
                    : SSLConnectionSocketFactory.getDefaultHostnameVerifier());
        } catch (GeneralSecurityException e) {
            throw new AccessClientException("Failed to build the SSL context", e);
        }
        // Plain sockets serve http URLs, and the SSL factory serves https.
        PoolingHttpClientConnectionManager connections = new PoolingHttpClientConnectionManager(
                RegistryBuilder.<ConnectionSocketFactory>create()
                        .register("http", PlainConnectionSocketFactory.getSocketFactory())
                        .register("https", ssl).build());
        connections.setMaxTotal(builder.getMaxConnections());
        // The per-route limit equals the total, since every request goes to the one base URL.
        connections.setDefaultMaxPerRoute(builder.getMaxConnections());
        HttpClientBuilder client = HttpClientBuilder.create().setConnectionManager(connections)
                .setDefaultRequestConfig(RequestConfig.custom().setConnectTimeout(builder.getConnectionTimeout())
                        .setSocketTimeout(builder.getSocketTimeout()).build());
        ProxyConfig proxy = builder.getProxyConfig();
        if (proxy != null) {
            client.setProxy(new HttpHost(proxy.getHost(), proxy.getPort()));
            if (proxy.getUsername() != null) {
                BasicCredentialsProvider credentials = new BasicCredentialsProvider();
                // Proxy credentials are scoped to the proxy's host and port, and are set only when
                // a username is given.
                credentials.setCredentials(new AuthScope(proxy.getHost(), proxy.getPort()),
                        new UsernamePasswordCredentials(proxy.getUsername(), proxy.getPassword()));
                client.setDefaultCredentialsProvider(credentials);
            }
        }
        if (builder.httpProcessor() != null) {
            // HttpProcessor is both a request and a response interceptor; each cast picks one
            // addInterceptorLast overload, so it runs on both sides.
            client.addInterceptorLast((HttpRequestInterceptor) builder.httpProcessor());
            client.addInterceptorLast((HttpResponseInterceptor) builder.httpProcessor());
        }
        this.httpClient = client.build();
    }

    String getServerUrl() {
        return serverUrl;
    }

    /**
     * Sends the request with the given auth, and returns the answer whatever its status.
     */
    RestResponse execute(RestRequest request, @Nullable AccessAuth auth) {
        RequestBuilder http = RequestBuilder.create(request.getMethod()).setUri(serverUrl + request.getPath());
        if (auth != null) {
            // auth.accept takes a function from a token to a header value; this one builds "Bearer
            // " followed by the token value.
            http.setHeader("Authorization", auth.accept(token -> "Bearer " + token.getTokenValue()));
        }
        // setHeader replaces earlier values, so a request header named Authorization overrides the
        // auth header, and trace headers, set last, override both.
        request.getHeaders().forEach(http::setHeader);
        if (builder.traceHeaderInjector() != null) {
            builder.traceHeaderInjector().inject(http::setHeader);
        }
        if (request.getBody() != null) {
            http.setEntity(new StringEntity(request.getBody(), StandardCharsets.UTF_8));
        }
        try (CloseableHttpResponse response = httpClient.execute(http.build())) {
            // Case-insensitive keys let callers look up "content-type" and "Content-Type" alike;
            // repeated headers keep only their last value.
            Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (Header header : response.getAllHeaders()) {
                headers.put(header.getName(), header.getValue());
            }
            // A response with no entity yields an empty body, which json treats as no answer.
            String body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
            // The full body is read inside try-with-resources, so the response can close and its
            // connection return to the pool.
            return new RestResponse(response.getStatusLine().getStatusCode(), headers, body);
        } catch (IOException e) {
            // Only transport failures land here; HTTP error statuses are returned above like any
            // other answer.
            throw new AccessClientException("Failed to reach the Access server at " + serverUrl, e);
        }
    }

    @Override
    public void close() throws IOException {
        httpClient.close();
    }
}
