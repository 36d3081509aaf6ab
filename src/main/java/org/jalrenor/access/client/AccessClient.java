package org.jalrenor.access.client;

import jakarta.annotation.Nonnull;
import jakarta.annotation.Nullable;

import java.io.Closeable;
import java.security.cert.Certificate;
import java.time.Duration;
import java.util.Optional;
import java.util.Set;

import javax.annotation.concurrent.ThreadSafe;

import org.jalrenor.access.client.auth.AuthClient;
import org.jalrenor.access.client.auth.GrpcAuthClient;
import org.jalrenor.access.client.auth.ldap.AuthSettingsClient;
import org.jalrenor.access.client.cert.CertClient;
import org.jalrenor.access.client.config.ConfigClient;
import org.jalrenor.access.client.group.GroupsClient;
import org.jalrenor.access.client.group.GrpcGroupsClient;
import org.jalrenor.access.client.imports.ImportClient;
import org.jalrenor.access.client.lock.LockClient;
import org.jalrenor.access.client.notify.NotifyClient;
import org.jalrenor.access.client.permission.GrpcPermissionsClient;
import org.jalrenor.access.client.permission.GrpcPermissionsV2Client;
import org.jalrenor.access.client.permission.PermissionsClient;
import org.jalrenor.access.client.platformconfig.GrpcPlatformConfigClient;
import org.jalrenor.access.client.platformconfig.LicenseClient;
import org.jalrenor.access.client.project.GrpcProjectClient;
import org.jalrenor.access.client.registry.RegistryClient;
import org.jalrenor.access.client.system.GrpcSystemClient;
import org.jalrenor.access.client.system.SystemClient;
import org.jalrenor.access.client.token.TokenClient;
import org.jalrenor.access.client.topology.TopologyClient;
import org.jalrenor.access.client.user.GrpcUsersClient;
import org.jalrenor.access.client.user.UsersClient;
import org.jalrenor.access.client.vaults.AccessVaultClient;
import org.jalrenor.access.common.ServiceId;
import org.jalrenor.access.router.RouterGrpcClient;
import org.jalrenor.client.http.RestRequest;
import org.jalrenor.client.http.RestResponse;
import org.jalrenor.security.crypto.EncryptionWrapper;

/**
 * Represents a client for JFrog Access.
 * A client can use the following access methods:
 * - An 'Access Token' on the Authorization header - used by a 3rd party who wishes to impersonate some entity such as a nodeId
 * - A client certificate - used by Artifactory, also to impersonate entities such as users
 * In any case the permissions to which the client has access to are based on the permissions as configured in Access
 */
@ThreadSafe
public interface AccessClient extends Closeable, AccessClientBase<AccessClient> {
    /**
     * The authorization method that is used on this client
     */
    AccessAuth getAuth();

    /**
     * token client
     */
    @Nonnull
    TokenClient token();

    /**
     * cert client
     */
    @Nonnull
    CertClient cert();

    /**
     * system client
     */
    @Nonnull
    SystemClient system();

    /**
     * system grpc client
     */
    @Nonnull
    GrpcSystemClient grpcSystem();

    /**
     * auth client
     */
    @Nonnull
    AuthClient auth();

    /**
     * cached auth client - will cache responses from the server
     */
    @Nonnull
    AuthClient cachedAuth();

    /**
     * auth client
     */
    @Nonnull
    GrpcAuthClient grpcAuth(AuthSettingsClient settingsClient);

    /**
     * rest users client
     */
    @Nonnull
    UsersClient users();

    /**
     * rest users client - will cache responses from the server
     */
    @Nonnull
    UsersClient cachedUsers();

    /**
     * grpc users client
     */
    @Nonnull
    GrpcUsersClient grpcUsers();

    /**
     * rest groups client
     */
    @Nonnull
    GroupsClient groups();

    /**
     * grpc groups client
     */
    @Nonnull
    GrpcGroupsClient grpcGroups();

