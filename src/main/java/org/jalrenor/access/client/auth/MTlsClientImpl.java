/*
 * Reads a client certificate from a configured request header and returns its subject's common
 * name as the username. The header may be PEM with its BEGIN and END lines, or bare Base64, since
 * those lines are stripped and MIME decoding skips line breaks. Every failure becomes an
 * unsuccessful result with a reason, never an exception.
 */
package org.jalrenor.access.client.auth;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;

import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

import org.jalrenor.access.client.AccessClientImpl;
import org.jalrenor.access.client.SubClient;

public class MTlsClientImpl extends SubClient<MTlsClient> implements MTlsClient {

    public MTlsClientImpl(AccessClientImpl client) {
        super(client, MTlsClientImpl::new);
    }

    @Override
    public AuthenticationResult<String> extractUsername(HttpRequest httpRequest) {
        var mtls = client.config().getMTlsConfiguration();
        String header = httpRequest.getHeader(mtls.getCertificateHeader()).orElse(null);
        // The reason is set beforehand, so a disabled feature or missing header falls through to
        // the failed result.
        String reason = !mtls.isEnabled() ? "mTLS is not enabled" : "No certificate in header " + mtls.getCertificateHeader();
        try {
            if (mtls.isEnabled() && header != null) {
                var certificate = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(
                        new ByteArrayInputStream(Base64.getMimeDecoder().decode(header.replaceAll("-----[A-Z ]+-----", ""))));
                reason = "The certificate's subject has no common name";
                // RDNs come in LdapName order, rightmost first, and the first CN found wins.
                for (Rdn rdn : new LdapName(certificate.getSubjectX500Principal().getName()).getRdns()) {
                    if (rdn.getType().equalsIgnoreCase("CN")) {
                        return new AuthenticationResultImpl<>(rdn.getValue().toString(), "Authenticated");
                    }
                }
            }
        } catch (Exception e) {
            // Bad Base64, a non-certificate or an unparsable subject name all end here.
            reason = "Not a certificate: " + e.getMessage();
        }
        return new AuthenticationResultImpl<>(null, reason);
    }
}
