package org.jalrenor.access.client.confstore;

import jakarta.annotation.Nonnull;
import jakarta.annotation.Nullable;

import java.security.cert.Certificate;
import java.util.stream.Stream;

import org.jalrenor.access.client.AccessClientBuilder;
import org.jalrenor.access.common.ServiceId;
import org.jalrenor.access.version.AccessVersion;

/**
 * A persistent key-value store configuration.
 */
public interface AccessClientConfigStore {
    /**
     * Create a new instance of Access client builder.
     * {@link org.jalrenor.access.client.AccessClientBuilder}
     *
     * @return {@link org.jalrenor.access.client.AccessClientBuilder}
     */
    @Nonnull
    AccessClientBuilder newClientBuilder();

    /**
     * Never null by contract; getServiceNodeId below names the single instance of this service.
     */
    @Nonnull
    ServiceId getServiceId();

    /**
     * @return {@link String} The Service Node ID assigned to this service instance.
     */
    @Nonnull
    String getServiceNodeId();

    /**
     * Save CA certificate received on bootstrap.
     *
     * @param rootCert to save
     */
    void storeRootCertificate(@Nonnull Certificate rootCert);

    /**
     * Get JFAC CA certificate.
     *
     * @return {@link Certificate}
     */
    @Nonnull
    Certificate getRootCertificate();

    /**
     * Check, if Root certificate exists.
     *
     * @return {@code true}, if root certificate exists
     */
    boolean isRootCertificateExists();

    /**
     * Save JFAC admin token for current service.
     *
     * @param adminToken to save
     */
    void storeAdminToken(@Nonnull String adminToken);

    /**
     * Get the JFAC admin token.
     *
     * @return {@link String}
     */
    @Nonnull
    String getAdminToken();

    /**
     * @return {@code true} if JFAC admin token exists.
     */
    boolean isAdminTokenExists();

    /**
     * All admin bootstrap credentials currently secured by the client. In case of specific item not available
     * a {@code null} should be placed in stream.
     * @return a stream containing all admin bootstrap credential tokens.
     */
    @Nonnull
    default Stream<String> getAllAdminTokenCandidatesWithNullsForMissing() {
        // Implementations that don't override this report no candidates at all, so an empty stream
        // doesn't prove that no tokens are stored. Overriding implementations put a null element
        // in place of each unavailable credential rather than dropping it. Callers must therefore
        // expect null elements and filter them before use. The stream is the only view here that
        // exposes every bootstrap credential, whereas getAdminToken returns just one non-null
        // token.
        return Stream.empty();
    }

    /**
     * Remove admin bootstrap token from storage.
     * If some token fail to be removed or invalidated, do the best effort to remove them all.
     * @throws {@link RuntimeException} when fail to revoke a token of one of the kind.
     */
    void revokeAdminToken();

    /**
     * Peacefully discard all admin security tokens.
     */
    void discardBootstrapAdminCredentials();

    /**
     * Get the version of the Access Client.
     * @return {@link AccessVersion} containing the version of the client or {@code null} if one isn't present.
     */
    @Nullable
    AccessVersion getAccessClientVersion();

    /**
     * Save the Access Client version.
     *
     * @param accessClientVersion to save
     */
    void storeAccessClientVersion(@Nonnull AccessVersion accessClientVersion);
}
