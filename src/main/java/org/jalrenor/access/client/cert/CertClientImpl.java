/*
 * Fetches the server's root certificate as PEM text with a GET and parses it with the platform's
 * X.509 certificate factory, so callers receive a Certificate object instead of text.
 */
package org.jalrenor.access.client.cert;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import org.jalrenor.access.client.AccessClientException;
import org.jalrenor.access.client.AccessClientImpl;
import org.jalrenor.access.client.SubClient;

public class CertClientImpl extends SubClient<CertClient> implements CertClient {

    public CertClientImpl(AccessClientImpl client) {
        super(client, CertClientImpl::new);
    }

    @Override
    public Certificate getRootCertificate() {
        // The PEM body is turned into US-ASCII bytes before parsing, and a body that does not
        // parse becomes an AccessClientException that carries the raw text.
        String pem = client.send("GET", "/api/v1/cert", null, null);
        try {
            return CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(pem.getBytes(StandardCharsets.US_ASCII)));
        } catch (CertificateException e) {
            throw new AccessClientException("Not a certificate: " + pem, e);
        }
    }
}
