/*
 * Turns builder settings into a working client: the public constructor builds one
 * AccessHttpTransport and one ChangeFeed, then may poll liveness until the server answers. Calls
 * from the document store and from the json and send helpers end in restCall, which adds this
 * instance's auth and may retry once with a fallback auth. useAuth makes a sibling that reuses the
 * builder, transport and feed but carries its own auth, fallback, document store and memoized
 * caches, and only the created instance closes the shared parts. Most sub-client accessors return
 * a new object on each call, while the cached ones are memoized per instance.
 */
package org.jalrenor.access.client;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JavaType;
import com.google.common.base.Suppliers;

import jakarta.annotation.Nonnull;
import jakarta.annotation.Nullable;

import java.io.IOException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.time.Duration;
import java.util.Base64;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Supplier;

import org.jalrenor.access.client.auth.AuthClient;
import org.jalrenor.access.client.auth.AuthClientImpl;
import org.jalrenor.access.client.auth.GrpcAuthClient;
import org.jalrenor.access.client.auth.GrpcAuthClientImpl;
import org.jalrenor.access.client.auth.ldap.AuthSettingsClient;
import org.jalrenor.access.client.auth.ldap.AuthSettingsClientImpl;
import org.jalrenor.access.client.cert.CertClient;
import org.jalrenor.access.client.cert.CertClientImpl;
import org.jalrenor.access.client.config.ConfigClient;
import org.jalrenor.access.client.config.ConfigClientImpl;
import org.jalrenor.access.client.group.GroupsClient;
import org.jalrenor.access.client.group.GroupsClientImpl;
import org.jalrenor.access.client.group.GrpcGroupsClient;
import org.jalrenor.access.client.group.GrpcGroupsClientImpl;
import org.jalrenor.access.client.imports.ImportClient;
import org.jalrenor.access.client.imports.ImportClientImpl;
import org.jalrenor.access.client.lock.LockClient;
import org.jalrenor.access.client.lock.LockClientImpl;
import org.jalrenor.access.client.notify.NotifyClient;
import org.jalrenor.access.client.notify.NotifyClientImpl;
import org.jalrenor.access.client.permission.GrpcPermissionsClient;
import org.jalrenor.access.client.permission.GrpcPermissionsClientImpl;
import org.jalrenor.access.client.permission.GrpcPermissionsV2Client;
import org.jalrenor.access.client.permission.GrpcPermissionsV2ClientImpl;
import org.jalrenor.access.client.permission.PermissionsClient;
import org.jalrenor.access.client.permission.PermissionsClientImpl;
import org.jalrenor.access.client.platformconfig.GrpcPlatformConfigClient;
import org.jalrenor.access.client.platformconfig.GrpcPlatformConfigClientImpl;
import org.jalrenor.access.client.platformconfig.LicenseClient;
import org.jalrenor.access.client.platformconfig.LicenseClientImpl;
import org.jalrenor.access.client.project.GrpcProjectClient;
import org.jalrenor.access.client.project.GrpcProjectClientImpl;
import org.jalrenor.access.client.registry.RegistryClient;
import org.jalrenor.access.client.registry.RegistryClientImpl;
import org.jalrenor.access.client.system.GrpcSystemClient;
import org.jalrenor.access.client.system.GrpcSystemClientImpl;
import org.jalrenor.access.client.system.SystemClient;
import org.jalrenor.access.client.system.SystemClientImpl;
import org.jalrenor.access.client.token.TokenClient;
import org.jalrenor.access.client.token.TokenClientImpl;
import org.jalrenor.access.client.topology.TopologyClient;
import org.jalrenor.access.client.topology.TopologyClientImpl;
import org.jalrenor.access.client.user.CachedUsersClientImpl;
import org.jalrenor.access.client.user.GrpcUsersClient;
import org.jalrenor.access.client.user.GrpcUsersClientImpl;
import org.jalrenor.access.client.user.UsersClient;
import org.jalrenor.access.client.user.UsersClientImpl;
import org.jalrenor.access.client.vaults.AccessVaultClient;
import org.jalrenor.access.client.vaults.AccessVaultClientImpl;
import org.jalrenor.access.common.ServiceId;
import org.jalrenor.access.router.RouterGrpcClient;
import org.jalrenor.access.router.RouterGrpcClientImpl;
import org.jalrenor.client.http.RestRequest;
import org.jalrenor.client.http.RestResponse;
import org.jalrenor.common.JsonUtils;
import org.jalrenor.security.crypto.EncryptionWrapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The client that {@link AccessClientBuilderImpl#create()} makes. Clients made from it by
 * {@code useAuth} share its transport and change feed.
 */
public class AccessClientImpl implements AccessClient {
    private static final Logger log = LoggerFactory.getLogger(AccessClientImpl.class);
    /**
     * Pause, in milliseconds, between failed startup liveness attempts.
     */
    private static final long PING_RETRY_MILLIS = 500;

    private final AccessClientBuilder builder;
    private final AccessHttpTransport transport;
    private final ChangeFeed feed;
    private final AccessAuth auth;
    /** Made by create(), not by useAuth: the one to close the shared transport and change feed. */
    private final boolean created;
    /**
     * Read lazily, and only when the first answer is 401, 403 or 404. It is null on the created
     * client and on siblings made by useAuth with auth alone.
     */
    @Nullable
    private final Supplier<AccessAuth> fallbackAuth;
    /**
     * Built per instance, so a sibling's store sends with the sibling's auth and fallback.
     */
    private final DocumentStore store = new DocumentStore(this);
    /**
     * Suppliers.memoize builds the cached users client on first use and returns that same object
     * afterwards; each sibling gets its own instance.
     */
    private final Supplier<UsersClient> cachedUsers = Suppliers.memoize(() -> new CachedUsersClientImpl(this));
    private final Supplier<GrpcPlatformConfigClientImpl> platformConfigs = Suppliers.memoize(() -> new GrpcPlatformConfigClientImpl(this));

    AccessClientImpl(AccessClientBuilder builder) {
        this.builder = builder;
        this.transport = new AccessHttpTransport(builder);
        this.auth = builder.getDefaultAuth();
        this.fallbackAuth = null;
        this.created = true;
        // Receives this half-built client, whose builder, transport and auth are already assigned
        // at this point.
        this.feed = new ChangeFeed(this);
        // With the default of 0 retries, no call is made. With 3, a server that answers on the
        // second try costs one failed call and one 500 ms pause. If every attempt fails, the
        // constructor still returns normally, having slept after the last failure too.
        for (int attempt = 0; attempt < builder.startupPingRetries(); attempt++) {
            try {
                liveness();
                break;
            } catch (AccessClientException e) {
                log.info("Access server not answering yet (attempt {}): {}", attempt + 1, e.getMessage());
                sleep(PING_RETRY_MILLIS);
            }
        }
    }

    /**
     * Field initialisers still run here, so the sibling gets a fresh store, cachedUsers,
     * platformConfigs, cachedAuth and cachedGrpcProject, while the builder, transport and feed are
     * the origin's.
     */
    private AccessClientImpl(AccessClientImpl origin, AccessAuth auth, @Nullable Supplier<AccessAuth> fallbackAuth) {
        this.builder = origin.builder;
        this.transport = origin.transport;
        this.feed = origin.feed;
        this.auth = auth;
        this.fallbackAuth = fallbackAuth;
        this.created = false;
    }

    public AccessClientBuilder getBuilder() {
        return builder;
    }

    /**
     * The change feed that this client and those made from it share.
     */
    public ChangeFeed changeFeed() {
        return feed;
    }

    /**
     * The server's document store, with this client's auth.
     */
    public DocumentStore store() {
        return store;
    }

    /**
     * Sends a call and returns its body.
     *
     * @throws AccessClientHttpException when the server answers outside 2xx
     */
    public String send(String method, String path, @Nullable String contentType, @Nullable String body) {
        RestRequest.RestRequestBuilder request = RestRequest.builder().method(method).path(path).body(body);
        // Content-Type is added only when given; ping, readiness and liveness pass null.
        if (contentType != null) {
            request.header("Content-Type", contentType);
        }
        RestResponse response = restCall(request.build());
        // Turns any non-success answer into an exception carrying the status and body, so callers
        // of send only ever see a successful body.
        if (!response.isSuccessful()) {
            throw new AccessClientHttpException(response.getStatusCode(), response.getBody(), response.getBody());
        }
        return response.getBody();
    }

    /**
     * Sends the body as JSON and reads the answer as the given type; null for {@code Void} or no answer.
     */
    public <T> T json(String method, String path, @Nullable Object body, JavaType type) {
        // A null body is sent with no entity at all, rather than being serialized as JSON null.
        String answer = send(method, path, "application/json",
                body == null ? null : JsonUtils.getInstance().valueToString(body));
        // An empty answer gives null even for non-Void types, for example a 204 with an empty
        // body; for Void the answer is never parsed.
        return type.getRawClass() == Void.class || answer.isEmpty() ? null : JsonUtils.getInstance().readValue(answer, type);
    }

    public <T> T json(String method, String path, @Nullable Object body, Class<T> type) {
        // Both overloads only convert the Class or TypeReference into a Jackson JavaType and
        // delegate.
        return json(method, path, body, JsonUtils.getInstance().getMapper().constructType(type));
    }

    public <T> T json(String method, String path, @Nullable Object body, TypeReference<T> type) {
        return json(method, path, body, JsonUtils.getInstance().getMapper().getTypeFactory().constructType(type));
    }

    @Nonnull
    @Override
    public RestResponse restCall(RestRequest request) {
        // When auth is null, the transport sends no Authorization header.
        RestResponse response = transport.execute(request, auth);
        int status = response.getStatusCode();
        // There is at most one retry: a first 404, for example, is sent again with
        // fallbackAuth.get(), and that second answer is returned whatever its status. Other
        // statuses, such as 500, are returned without a retry.
        if (fallbackAuth != null && (status == 401 || status == 403 || status == 404)) {
            response = transport.execute(request, fallbackAuth.get());
        }
        return response;
    }

    @Override
    public AccessClientImpl useAuth(AccessAuth auth) {
        return useAuth(auth, null);
    }

    @Override
    public AccessClientImpl useAuth(AccessAuth auth, @Nullable Supplier<AccessAuth> fallbackAuth) {
        // The sibling shares the transport and feed, so closing it does nothing; the origin must
        // stay open while any sibling is in use.
        return new AccessClientImpl(this, auth, fallbackAuth);
    }

    @Override
    public boolean hasAuth() {
        return auth != null;
    }

    @Override
    public AccessAuth getAuth() {
        return auth;
    }

    @Deprecated
    @Override
    public void ping() {
        send("GET", "/api/v1/system/ping", null, null);
    }

    @Override
    public void readiness() {
        send("GET", "/api/v1/system/readiness", null, null);
    }

    @Override
    public void liveness() {
        send("GET", "/api/v1/system/liveness", null, null);
    }

    @Nonnull
    @Override
    public String getAccessServerUrl() {
        return transport.getServerUrl();
    }

    @Override
    public boolean isServerBypassed() {
        return builder.shouldBypassAccessServer();
    }

    @Override
    public boolean shouldSkipNodeRegistration() {
        return builder.shouldSkipNodeRegistration();
    }

    @Nonnull
    @Override
    public Optional<String> getTenantID() {
        // Empty when no tenant provider is set, and also when the provider returns a null id,
        // because Optional.map turns null into empty.
        return Optional.ofNullable(builder.getTenantProvider()).map(provider -> provider.getTenantId());
    }

    @Override
    public void close() throws IOException {
        // A sibling from useAuth skips both because it does not own them; the feed is closed
        // before the transport.
        if (created) {
            feed.close();
            transport.close();
        }
    }

    /**
     * Restores the interrupt flag instead of throwing, so the startup loop carries on; later
     * sleeps then return at once, since Thread.sleep throws straight away on a thread whose flag
     * is set.
     */
    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    // ---- sub-clients

    @Nonnull
    @Override
    public TokenClient token() {
        return new TokenClientImpl(this);
    }

    @Nonnull
    @Override
    public CertClient cert() {
        return new CertClientImpl(this);
    }

    @Nonnull
    @Override
    public SystemClient system() {
        return new SystemClientImpl(this);
    }

    @Nonnull
    @Override
    public GrpcSystemClient grpcSystem() {
        return new GrpcSystemClientImpl(this);
    }

    @Nonnull
    @Override
    public AuthClient auth() {
        // Returns a fresh, uncached auth client on each call; cachedAuth below memoizes the one
        // from AuthClientImpl.cached.
        return new AuthClientImpl(this, null);
    }

    private final Supplier<AuthClient> cachedAuth = Suppliers.memoize(() -> AuthClientImpl.cached(this));

    @Nonnull
    @Override
    public AuthClient cachedAuth() {
        return cachedAuth.get();
    }

    @Nonnull
    @Override
    public GrpcAuthClient grpcAuth(AuthSettingsClient settingsClient) {
        return new GrpcAuthClientImpl(this, settingsClient);
    }

    @Nonnull
    @Override
    public UsersClient users() {
        return new UsersClientImpl(this);
    }

    @Nonnull
    @Override
    public UsersClient cachedUsers() {
        return cachedUsers.get();
    }

    @Nonnull
    @Override
    public GrpcUsersClient grpcUsers() {
        return new GrpcUsersClientImpl(this);
    }

    @Nonnull
    @Override
    public GroupsClient groups() {
        return new GroupsClientImpl(this);
    }

    @Nonnull
    @Override
    public GrpcGroupsClient grpcGroups() {
        return new GrpcGroupsClientImpl(this);
    }

    @Nonnull
    @Override
    public PermissionsClient permissions() {
        return new PermissionsClientImpl(this);
    }

    @Nonnull
    @Override
    public NotifyClient notifications() {
        return new NotifyClientImpl(this);
    }

    @Nonnull
    @Override
    public GrpcPermissionsClient grpcPermissions() {
        return new GrpcPermissionsClientImpl(this);
    }

    @Nonnull
    @Override
    public GrpcPermissionsV2Client grpcPermissionsV2() {
        return new GrpcPermissionsV2ClientImpl(this);
    }

    @Nonnull
    @Override
    public GrpcPlatformConfigClient cachedGrpcPlatformConfigs() {
        return platformConfigs.get();
    }

    @Nonnull
    @Override
    public GrpcPlatformConfigClient cachedGrpcPlatformConfigs(Set<String> platformConfigNames) {
        // Prefetch runs on the same memoized instance that the no-argument form returns, so names
        // prefetched here are added to that shared client.
        return platformConfigs.get().prefetch(platformConfigNames);
    }

    @Override
    public LicenseClient cachedLicense() {
        return new LicenseClientImpl(this);
    }

    @Override
    public AuthSettingsClient cachedAuthSettingClient(EncryptionWrapper encryptionWrapper) {
        return new AuthSettingsClientImpl(this, encryptionWrapper);
    }

    private final Supplier<GrpcProjectClient> cachedGrpcProject = Suppliers.memoize(() -> new GrpcProjectClientImpl(this));

    @Nonnull
    @Override
    public GrpcProjectClient cachedGrpcProject() {
        return cachedGrpcProject.get();
    }

    @Nonnull
    @Override
    public RegistryClient registry() {
        return new RegistryClientImpl(this);
    }

    @Nonnull
    @Override
    public ImportClient imports() {
        return new ImportClientImpl(this);
    }

    @Nonnull
    @Override
    public ConfigClient config() {
        return new ConfigClientImpl(this);
    }

    @Nonnull
    @Override
    public RouterGrpcClient router() {
        return new RouterGrpcClientImpl(this);
    }

    @Nonnull
    @Override
    public TopologyClient topology() {
        return new TopologyClientImpl(this);
    }

    @Override
    public AccessVaultClient vaults() {
        return new AccessVaultClientImpl(this);
    }

    @Override
    public void updateRootCertificate(@Nullable Certificate certificate) {
        // With null, falls back to the certificate in the builder's root certificate holder.
        Certificate registered = certificate != null ? certificate : builder.getRootCertificateHolder().get();
        try {
            // Stores the certificate as PEM in the certificates collection, under the service's
            // formatted name. getMimeEncoder wraps the Base64 at 76 characters with CRLF between
            // lines, and the BEGIN and END lines are added around it. A ServiceId must be set on
            // the builder.
            store.put("certificates", builder.getServiceId().getFormattedName(), Map.of("certificate",
                    "-----BEGIN CERTIFICATE-----\n" + Base64.getMimeEncoder().encodeToString(registered.getEncoded())
                            + "\n-----END CERTIFICATE-----\n"), Map.class);
        } catch (CertificateEncodingException e) {
            throw new AccessClientException(e);
        }
    }

    @Override
    public void updateServiceId(@Nullable ServiceId serviceId) {
        // Registers the service by writing an empty map under its formatted name; null falls back
        // to the builder's ServiceId.
        store.put("services", (serviceId != null ? serviceId : builder.getServiceId()).getFormattedName(), Map.of(), Map.class);
    }

    @Nonnull
    @Override
    public LockClient lock(String name, String resource, Duration duration) {
        // Returns a new lock client on each call, bound to this client's auth and to the given
        // name, resource and duration.
        return new LockClientImpl(this, name, resource, duration);
    }
}
