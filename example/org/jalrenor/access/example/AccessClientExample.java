package org.jalrenor.access.example;

import org.jalrenor.access.client.AccessAuthToken;
import org.jalrenor.access.client.AccessClient;
import org.jalrenor.access.client.AccessClientBuilder;
import org.jalrenor.access.standin.AccessServerStandIn;
import org.jalrenor.client.http.RestRequest;

/**
 * Starts the stand-in Access server, builds a client as a caller would, makes a few calls and prints
 * what came back.
 */
public class AccessClientExample {
    public static void main(String[] args) throws Exception {
        try (AccessServerStandIn server = AccessServerStandIn.startOnFreePort();
             AccessClient client = AccessClientBuilder.newBuilder().serverUrl(server.getUrl())
                     .defaultAuth(new AccessAuthToken(server.getAdminToken())).create()) {
            client.liveness();
            System.out.println("Server " + client.getAccessServerUrl() + " is alive");
            System.out.println("Raw call: " + client.restCall(RestRequest.builder().method("PUT")
                    .path("/api/v1/store/notes/hello").header("Content-Type", "application/json")
                    .body("{\"text\":\"hello\"}").build()).getBody());
        }
    }
}
