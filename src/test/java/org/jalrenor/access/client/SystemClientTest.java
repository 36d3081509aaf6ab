/*
 * Tests system-level calls. A client built with its own service id fetches the server's root
 * certificate, stores it and registers its service ids in the topology. The admin client reads
 * server info and round-trips the server's data through export and import.
 */
package org.jalrenor.access.client;

import static org.junit.jupiter.api.Assertions.*;

import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Map;

import org.jalrenor.access.common.ServiceId;
import org.junit.jupiter.api.Test;

class SystemClientTest extends StandInTest {

    @Test
    void registersCertificateAndServices() throws Exception {
        ServiceId self = ServiceId.fromFormattedName("app@node-1");
        // Formatting a ServiceId and parsing it back must give an equal id, since the topology
        // list below is compared by equality.
        ServiceId db = ServiceId.fromFormattedName(new ServiceId("db", "1").toString());
        try (AccessClientImpl app = (AccessClientImpl) AccessClientBuilder.newBuilder().serverUrl(server.getUrl())
                .defaultAuth(client.getAuth()).serviceId(self).create()) {
            X509Certificate cert = (X509Certificate) app.cert().getRootCertificate();
            assertEquals("CN=Access stand-in root", cert.getSubjectX500Principal().getName());
            app.getBuilder().getRootCertificateHolder().set(cert);
            // With null arguments the test expects the builder's certificate holder and service id
            // to be used, so the certificate is stored under app@node-1 and self joins the
            // topology.
            app.updateRootCertificate(null);
            assertTrue(app.store().find("certificates", "app@node-1", Map.class).isPresent());
            app.updateServiceId(null);
            app.updateServiceId(db);
            assertEquals(List.of(self, db), app.topology().getTopology().getServices());
        }
    }

    @Test
    void readsExportsAndImportsTheServer() throws Exception {
        DocumentStore store = ((AccessClientImpl) client).store();
        assertEquals("Access stand-in", client.system().getAccessServerName());
        assertEquals(client.system().getInfo().getServiceId(), client.system().getAccessServiceId());
        // Export captures the stored document, so the import after the delete must bring it back.
        store.put("things", "a", Map.of(), Map.class);
        client.system().exportAccessServer();
        store.delete("things", "a");
        client.system().importAccessServer();
        assertTrue(store.find("things", "a", Map.class).isPresent());
    }
}
