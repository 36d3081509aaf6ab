/*
 * Holds every setting that AccessClientImpl and its sub-clients read. Lombok generates a fluent,
 * chaining setter for each field, named like the field and returning the builder, and fluent
 * getters for the fields marked with them. The other values are read through the overridden get,
 * is and should methods. create hands the builder itself to the client rather than a copy.
 * Settings the client reads on demand, such as the tenant provider or the bypass flag, therefore
 * follow later setter calls, while the HTTP transport fixes its timeouts, pool size, proxy and SSL
 * when the client is built.
 */
package org.jalrenor.access.client;

import java.security.cert.Certificate;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

import org.apache.http.protocol.HttpProcessor;
import org.apache.http.ssl.SSLContextBuilder;
import org.jalrenor.access.common.ServerInfo;
import org.jalrenor.access.common.ServiceId;
import org.jalrenor.access.multitenant.TenantContextProvider;
import org.jalrenor.client.http.model.ProxyConfig;
import org.jalrenor.client.util.ServicelistLoader;
import org.jalrenor.common.opentracing.TraceHeaderInjector;
import org.jalrenor.common.opentracing.TraceIdExtractor;

/**
 * The builder that {@link AccessClientBuilder#newBuilder()} loads. Timeouts are in milliseconds, cache
 * expiries in seconds; the gRPC settings are kept and read back, the stand-in speaking HTTP only.
 */
@Setter
@Accessors(fluent = true, chain = true)
public class AccessClientBuilderImpl extends AccessClientBuilder {
    /**
     * Has no setter, so the create-token cache size stays at 1000 whatever else the caller
     * configures.
     */
    private static final long CREATE_TOKEN_RESULT_CACHE_SIZE = 1000;

    private String serverUrl;
    private String grpcUrl;
    /**
     * The three user cache settings default to 0 when never set and are returned as they are, the
     * two expiries in seconds.
     */
    private long expireAfterAccessUserCache;
    private long expireAfterWriteUserCache;
    private long userCacheMaxSize;
    /**
     * In milliseconds: 10 seconds to connect, and 30 seconds without data on the socket before a
     * read fails.
     */
    private int connectionTimeout = 10_000;
    private int socketTimeout = 30_000;
    /**
     * The transport uses this both as the pool total and as the per-route limit, so a single
     * server can take all 50 connections.
     */
    private int maxConnections = 50;
    private long tokenVerificationResultCacheSize = 1000;
    /**
     * In seconds, so verified token results are kept for one minute by default.
     */
    private long tokenVerificationResultCacheExpiry = 60;
    private AccessAuth defaultAuth;
    private ServiceId serviceId;
    /**
     * Starts as an InMemoryRootCertificateHolder made with no arguments; updateRootCertificate
     * reads it when it is called with null.
     */
    private RootCertificateHolder rootCertificate = new InMemoryRootCertificateHolder();
    /**
     * Both origin suppliers yield null until a caller sets them.
     */
    private Supplier<String> originUser = () -> null;
    private Supplier<String> originUserIp = () -> null;
    private ProxyConfig proxyConfig;
    private SSLContextBuilder sslContextBuilder;
    private boolean noHostVerification;
    private boolean forceRest;
    private boolean forceGrpc;
    private TenantContextProvider tenantProvider;
    @Getter
    private TraceIdExtractor traceIdExtractor;
    @Getter
    private TraceHeaderInjector traceHeaderInjector;
    /**
     * Ten seconds, counted in milliseconds like the other timeouts.
     */
    private long cacheRefreshTimeout = 10_000;
    /**
     * Number of liveness attempts the client constructor makes; the default of 0 skips the startup
     * check entirely.
     */
    @Getter
    private int startupPingRetries;
    @Getter
    private int platformConfigStartupPingRetries = 0;
    @Getter
    private int grpcClientKeepAliveTimeout = 20;
    @Getter
    private long grpcClientKeepAliveTime = 30;
    @Getter
    private boolean grpcClientKeepaliveWithoutCalls;
    @Getter
    private int grpcClientResubscribeDelay = 5;
    @Getter
    private long platformConfigCacheSize = 1000;
    @Getter
    private long platformConfigCacheExpiry = 60;
    /**
     * 3600 seconds, an hour, against the one-minute expiry of the main platform config cache.
     */
    @Getter
    private long platformConfigFallbackCacheExpiry = 3600;
    @Getter
    private boolean platformConfigFallbackCacheIgnored;
    @Getter
    private long featureFlagCacheExpiry = 60;
    @Getter
    private long featureFlagCacheSize = 1000;
    @Getter
    private long projectsConfigCacheSize = 1000;
    @Getter
    private long projectsConfigCacheExpiry = 60;
    @Getter
    private boolean projectsConfigIgnored;
    @Getter
    private boolean httpSsoConfigIgnored;
    @Getter
    private ServerInfo serverInfo;
    @Getter
    private long grpcChannelInactiveTimeout = 600;
    @Getter
    private boolean cachePrefetchDisabled;
    /**
     * 4 * 1024 * 1024 = 4,194,304 bytes, that is 4 MiB.
     */
    @Getter
    private int grpcMaxInboundMessageSize = 4 * 1024 * 1024;
    @Getter
    private long userGroupCacheExpiry = 60;
    @Getter
    private boolean scopedPrincipalAuthorizationEnabled;
    @Getter
    private long authorizationCacheExpirySecs = 60;
    @Getter
    private long authorizationCacheLoadTimeoutMillis = 10_000;
    @Getter
    private boolean aclBasedCacheEnabled;
    @Getter
    private long aclCacheAccessExpirySeconds = 60;
    @Getter
    private long aclCacheWriteExpirySeconds = 60;
    @Getter
    private long authenticationCacheAccessExpirySeconds = 60;
    @Getter
    private long authenticationCacheWriteExpirySeconds = 60;
    @Getter
    private long authenticationCacheMaxSize = 1000;
    @Getter
    private HttpProcessor httpProcessor;
    private ServicelistLoader servicelistLoader;
    private boolean bypassAccessServer;
    private boolean skipNodeRegistration;
    private boolean useSharedGrpcChannel;
    private long scopeMatcherCacheMaxSize = 1000;
    private long scopeMatcherCacheExpiryAfterAccessInSecs = 600;
    /**
     * Empty by default, and returned as it is by getGrpcPrefix.
     */
    private String grpcPrefix = "";
    /**
     * By default yields null for every key.
     */
    private UnaryOperator<String> featureFlagSystemDefaults = key -> null;

