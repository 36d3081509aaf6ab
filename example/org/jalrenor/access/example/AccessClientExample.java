/*
 * Drives one client through a short tour of its sub-clients against an AccessServerStandIn started
 * on a free port, and prints each answer. The server's admin token becomes the client's default
 * auth, so every call below runs as that admin. The calls run in order because later ones read
 * what earlier ones wrote: the secret, the configuration, the group before the user, the
 * permission, and the project document before its resource is added.
 */
package org.jalrenor.access.example;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jalrenor.access.client.AccessAuthToken;
import org.jalrenor.access.client.AccessClient;
import org.jalrenor.access.client.AccessClientBuilder;
import org.jalrenor.access.client.lock.Lock;
import org.jalrenor.access.client.token.TokenRequest;
import org.jalrenor.access.client.token.TokenResponse;
import org.jalrenor.access.common.Action;
import org.jalrenor.access.common.ResourceType;
import org.jalrenor.access.rest.group.GroupRequest;
import org.jalrenor.access.rest.permission.PermissionRequest;
import org.jalrenor.access.rest.user.UserRequest;
import org.jalrenor.access.standin.AccessServerStandIn;
import org.jalrenor.client.http.RestRequest;

/**
 * Starts the stand-in Access server, builds a client as a caller would, makes a few calls and prints
 * what came back.
 */
public class AccessClientExample {
    public static void main(String[] args) throws Exception {
        // Resources close in reverse order, so the client is closed before the server it talks to.
        try (AccessServerStandIn server = AccessServerStandIn.startOnFreePort();
             AccessClient client = AccessClientBuilder.newBuilder().serverUrl(server.getUrl())
                     .defaultAuth(new AccessAuthToken(server.getAdminToken())).create()) {
            // Throws if the server does not answer with a 2xx status, which ends the run before
            // any data is written.
            client.liveness();
            System.out.println("Server " + client.getAccessServerUrl() + " is alive");
            // Goes through put, which sends a raw REST call whose status is not checked.
            put(client, "/api/v1/store/secrets/db", "{\"content\":\"s3cret\"}");
            // Prints "none" when the vault returns an empty Optional.
            System.out.println("Secret db: " + client.vaults().getSecret(URI.create("db")).orElse("none"));

            TokenResponse issued = client.token().create(TokenRequest.scopes("user").subject("alice").build());
            System.out.println("Token: " + client.token().parse(issued.getAccessToken()));
            System.out.println("Verified here: " + client.token().verify(issued.getAccessToken()));

            client.config().updateConfigurationModel(Map.of("passwordPolicy", Map.of("length", 12)));
            client.cachedGrpcPlatformConfigs().setConfig("featureFlags", Map.of("newUi", true), true);
            System.out.println("Password length " + client.config().getPasswordPolicy().getLength()
                    + ", newUi flag " + client.cachedGrpcPlatformConfigs().getBooleanFeatureFlag("newUi", false));

            // The group is created before the user whose group list names it.
            client.groups().createGroup(GroupRequest.builder().name("developers").build());
            client.users().createUser(UserRequest.builder().username("alice").password("Secret1!")
                    .groups(List.of("developers")).build());
            System.out.println("User: " + client.users().findUserWithGroupsByUsername("alice").orElseThrow());
            // Builds a Basic header from the username and password joined by a colon, encoded as
            // UTF-8 and then as Base64.
            System.out.println("Login: " + client.auth().loginByAuthHeader("Basic "
                    + Base64.getEncoder().encodeToString("alice:Secret1!".getBytes(StandardCharsets.UTF_8))).getPrincipal());
            client.permissions().createPermission(PermissionRequest.builder().name("readers").resourceType(ResourceType.REPO)
                    .resources(List.of("libs")).groupActions(Map.of("developers", Set.of(Action.READ))).build());
            System.out.println("Permissions of developers: "
                    + client.grpcPermissions().listByUserGroups(null, List.of("developers")));

            put(client, "/api/v1/store/projects/demo", "{\"projectKey\":\"demo\",\"displayName\":\"Demo\"}");
            client.cachedGrpcProject().addProjectResource("demo", ResourceType.REPO, "libs", Set.of("DEV"), false);
            System.out.println("Project of repo libs: "
                    + client.cachedGrpcProject().getProjectForResource("libs", ResourceType.REPO));

            // The lock is released when the try block ends, and the second lock on the same name
            // and resource is tried while the first is still held.
            try (Lock lock = client.lock("example", "libs", Duration.ofSeconds(10)).acquire()) {
                System.out.println("Holding the lock on libs; another try gets "
                        + client.lock("example", "libs", Duration.ofSeconds(10)).tryAcquire());
            }
        }
    }

    /**
     * Uses restCall rather than send, so a non-2xx answer is returned and dropped here instead of
     * thrown.
     */
    private static void put(AccessClient client, String path, String json) {
        client.restCall(RestRequest.builder().method("PUT").path(path).header("Content-Type", "application/json")
                .body(json).build());
    }
}
