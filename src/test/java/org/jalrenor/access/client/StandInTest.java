package org.jalrenor.access.client;

import org.jalrenor.access.standin.AccessServerStandIn;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/**
 * Starts a stand-in Access server for each test and builds an admin client against it, as a caller
 * would.
 */
public abstract class StandInTest {
    protected AccessServerStandIn server;
    protected AccessClient client;

    @BeforeEach
    void startStandIn() throws Exception {
        server = AccessServerStandIn.startOnFreePort();
        client = AccessClientBuilder.newBuilder().serverUrl(server.getUrl())
                .defaultAuth(new AccessAuthToken(server.getAdminToken())).create();
    }

    @AfterEach
    void stopStandIn() throws Exception {
        client.close();
        server.close();
    }
}
