/*
 * Nullable get and set slot for the root certificate passed to
 * AccessClientBuilder.rootCertificate.
 */
package org.jalrenor.access.client;

import jakarta.annotation.Nullable;

import java.security.cert.Certificate;

public interface RootCertificateHolder {

    @Nullable
    Certificate get();

    void set(@Nullable Certificate certificate);
}
