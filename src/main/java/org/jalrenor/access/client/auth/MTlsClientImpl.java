package org.jalrenor.access.client.auth;

import jakarta.annotation.Nonnull;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Optional;

import javax.naming.ldap.LdapName;

import org.jalrenor.access.client.AccessClientImpl;
import org.jalrenor.access.client.SubClient;
import org.jalrenor.access.rest.system.MTlsConfigurationModel;

public class MTlsClientImpl extends SubClient<MTlsClient> implements MTlsClient {

    public MTlsClientImpl(AccessClientImpl client) {
        super(client);
    }

    @Override
    protected MTlsClient withClient(AccessClientImpl client) {
        return new MTlsClientImpl(client);
    }

    @Nonnull
    @Override
    public AuthenticationResult<String> extractUsername(@Nonnull HttpRequest httpRequest) {
        MTlsConfigurationModel mtls = client.config().getMTlsConfiguration();
        if (!mtls.isEnabled()) {
            return new AuthenticationResultImpl<>(null, "mTLS is not enabled");
        }
        Optional<String> header = httpRequest.getHeader(mtls.getCertificateHeader());
        if (header.isEmpty()) {
            return new AuthenticationResultImpl<>(null, "No client certificate in header " + mtls.getCertificateHeader());
        }
        try {
            byte[] der = Base64.getMimeDecoder().decode(header.get().replaceAll("-----[A-Z ]+-----", ""));
            X509Certificate certificate = (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(der));
            return new LdapName(certificate.getSubjectX500Principal().getName()).getRdns().stream()
                    .filter(rdn -> rdn.getType().equalsIgnoreCase("CN"))
                    .map(rdn -> new AuthenticationResultImpl<>(rdn.getValue().toString(), "Authenticated")).findFirst()
                    .orElseGet(() -> new AuthenticationResultImpl<>(null, "The certificate's subject has no common name"));
        } catch (Exception e) {
            return new AuthenticationResultImpl<>(null, "Not a certificate: " + e.getMessage());
        }
    }
}
