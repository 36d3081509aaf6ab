/*
 * Each request goes through handle, which URL-decodes the path below /access/api/v1/ into parts
 * and checks the Authorization header, except on the three system health checks. It then calls
 * route, while holding the instance's monitor, to dispatch on the first part and the HTTP method.
 * Store writes, clears and imports add an entry to the event log; each entry's seq is the log's
 * size plus one. Issued tokens are RS256 JWTs signed with the key pair made in the constructor,
 * and their records are kept in the internal _tokens collection. authenticate, verify and revoke
 * first check a token's signature and then look up its record by the jti claim. A String answer is
 * sent as text/plain and any other answer as JSON, and an HttpError sets the response's status and
 * error code.
 */
package org.jalrenor.access.standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.security.spec.KeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * Stand-in Access server, for tests, the example and local runs: not the real server. It keeps all
 * its state in memory and serves, under the context path {@code /access} on 127.0.0.1:
 * <ul>
 * <li>open health checks ({@code /api/v1/system/ping}, {@code readiness}, {@code liveness});</li>
 * <li>a generic JSON document store ({@code /api/v1/store/<collection>[/<id>]}) and the event log of
 * its changes ({@code /api/v1/events?after=<seq>});</li>
 * <li>the work a client cannot do itself: hashing and checking passwords, signing (RS256), checking
 * and revoking tokens, its root certificate, export and import of its state, lock leases, and
 * refusing every licence key as a licence server does.</li>
 * </ul>
 * The bootstrap admin token it is started with is taken as the admin; every other call needs a token
 * that it issued, not revoked and not expired. Errors are {@code {"errors":[{"code":..,"message":..}]}}.
 */
public class AccessServerStandIn implements AutoCloseable {
    private static final ObjectMapper JSON = new ObjectMapper();
    private static final String API = "/access/api/v1/";
    private static final String PASSWORDS = "_passwords";
    private static final String TOKENS = "_tokens";
    private static final long DEFAULT_TOKEN_SECONDS = 3600;

    private final HttpServer server;
    private final String adminToken;
    private final String serviceId = "access@" + UUID.randomUUID();
    private final KeyPair keyPair;
    private final X509Certificate certificate;
    private final Path exportFile;
    private final long startTime = System.currentTimeMillis();
    /** Every collection by name, each its documents by id; names starting with '_' are the server's own. */
    private Map<String, Map<String, ObjectNode>> collections = new TreeMap<>();
    private final List<ObjectNode> events = new ArrayList<>();
    private final Map<String, ObjectNode> locks = new HashMap<>();

    public AccessServerStandIn(int port, String adminToken) throws Exception {
        this.adminToken = adminToken;
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        this.keyPair = generator.generateKeyPair();
        this.certificate = selfSigned(keyPair);
        this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        this.exportFile = Path.of(System.getProperty("java.io.tmpdir"), serviceId.replace("@", "-") + "-export.json");
        server.createContext("/access", this::handle);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8040;
        String token = args.length > 1 ? args[1] : UUID.randomUUID().toString();
        AccessServerStandIn standIn = new AccessServerStandIn(port, token).start();
        System.out.println("Access stand-in server: " + standIn.getUrl());
        System.out.println("Admin token: " + standIn.getAdminToken());
    }

    /** Starts a stand-in on a free port with a random admin token. */
    public static AccessServerStandIn startOnFreePort() throws Exception {
        return new AccessServerStandIn(0, UUID.randomUUID().toString()).start();
    }

    public AccessServerStandIn start() {
        server.start();
        return this;
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/access";
    }

    public String getAdminToken() {
        return adminToken;
    }

    @Override
    public void close() throws IOException {
        server.stop(0);
        Files.deleteIfExists(exportFile);
    }

