/*
 * Abstract fluent configuration for an AccessClient: newBuilder loads the implementation class by
 * reflection, callers chain setters that each return the builder, and create produces the client.
 * Most settings come as a setter paired with a getter, so the implementation can read back what
 * was configured when it builds. The settings cover the server and gRPC URLs, timeouts, connection
 * limits, many cache sizes and expiries, gRPC keepalive, tracing, tenancy, certificates and bypass
 * flags.
 */
package org.jalrenor.access.client;

import jakarta.annotation.Nonnull;
import jakarta.annotation.Nullable;

import java.security.cert.Certificate;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

import org.apache.http.protocol.HttpProcessor;
import org.apache.http.ssl.SSLContextBuilder;
import org.jalrenor.access.common.ServerInfo;
import org.jalrenor.access.common.ServiceId;
import org.jalrenor.access.multitenant.TenantContextProvider;
import org.jalrenor.client.http.model.ProxyConfig;
import org.jalrenor.client.util.ServicelistLoader;
import org.jalrenor.common.opentracing.TraceHeaderInjector;
import org.jalrenor.common.opentracing.TraceIdExtractor;

public abstract class AccessClientBuilder {
    /**
     * Builds the implementation name by appending "Impl" to this class's fully qualified name, so
     * the implementation must live in this same package.
     */
    public static AccessClientBuilder newBuilder() {
        try {
            // Loads "org.jalrenor.access.client.AccessClientBuilderImpl". It must be on the classpath
            // and have a public no-arg constructor.
            Class<?> builderClass = Class.forName(AccessClientBuilder.class.getName() + "Impl");
            // Any failure in loading, constructing or casting, including a ClassCastException when
            // the loaded class is not a subclass, is caught just below.
            return (AccessClientBuilder) builderClass.newInstance();
        } catch (Exception e) {
            // Rethrows unchecked with the cause kept, so newBuilder either returns a builder or
            // throws, and never returns null.
            throw new RuntimeException("Failed to create an AccessClientBuilder instance.", e);
        }
    }

    /**
     * Defines the Access server URL e.g. http://localhost:8040/access.
     */
    public abstract AccessClientBuilder serverUrl(String serverUrl);
    /**
     * Getter for the value set by serverUrl; like the other getters here, it is declared abstract
     * and this type gives it no default.
     */
    public abstract String getServerUrl();

    /**
     * set the access server grpc url
     */
    public abstract AccessClientBuilder grpcUrl(String grpcUrl);

    /**
     * expireAfterAccessUserCache sets the expiration time for user cache, if not defined, no specific expiration time is configured
     */
    public abstract AccessClientBuilder expireAfterAccessUserCache(long expireAfterAccessUserCache);

    /**
     * expireAfterWriteUserCache sets the expiration time for user cache, if not defined, no specific expiration time is configured
     */
    public abstract AccessClientBuilder expireAfterWriteUserCache(long expireAfterWriteUserCache);

    /**
     * userCacheMaxSize sets the maximum size for user cache, if not defined, no specific max size is configured
     */
    public abstract AccessClientBuilder userCacheMaxSize(long userCacheMaxSize);

    /**
     * set to grpc url or fail
     */
    public abstract String getGrpcUrl();

    /**
     * Connection timeout, socket timeout and the connection pool size are ints, unlike the
     * long-valued cache settings further down.
     */
    public abstract AccessClientBuilder connectionTimeout(int connectionTimeout);
    public abstract int getConnectionTimeout();

    public abstract AccessClientBuilder socketTimeout(int socketTimeout);
    public abstract int getSocketTimeout();

    public abstract AccessClientBuilder maxConnections(int maxConnections);
    public abstract int getMaxConnections();

    public abstract AccessClientBuilder tokenVerificationResultCacheSize(long tokenVerificationResultCacheSize);
    public abstract long getTokenVerificationResultCacheSize();

    /**
     * Only a getter exists for the create-token cache size, so this type offers no way to set it.
     */
    public abstract long getCreateTokenResultCacheSize();

    /**
     * Token verification cache expiry is a long; the setter name carries no time unit.
     */
    public abstract AccessClientBuilder tokenVerificationResultCacheExpiry(long tokenVerificationResultCacheExpiry);
    public abstract long getTokenVerificationResultCacheExpiry();

    /**
     * In case the method used by this Rest client instance requires an "Authorization" header (e.g TOKEN)
     * then this is the value inserted into the header
     */
    public abstract AccessClientBuilder defaultAuth(AccessAuth authToken);
    /**
     * Nullable because a default auth may never be configured, in which case this returns null.
     */
    @Nullable
    public abstract AccessAuth getDefaultAuth();

    public abstract AccessClientBuilder serviceId(ServiceId serviceId);
    /**
     * Nullable for the same reason: serviceId may never be called.
     */
    @Nullable
    public abstract ServiceId getServiceId();

    /**
     * The root certificate is given either as a holder the caller supplies or as a bare
     * certificate.
     */
    public abstract AccessClientBuilder rootCertificate(RootCertificateHolder rootCertificateHolder);
    public abstract AccessClientBuilder rootCertificate(Certificate certificate);