    /**
     * rest permissions client
     */
    @Nonnull
    PermissionsClient permissions();

    /**
     * notify client
     */
    @Nonnull
    NotifyClient notifications();

    /**
     * permissions client
     */
    @Nonnull
    GrpcPermissionsClient grpcPermissions();

    /**
     * permissions client
     */
    @Nonnull
    GrpcPermissionsV2Client grpcPermissionsV2();

    /**
     * platformconfigs client
     */
    @Nonnull
    GrpcPlatformConfigClient cachedGrpcPlatformConfigs();

    /**
     * platformconfigs client
     */
    @Nonnull
    GrpcPlatformConfigClient cachedGrpcPlatformConfigs(Set<String> platformConfigNames);

    LicenseClient cachedLicense();

    AuthSettingsClient cachedAuthSettingClient(EncryptionWrapper encryptionWrapper);

    /**
     * Consider using cachedGrpcPlatformConfig instead
     * platformconfigs client
     */
    @Deprecated
    @Nonnull
    default GrpcPlatformConfigClient grpcPlatformConfigs() {
        // Delegates to the cached variant, so callers of the old name get cached behavior too.
        return cachedGrpcPlatformConfigs();
    }

    /**
     * project client
     */
    @Nonnull
    GrpcProjectClient cachedGrpcProject();

    /**
     * Consider using cachedGrpcProject instead
     * project client
     */
    @Deprecated
    @Nonnull
    default GrpcProjectClient grpcProject() {
        // Delegates to the cached variant, so old callers get cached project data.
        return cachedGrpcProject();
    }

    /**
     * Registry client
     */
    @Nonnull
    RegistryClient registry();

    /**
     * Import client
     */
    @Nonnull
    ImportClient imports();

    /**
     * Config client
     */
    @Nonnull
    ConfigClient config();

    /**
     * Router client
     */
    @Nonnull
    RouterGrpcClient router();

    /**
     * Topology client
     */
    @Nonnull
    TopologyClient topology();

    AccessVaultClient vaults();

    /**
     * Will issue a ping to the Access server to determine if it is alive.
     * If the ping operation was unsuccessful throw exception
     * @deprecated use #readiness() or #liveness()
     */
    @Deprecated
    void ping();

    /**
     * Will issue a readiness check to the Access server to determine if it is ready to take requests.
     * If the check is unsuccessful throw exception
     */
    void readiness();

    /**
     * Will issue a liveness check to the Access server to determine if it is alive.
     * If the check is unsuccessful throw exception
     */
    void liveness();

    /**
     * Will re-register the saved root certificate at the Access server, which is then used to verify
     * signed JWT's sent by this service.
     * @param certificate The certificate to use - if null an existing certificate is used
     */
    void updateRootCertificate(@Nullable Certificate certificate);

    /**
     * Will re-register the saved RSA public key at the Access server, which is then used to verify JWT's signed
     * using the relative private key.
     * @param serviceId the service ID to be registered. Should ve null only if you REALLY know what you're doing
     */
    void updateServiceId(@Nullable ServiceId serviceId);

    /**
     * Will send a rest request to the Access server. The request URL and body should already be completed
     * For use by simple clients that do not require specific functionality
     */
    @Nonnull
    RestResponse restCall(RestRequest request);

    /**
     * Will get the url to the Access server - this is the service id url with a /access context path
     */
    @Nonnull
    String getAccessServerUrl();

    /**
     * Returns a primitive, so there is always a value; the annotation adds no null guarantee.
     */
    @Nonnull
    boolean isServerBypassed();

    @Nonnull
    boolean shouldSkipNodeRegistration();

    @Nonnull
    Optional<String> getTenantID();

    /**
     * The name, resource and duration are passed through as given; nothing is checked here.
     */
    @Nonnull
    LockClient lock(String name, String resource, Duration duration);
}