    @Override
    public AccessClient create() {
        // Each call builds a new client with its own transport, connection pool and change feed,
        // so two calls give two clients that share only this builder. The call may block for up to
        // startupPingRetries attempts, with a 500 ms pause after each failed one.
        return new AccessClientImpl(this);
    }

    @Override
    public String getServerUrl() {
        return serverUrl;
    }

    @Override
    public String getGrpcUrl() {
        return grpcUrl;
    }

    @Override
    public int getConnectionTimeout() {
        return connectionTimeout;
    }

    @Override
    public int getSocketTimeout() {
        return socketTimeout;
    }

    @Override
    public int getMaxConnections() {
        return maxConnections;
    }

    @Override
    public long getTokenVerificationResultCacheSize() {
        return tokenVerificationResultCacheSize;
    }

    @Override
    public long getCreateTokenResultCacheSize() {
        return CREATE_TOKEN_RESULT_CACHE_SIZE;
    }

    @Override
    public long getTokenVerificationResultCacheExpiry() {
        return tokenVerificationResultCacheExpiry;
    }

    @Override
    public AccessAuth getDefaultAuth() {
        return defaultAuth;
    }

    @Override
    public ServiceId getServiceId() {
        return serviceId;
    }

    @Override
    public AccessClientBuilder rootCertificate(RootCertificateHolder rootCertificateHolder) {
        // Written by hand in place of a generated setter, and replaces whatever holder was set
        // before; passing null makes getRootCertificateHolder return null.
        this.rootCertificate = rootCertificateHolder;
        return this;
    }

    @Override
    public AccessClientBuilder rootCertificate(Certificate certificate) {
        // Wraps a single certificate in a new InMemoryRootCertificateHolder and stores it through
        // the holder overload.
        return rootCertificate(new InMemoryRootCertificateHolder(certificate));
    }

    @Override
    public RootCertificateHolder getRootCertificateHolder() {
        return rootCertificate;
    }

    @Override
    public Supplier<String> getOriginUser() {
        return originUser;
    }

    @Override
    public Supplier<String> getOriginUserIp() {
        return originUserIp;
    }

    @Override
    public ProxyConfig getProxyConfig() {
        return proxyConfig;
    }

    @Override
    public SSLContextBuilder getSslContextBuilder() {
        return sslContextBuilder;
    }

    @Override
    public boolean isNoHostVerification() {
        return noHostVerification;
    }

    @Override
    public boolean isForceRest() {
        return forceRest;
    }

    @Override
    public boolean isForceGrpc() {
        return forceGrpc;
    }

    @Override
    public TenantContextProvider getTenantProvider() {
        return tenantProvider;
    }

    @Override
    public long getCacheRefreshTimeout() {
        return cacheRefreshTimeout;
    }

    @Override
    public ServicelistLoader getServicelistLoader() {
        return servicelistLoader;
    }

    @Override
    public boolean shouldBypassAccessServer() {
        return bypassAccessServer;
    }

    @Override
    public boolean shouldSkipNodeRegistration() {
        return skipNodeRegistration;
    }

    @Override
    public boolean shouldUseSharedGrpcChannel() {
        return useSharedGrpcChannel;
    }

    @Override
    public long getExpireAfterWriteForUserCacheInSeconds() {
        return expireAfterWriteUserCache;
    }

    @Override
    public long getExpireAfterAccessForUserCacheInSeconds() {
        return expireAfterAccessUserCache;
    }

    @Override
    public long getUserCacheMaxSize() {
        return userCacheMaxSize;
    }

    @Override
    public long getScopeMatcherCacheMaxSize() {
        return scopeMatcherCacheMaxSize;
    }

    @Override
    public long getScopeMatcherCacheExpiryAfterAccessInSecs() {
        return scopeMatcherCacheExpiryAfterAccessInSecs;
    }

    @Override
    public String getGrpcPrefix() {
        return grpcPrefix;
    }

    @Override
    public UnaryOperator<String> getFeatureFlagSystemDefaults() {
        return featureFlagSystemDefaults;
    }
}
