/*
 * Client interface exposing a single non-null java.security.cert.Certificate, which its Javadoc
 * calls the root certificate.
 */
package org.jalrenor.access.client.cert;

import jakarta.annotation.Nonnull;

import java.security.cert.Certificate;

import org.jalrenor.access.client.AccessClientBase;

public interface CertClient extends AccessClientBase<CertClient> {

    /**
     * Returns the Access Root Certificate
     */
    @Nonnull
    Certificate getRootCertificate();
}