    /**
     * Declared non-null, so callers can rely on a holder here even when no certificate was given;
     * the holder's own get can still return null.
     */
    @Nonnull
    public abstract RootCertificateHolder getRootCertificateHolder();

    /**
     * Taken as a supplier, so the value is read whenever the supplier is invoked, not fixed when
     * the builder is configured; the same holds for originUserIp.
     */
    public abstract AccessClientBuilder originUser(Supplier<String> originUser);
    public abstract Supplier<String> getOriginUser();

    public abstract AccessClientBuilder originUserIp(Supplier<String> originUserIp);
    public abstract Supplier<String> getOriginUserIp();

    public abstract AccessClientBuilder proxyConfig(ProxyConfig proxyConfig);
    public abstract ProxyConfig getProxyConfig();

    public abstract AccessClientBuilder sslContextBuilder(SSLContextBuilder sslContextBuilder);
    public abstract SSLContextBuilder getSslContextBuilder();

    public abstract AccessClientBuilder noHostVerification(boolean val);
    public abstract boolean isNoHostVerification();

    /**
     * forceRest and forceGrpc are separate flags, and this type does not stop both from being set.
     */
    public abstract boolean isForceRest();
    public abstract AccessClientBuilder forceRest(boolean val);

    public abstract boolean isForceGrpc();
    public abstract AccessClientBuilder forceGrpc(boolean val);

    public abstract TenantContextProvider getTenantProvider();
    public abstract AccessClientBuilder tenantProvider(TenantContextProvider tenantProvider);


    /**
     * Terminal step that returns the configured client; configure the builder before calling it.
     */
    abstract public AccessClient create();

    /**
     * Tracing accessors use one name for both directions: the one-argument form sets and the
     * no-argument form reads; startupPingRetries and most settings below follow the same pattern.
     */
    public abstract AccessClientBuilder traceIdExtractor(TraceIdExtractor traceIdExtractor);
    public abstract TraceIdExtractor traceIdExtractor();

    public abstract AccessClientBuilder traceHeaderInjector(TraceHeaderInjector traceHeaderInjector);
    public abstract TraceHeaderInjector traceHeaderInjector();

    public abstract AccessClientBuilder cacheRefreshTimeout(long cacheRefreshTimeout);
    public abstract long getCacheRefreshTimeout();

    public abstract AccessClientBuilder startupPingRetries(int retries);
    public abstract int startupPingRetries();

    public abstract AccessClientBuilder platformConfigStartupPingRetries(int startupPingRetries);
    public abstract int platformConfigStartupPingRetries();
    /**
     * Keepalive timeout is an int, while keepalive time is a long.
     */
    public abstract AccessClientBuilder grpcClientKeepAliveTimeout(int timeout);
    public abstract int grpcClientKeepAliveTimeout();
    public abstract long grpcClientKeepAliveTime();
    public abstract AccessClientBuilder grpcClientKeepAliveTime(long time);
    public abstract AccessClientBuilder grpcClientKeepaliveWithoutCalls(boolean withoutCalls);
    public abstract boolean grpcClientKeepaliveWithoutCalls();
    /**
     * The parameter name gives the resubscribe delay in seconds.
     */
    public abstract AccessClientBuilder grpcClientResubscribeDelay(int resubscribeDelaySec);
    public abstract int grpcClientResubscribeDelay();
    /**
     * Platform config cache settings: size, expiry, a separate fallback-cache expiry, and a flag
     * to ignore the fallback cache.
     */
    public abstract AccessClientBuilder platformConfigCacheSize(long size);
    public abstract long platformConfigCacheSize();
    public abstract AccessClientBuilder platformConfigCacheExpiry(long expiry);
    public abstract long platformConfigCacheExpiry();
    public abstract AccessClientBuilder platformConfigFallbackCacheExpiry(long expiry);
    public abstract long platformConfigFallbackCacheExpiry();
    public abstract AccessClientBuilder platformConfigFallbackCacheIgnored(boolean platformConfigFallbackCacheIgnored);
    public abstract boolean platformConfigFallbackCacheIgnored();

    public abstract AccessClientBuilder featureFlagCacheExpiry(long expiry);
    public abstract long featureFlagCacheExpiry();
    public abstract AccessClientBuilder featureFlagCacheSize(long size);
    public abstract long featureFlagCacheSize();

    /**
     * Projects config has its own cache size and expiry, plus a flag to ignore projects config.
     */
    public abstract AccessClientBuilder projectsConfigCacheSize(long size);
    public abstract long projectsConfigCacheSize();
    public abstract AccessClientBuilder projectsConfigCacheExpiry(long expiry);
    public abstract long projectsConfigCacheExpiry();
    public abstract AccessClientBuilder projectsConfigIgnored(boolean projectsConfigIgnored);
    public abstract boolean projectsConfigIgnored();