    private static X509Certificate selfSigned(KeyPair keyPair) throws Exception {
        X500Name name = new X500Name("CN=Access stand-in root");
        long now = System.currentTimeMillis();
        return new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name,
                BigInteger.valueOf(now), new Date(now - 60_000), new Date(now + 365L * 86_400_000), name,
                keyPair.getPublic()).build(new JcaContentSignerBuilder("SHA256withRSA").build(keyPair.getPrivate())));
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getRawPath();
            if (!path.startsWith(API)) {
                throw new HttpError(404, "NOT_FOUND", "No such endpoint: " + path);
            }
            List<String> parts = new ArrayList<>();
            for (String part : path.substring(API.length()).split("/")) {
                parts.add(URLDecoder.decode(part, StandardCharsets.UTF_8));
            }
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            boolean open = parts.get(0).equals("system") && parts.size() == 2 && parts.get(1).matches("ping|readiness|liveness");
            Request request = new Request(exchange.getRequestMethod(), parts, query(exchange.getRequestURI().getRawQuery()),
                    body, open ? null : authenticate(exchange.getRequestHeaders().getFirst("Authorization")));
            Object answer;
            synchronized (this) {
                answer = route(request);
            }
            respond(exchange, 200, answer);
        } catch (HttpError e) {
            respond(exchange, e.status, errors(e.code, e.getMessage()));
        } catch (Exception e) {
            respond(exchange, 500, errors("INTERNAL_ERROR", String.valueOf(e)));
        }
    }

    private Object route(Request r) throws Exception {
        String area = r.parts().get(0);
        String sub = r.parts().size() > 1 ? r.parts().get(1) : "";
        switch (area + " " + r.method()) {
            case "system GET":
                if (sub.equals("info")) {
                    return JSON.createObjectNode().put("serverName", "Access stand-in").put("serviceId", serviceId)
                            .put("version", "stand-in").put("startTime", startTime);
                }
                return "OK";
            case "system POST":
                if (sub.equals("export")) {
                    Files.writeString(exportFile, JSON.writeValueAsString(collections));
                } else {
                    collections = JSON.readValue(Files.readString(exportFile), JSON.getTypeFactory()
                            .constructMapType(TreeMap.class, JSON.constructType(String.class),
                                    JSON.getTypeFactory().constructMapType(LinkedHashMap.class, String.class, ObjectNode.class)));
                    event(null, null, "import", null, null);
                }
                return "OK";
            case "cert GET":
                return "-----BEGIN CERTIFICATE-----\n" + Base64.getMimeEncoder().encodeToString(certificate.getEncoded())
                        + "\n-----END CERTIFICATE-----\n";
            case "tokens GET":
                return listTokens();
            case "tokens POST":
                return switch (sub) {
                    case "revoke" -> revoke(r.form().get("token"));
                    case "verify" -> verify(r.form().get("token"), r.form().get("audience"),
                            Boolean.parseBoolean(r.form().get("admin")));
                    default -> issue(r);
                };
            case "tokens DELETE":
                ObjectNode token = documents(TOKENS).get(sub);
                if (token == null) {
                    throw new HttpError(404, "NOT_FOUND", "No token " + sub);
                }
                return token.put("revoked", true);
            case "auth POST":
                JsonNode login = JSON.readTree(r.body());
                return authenticatePassword(login.path("username").asText(), login.path("password").asText());
            case "locks POST":
            case "locks DELETE":
                return lock(r);
            case "licenses POST":
                throw new HttpError(400, "LICENSE_INVALID", "The license key is not valid");
            case "events GET":
                long after = Long.parseLong(r.query().getOrDefault("after", "0"));
                return events.stream().filter(e -> e.get("seq").asLong() > after).toList();
            case "store GET":
            case "store POST":
            case "store PUT":
            case "store DELETE":
                return store(r);
            default:
                throw new HttpError(404, "NOT_FOUND", "No such endpoint: " + String.join("/", r.parts()));
        }
    }

    private Object store(Request r) throws Exception {
        String collection = r.parts().size() > 1 ? r.parts().get(1) : "";
        if (collection.isEmpty() || collection.startsWith("_")) {
            throw new HttpError(404, "NOT_FOUND", "No collection " + collection);
        }
        Map<String, ObjectNode> documents = documents(collection);
        String id = r.parts().size() > 2 ? r.parts().get(2) : null;
        if (r.method().equals("GET")) {
            if (id == null) {
                return new ArrayList<>(documents.values());
            }
            return require(collection, documents, id);
        }
        if (r.method().equals("DELETE")) {
            if (id == null) {
                documents.clear();
                event(collection, null, "clear", null, null);
                return "OK";
            }
            ObjectNode removed = require(collection, documents, id);
            documents.remove(id);
            if (collection.equals("users")) {
                documents(PASSWORDS).remove(id);
            }
            event(collection, id, "delete", null, removed);
            return "OK";
        }
        ObjectNode document = (ObjectNode) JSON.readTree(r.body());
        if (id == null) {
            id = document.hasNonNull("id") ? document.get("id").asText() : UUID.randomUUID().toString();
        }
        ObjectNode previous = documents.get(id);
        if (r.method().equals("POST") && previous != null) {
            throw new HttpError(409, "CONFLICT", collection + " '" + id + "' already exists");
        }
        document.put("id", id);
        JsonNode password = document.remove("password");
        if (collection.equals("users")) {
            if (password != null && !password.isNull()) {
                byte[] salt = new byte[16];
                new SecureRandom().nextBytes(salt);
                documents(PASSWORDS).put(id, JSON.createObjectNode().put("salt", salt).put("hash", hash(password.asText(), salt)));
                document.put("passwordLastModified", System.currentTimeMillis());
            } else if (previous != null) {
                document.set("passwordLastModified", previous.get("passwordLastModified"));
            }
        }
        documents.put(id, document);
        event(collection, id, previous == null ? "create" : "update", document, previous);
        return document;
    }

    private ObjectNode require(String collection, Map<String, ObjectNode> documents, String id) {
        ObjectNode document = documents.get(id);
        if (document == null) {
            throw new HttpError(404, "NOT_FOUND", collection + " '" + id + "' not found");
        }
        return document;
    }

    private Map<String, ObjectNode> documents(String collection) {
        return collections.computeIfAbsent(collection, c -> new LinkedHashMap<>());
    }

    private void event(String collection, String id, String type, ObjectNode data, ObjectNode previous) {
        ObjectNode event = JSON.createObjectNode().put("seq", events.size() + 1L).put("collection", collection)
                .put("id", id).put("type", type).put("time", System.currentTimeMillis());
        event.set("data", data == null ? null : data.deepCopy());
        event.set("previous", previous);
        events.add(event);
    }

    private static String hash(String password, byte[] salt) throws Exception {
        KeySpec spec = new PBEKeySpec(password.toCharArray(), salt, 10_000, 256);
        return Base64.getEncoder().encodeToString(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
                .generateSecret(spec).getEncoded());
    }

    private ObjectNode authenticatePassword(String username, String password) throws Exception {
        ObjectNode stored = documents(PASSWORDS).get(username);
        ObjectNode user = documents("users").get(username);
        if (stored == null || user == null || !MessageDigest.isEqual(hash(password, stored.get("salt").binaryValue())
                .getBytes(StandardCharsets.UTF_8), stored.get("hash").asText().getBytes(StandardCharsets.UTF_8))) {
            throw new HttpError(401, "UNAUTHORIZED", "Bad credentials");
        }
        return user;
    }

    // ---- tokens

    private ObjectNode authenticate(String header) {
        String token = header != null && header.startsWith("Bearer ") ? header.substring(7) : null;
        if (token != null && token.equals(adminToken)) {
            return JSON.createObjectNode().put("subject", "admin").put("scope", "admin");
        }
        ObjectNode record = token == null ? null : record(token);
        String problem = token == null ? "No credentials were given" : problem(record);
        if (problem != null) {
            throw new HttpError(401, "UNAUTHORIZED", problem);
        }
        return record;
    }

    /** The token's record when the token is one this server signed, else null. */
    private ObjectNode record(String token) {
        String[] parts = token.split("\\.");
        if (parts.length != 3) {
            return null;
        }
        try {
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initVerify(keyPair.getPublic());
            signature.update((parts[0] + "." + parts[1]).getBytes(StandardCharsets.US_ASCII));
            if (!signature.verify(Base64.getUrlDecoder().decode(parts[2]))) {
                return null;
            }
            return documents(TOKENS).get(JSON.readTree(Base64.getUrlDecoder().decode(parts[1])).path("jti").asText());
        } catch (Exception e) {
            return null;
        }
    }

    private static String problem(ObjectNode record) {
        if (record == null) {
            return "Token not found or not signed by this server";
        }
        if (record.path("revoked").asBoolean()) {
            return "Token revoked";
        }
        long expiresAt = record.path("expiresAt").asLong();
        return expiresAt != 0 && expiresAt * 1000 <= System.currentTimeMillis() ? "Token expired" : null;
    }

    private ObjectNode issue(Request r) throws Exception {
        Map<String, String> form = r.form();
        long now = System.currentTimeMillis() / 1000;
        ObjectNode record = JSON.createObjectNode();
        if ("refresh_token".equals(form.get("grant_type"))) {
            ObjectNode old = documents(TOKENS).values().stream()
                    .filter(t -> form.get("refresh_token").equals(t.path("refreshToken").textValue())).findFirst().orElse(null);
            if (old == null || old.path("revoked").asBoolean()) {
                throw new HttpError(401, "UNAUTHORIZED", "Refresh token is not valid");
            }
            old.put("revoked", true);
            record.setAll(old);
            if (!form.getOrDefault("scope", "").isEmpty()) {
                record.put("scope", form.get("scope"));
            }
            if (form.containsKey("refreshable")) {
                record.put("refreshable", Boolean.parseBoolean(form.get("refreshable")));
            }
            if (form.containsKey("expires_in")) {
                record.put("expiresIn", Long.parseLong(form.get("expires_in")));
            }
        } else {
            record.put("subject", form.getOrDefault("username", r.caller().get("subject").asText()))
                    .put("scope", form.getOrDefault("scope", ""))
                    .put("audience", form.get("audience")).put("extension", form.get("extension"))
                    .put("refreshable", Boolean.parseBoolean(form.get("refreshable")))
                    .put("expiresIn", Long.parseLong(form.getOrDefault("expires_in", String.valueOf(DEFAULT_TOKEN_SECONDS))));
        }
        long expiresIn = record.get("expiresIn").asLong();
        String id = UUID.randomUUID().toString();
        record.put("tokenId", id).put("issuedAt", now).put("expiresAt", expiresIn == 0 ? 0 : now + expiresIn)
                .put("revoked", false).put("refreshToken", record.get("refreshable").asBoolean() ? UUID.randomUUID().toString() : null);
        documents(TOKENS).put(id, record);
        ObjectNode claims = JSON.createObjectNode().put("jti", id).put("sub", record.get("subject").asText())
                .put("iss", serviceId).put("scp", record.get("scope").asText()).put("iat", now);
        if (expiresIn != 0) {
            claims.put("exp", now + expiresIn);
        }
        if (!record.path("audience").isNull()) {
            claims.put("aud", record.get("audience").asText());
        }
        if (!record.path("extension").isNull()) {
            claims.put("ext", record.get("extension").asText());
        }
        return JSON.createObjectNode().put("tokenId", id).put("accessToken", sign(claims))
                .put("refreshToken", record.get("refreshToken").textValue()).put("expiresIn", expiresIn)
                .put("scope", record.get("scope").asText()).put("tokenType", "Bearer");
    }

    private String sign(ObjectNode claims) throws Exception {
        Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
        String unsigned = encoder.encodeToString("{\"alg\":\"RS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8))
                + "." + encoder.encodeToString(JSON.writeValueAsBytes(claims));
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(keyPair.getPrivate());
        signature.update(unsigned.getBytes(StandardCharsets.US_ASCII));
        return unsigned + "." + encoder.encodeToString(signature.sign());
    }

    private String revoke(String token) {
        ObjectNode record = token == null ? null : record(token);
        if (record == null) {
            throw new HttpError(404, "NOT_FOUND", "Token not found");
        }
        record.put("revoked", true);
        return "OK";
    }

    private ObjectNode verify(String token, String audience, boolean admin) {
        if (token != null && token.equals(adminToken)) {
            return JSON.createObjectNode().put("valid", true).put("subject", "admin");
        }
        ObjectNode record = token == null ? null : record(token);
        String problem = problem(record);
        if (problem == null && audience != null && !record.path("audience").isNull()
                && !List.of(record.get("audience").asText().split(" ")).contains(audience)) {
            problem = "Token is not meant for " + audience;
        }
        if (problem == null && admin && !List.of(record.get("scope").asText().split(" ")).contains("admin")) {
            problem = "Not an admin token";
        }
        ObjectNode answer = JSON.createObjectNode().put("valid", problem == null).put("reason", problem);
        return record == null ? answer : answer.put("tokenId", record.get("tokenId").asText())
                .put("subject", record.get("subject").asText());
    }

    private ObjectNode listTokens() {
        ArrayNode tokens = JSON.createArrayNode();
        documents(TOKENS).values().stream().filter(t -> problem(t) == null).forEach(t -> tokens.addObject()
                .put("tokenId", t.get("tokenId").asText()).put("subject", t.get("subject").asText())
                .put("scope", t.get("scope").asText()).put("issuedAt", t.get("issuedAt").asLong())
                .put("expiresAt", t.get("expiresAt").asLong() == 0 ? null : t.get("expiresAt").asLong())
                .put("refreshable", t.get("refreshable").asBoolean()));
        ObjectNode answer = JSON.createObjectNode();
        answer.set("tokens", tokens);
        return answer;
    }

    // ---- locks

    private String lock(Request r) {
        String key = r.parts().get(1) + "/" + r.parts().get(2);
        String owner = r.query().get("owner");
        long now = System.currentTimeMillis();
        ObjectNode held = locks.get(key);
        boolean free = held == null || held.get("until").asLong() <= now || held.get("owner").asText().equals(owner);
        if (r.method().equals("DELETE")) {
            if (held != null && held.get("owner").asText().equals(owner)) {
                locks.remove(key);
            }
            return "OK";
        }
        if (!free) {
            throw new HttpError(409, "LOCKED", "Lock " + key + " is held");
        }
        locks.put(key, JSON.createObjectNode().put("owner", owner)
                .put("until", now + Long.parseLong(r.query().getOrDefault("durationMillis", "0"))));
        return "OK";
    }

    // ---- HTTP plumbing

    private static Map<String, String> query(String raw) {
        Map<String, String> values = new HashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                values.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    private static ObjectNode errors(String code, String message) {
        ObjectNode answer = JSON.createObjectNode();
        answer.putArray("errors").addObject().put("code", code).put("message", message);
        return answer;
    }

    private static void respond(HttpExchange exchange, int status, Object answer) throws IOException {
        byte[] bytes = answer instanceof String text ? text.getBytes(StandardCharsets.UTF_8) : JSON.writeValueAsBytes(answer);
        exchange.getResponseHeaders().set("Content-Type", answer instanceof String ? "text/plain" : "application/json");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private record Request(String method, List<String> parts, Map<String, String> query, String body, ObjectNode caller) {
        Map<String, String> form() {
            return AccessServerStandIn.query(body);
        }
    }

    private static final class HttpError extends RuntimeException {
        final int status;
        final String code;

        HttpError(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }
}
