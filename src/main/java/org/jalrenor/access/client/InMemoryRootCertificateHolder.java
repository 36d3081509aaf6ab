/*
 * Keeps the root certificate in a plain mutable field that may be null: set replaces it and get
 * returns whatever was last stored.
 */
package org.jalrenor.access.client;

import jakarta.annotation.Nullable;

import java.security.cert.Certificate;

public class InMemoryRootCertificateHolder implements RootCertificateHolder {

    private Certificate rootCert;

    /**
     * Starts empty, so get returns null until set is called.
     */
    public InMemoryRootCertificateHolder() {
        this(null);
    }

    public InMemoryRootCertificateHolder(@Nullable Certificate rootCert) {
        this.rootCert = rootCert;
    }

    @Nullable
    @Override
    public Certificate get() {
        return rootCert;
    }

    @Override
    public void set(@Nullable Certificate certificate) {
        this.rootCert = certificate;
    }
}
