/*
 * Tests the top-level client against the server that the base test class starts fresh for each
 * test, together with its admin client. They cover the builder's settings and the client it
 * creates, health checks before and after the server stops, swapping the auth token with and
 * without a fallback, raw REST calls that return any status, and how AccessClientHttpException
 * builds its errors model and message from a response.
 */
package org.jalrenor.access.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;

import org.jalrenor.access.common.ServiceId;
import org.jalrenor.client.http.RestRequest;
import org.jalrenor.client.http.RestResponse;
import org.junit.jupiter.api.Test;

class AccessClientTest extends StandInTest {

    @Test
    void buildsClientFromItsSettings() throws Exception {
        // The builder's getters must echo what was set on it, and the built client must report the
        // URL, bypass flag and tenant it was given.
        ServiceId serviceId = ServiceId.fromFormattedName("app@node-1");
        AccessClientBuilder builder = AccessClientBuilder.newBuilder().serverUrl(server.getUrl())
                .serviceId(serviceId).socketTimeout(1234).userCacheMaxSize(7).bypassAccessServer(true)
                .tenantProvider(() -> "tenant-a").startupPingRetries(2);
        assertEquals(1234, builder.getSocketTimeout());
        assertEquals(7, builder.getUserCacheMaxSize());
        assertSame(serviceId, builder.getServiceId());
        // The root certificate holder always exists but holds nothing until a certificate is set
        // into it, as SystemClientTest does.
        assertNotNull(builder.getRootCertificateHolder());
        assertNull(builder.getRootCertificateHolder().get());
        try (AccessClient created = builder.create()) {
            assertTrue(created instanceof AccessClientImpl);
            assertFalse(created.hasAuth());
            assertEquals(server.getUrl(), created.getAccessServerUrl());
            assertTrue(created.isServerBypassed());
            assertFalse(created.shouldSkipNodeRegistration());
            assertEquals(Optional.of("tenant-a"), created.getTenantID());
        }
        // The tenant provider belongs only to the client built above; the shared client had none
        // set and so reports an empty tenant.
        assertEquals(Optional.empty(), client.getTenantID());
    }

    @Test
    void healthChecksAnswerOrThrow() throws Exception {
        client.ping();
        client.readiness();
        client.liveness();
        // Once the server is closed, the next health call must throw AccessClientException.
        server.close();
        assertThrows(AccessClientException.class, client::liveness);
    }

    @Test
    void useAuthSendsOtherTokenAndFallsBackOnlyAfterRefusal() throws Exception {
        // The derived client sends the unknown token in place of the admin one, so the server
        // refuses it with 401 and a Token not found message.
        AccessClient stranger = client.useAuth(new AccessAuthToken("not-a-token"));
        AccessClientHttpException refused = assertThrows(AccessClientHttpException.class,
                () -> ((AccessClientImpl) stranger).store().list("things", Object.class));
        assertEquals(401, refused.getStatusCode());
        // Closing the derived client must leave the original one usable, which the liveness call
        // confirms.
        stranger.close();
        client.liveness();
        assertTrue(refused.getExceptionMessage().contains("Token not found"));

        // The counter records how often the fallback supplier is asked: once, after the first
        // refusal. Its staying at 1 after the ping shows the supplier is not asked again.
        AtomicInteger asked = new AtomicInteger();
        AccessClient withFallback = client.useAuth(new AccessAuthToken("not-a-token"), () -> {
            asked.incrementAndGet();
            return client.getAuth();
        });
        assertEquals(200, withFallback.restCall(RestRequest.builder().path("/api/v1/store/things").build()).getStatusCode());
        assertEquals(1, asked.get());
        withFallback.restCall(RestRequest.builder().path("/api/v1/system/ping").build());
        assertEquals(1, asked.get());
    }

    @Test
    void restCallReturnsAnswerWhateverItsStatus() {
        // restCall returns the response as it is. The PUT with a JSON body answers with the stored
        // document, and a read of a missing key comes back as a 404 response with headers instead
        // of an exception.
        RestResponse created = client.restCall(RestRequest.builder().method("PUT").path("/api/v1/store/things/a")
                .header("Content-Type", "application/json").body("{\"size\":3}").build());
        assertEquals(200, created.getStatusCode());
        assertTrue(created.getBody().contains("\"size\":3"));
        RestResponse missing = client.restCall(RestRequest.builder().path("/api/v1/store/things/b").build());
        assertEquals(404, missing.getStatusCode());
        assertTrue(missing.getHeaders().containsKey("Content-Type"));
    }

    @Test
    void serverErrorsCarryTheServersMessages() {
        // The typed store call throws, and the server's JSON error body is parsed into the
        // exception's message and the code of its first error.
        AccessClientHttpException missing = assertThrows(AccessClientHttpException.class,
                () -> ((AccessClientImpl) client).store().delete("things", "nothing"));
        assertEquals(404, missing.getStatusCode());
        assertEquals("things 'nothing' not found", missing.getExceptionMessage());
        assertEquals("NOT_FOUND", missing.getErrorsModel().getErrors().get(0).getCode());

        // For bodies that are not JSON, status 502 gets an errors model built from the status code
        // and reason phrase. Status 302 gets no model and only the formatted status line as its
        // message, and an empty reason leaves nothing after the colon.
        AccessClientHttpException notJson = new AccessClientHttpException(502, "Bad Gateway", "<html>down</html>");
        assertEquals("502", notJson.getErrorsModel().getErrors().get(0).getCode());
        assertEquals("Bad Gateway", notJson.getErrorsModel().getErrors().get(0).getDetails());
        AccessClientHttpException moved = new AccessClientHttpException(302, "Found", "<html>moved</html>");
        assertNull(moved.getErrorsModel());
        assertEquals("HTTP response status 302:Found", moved.getExceptionMessage());
        assertEquals("HTTP response status 401:", new AccessClientHttpException(401, "", "").getExceptionMessage());
    }
}