    public abstract AccessClientBuilder httpSsoConfigIgnored(boolean httpSsoConfigIgnored);
    public abstract boolean httpSsoConfigIgnored();

    public abstract ServerInfo serverInfo();
    public abstract AccessClientBuilder serverInfo(ServerInfo serverInfo);

    public abstract long grpcChannelInactiveTimeout();
    public abstract AccessClientBuilder grpcChannelInactiveTimeout(long grpcChannelInactiveTimeout);

    /**
     * The getter for the max inbound gRPC message size sits apart from its setter, with the cache
     * prefetch pair declared between them.
     */
    public abstract int grpcMaxInboundMessageSize();
    public abstract boolean cachePrefetchDisabled();
    public abstract AccessClientBuilder cachePrefetchDisabled(boolean value);

    public abstract AccessClientBuilder grpcMaxInboundMessageSize(int grpcMaxInboundMessageSize);

    public abstract long userGroupCacheExpiry();
    public abstract AccessClientBuilder userGroupCacheExpiry(long expiry);

    public abstract boolean scopedPrincipalAuthorizationEnabled();
    public abstract AccessClientBuilder scopedPrincipalAuthorizationEnabled(boolean scopedPrincipalAuthorizationEnabled);
    /**
     * Units are in the names: seconds for the authorization cache expiry, milliseconds for its
     * load timeout.
     */
    public abstract long authorizationCacheExpirySecs();
    public abstract AccessClientBuilder authorizationCacheExpirySecs(long authorizationCacheExpirySecs);
    public abstract long authorizationCacheLoadTimeoutMillis();
    public abstract AccessClientBuilder authorizationCacheLoadTimeoutMillis(long authorizationCacheLoadTimeoutMillis);
    public abstract boolean aclBasedCacheEnabled();
    public abstract AccessClientBuilder aclBasedCacheEnabled(boolean aclBasedCacheEnabled);
    /**
     * The ACL cache has separate expiries, both in seconds: one measured after last access and one
     * after last write.
     */
    public abstract long aclCacheAccessExpirySeconds();
    public abstract AccessClientBuilder aclCacheAccessExpirySeconds(long aclCacheExpirySeconds);
    public abstract long aclCacheWriteExpirySeconds();
    public abstract AccessClientBuilder aclCacheWriteExpirySeconds(long aclCacheWriteExpirySeconds);

    /**
     * Getter only; the matching httpProcessor setter is declared further down.
     */
    public abstract HttpProcessor httpProcessor();

    /**
     * The authentication cache uses the same access and write expiry split as the ACL cache, plus
     * a maximum size.
     */
    public abstract long authenticationCacheAccessExpirySeconds();
    public abstract AccessClientBuilder authenticationCacheAccessExpirySeconds(long authenticationCacheExpirySeconds);
    public abstract long authenticationCacheWriteExpirySeconds();
    public abstract AccessClientBuilder authenticationCacheWriteExpirySeconds(long authenticationCacheWriteExpirySeconds);
    public abstract long authenticationCacheMaxSize();
    public abstract AccessClientBuilder authenticationCacheMaxSize(long authenticationCacheMaxSize);

    public abstract AccessClientBuilder httpProcessor(HttpProcessor httpProcessor);

    public abstract AccessClientBuilder servicelistLoader(ServicelistLoader servicelistLoader);

    public abstract ServicelistLoader getServicelistLoader();

    public abstract AccessClientBuilder bypassAccessServer(boolean flag);

    public abstract boolean shouldBypassAccessServer();

    public abstract AccessClientBuilder skipNodeRegistration(boolean flag);

    public abstract boolean shouldSkipNodeRegistration();

    public abstract AccessClientBuilder useSharedGrpcChannel(boolean flag);

    public abstract boolean shouldUseSharedGrpcChannel();

    /**
     * Read-back for expireAfterWriteUserCache, expireAfterAccessUserCache and userCacheMaxSize
     * declared above; the getter names state seconds where the setter names give no unit.
     */
    public abstract long getExpireAfterWriteForUserCacheInSeconds();

    public abstract long getExpireAfterAccessForUserCacheInSeconds();

    public abstract long getUserCacheMaxSize();

    /**
     * The scope matcher cache has a maximum size and an expiry after access, in seconds.
     */
    public abstract AccessClientBuilder scopeMatcherCacheMaxSize(long scopeMatcherCacheMaxsize);

    public abstract long getScopeMatcherCacheMaxSize();

    public abstract AccessClientBuilder scopeMatcherCacheExpiryAfterAccessInSecs(long scopeCacheExpiry);

    public abstract long getScopeMatcherCacheExpiryAfterAccessInSecs();

    public abstract AccessClientBuilder grpcPrefix(String grpcPrefix);

    public abstract String getGrpcPrefix();

    /**
     * Takes a String-to-String operator for feature flag system defaults; the getter returns the
     * same operator type.
     */
    public abstract AccessClientBuilder featureFlagSystemDefaults(UnaryOperator<String> systemDefaults);

    public abstract UnaryOperator<String> getFeatureFlagSystemDefaults();
}
