package org.jalrenor.access.client;

import com.fasterxml.jackson.databind.JavaType;

import jakarta.annotation.Nullable;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Optional;
import java.util.regex.Pattern;

import org.jalrenor.common.JsonUtils;

/**
 * The server's generic store: named collections of JSON documents by id, read and written with the
 * auth of the client it belongs to.
 */
public class DocumentStore {
    private final AccessClientImpl client;

    DocumentStore(AccessClientImpl client) {
        this.client = client;
    }

    public <T> List<T> list(String collection, Class<T> type) {
        JavaType listType = JsonUtils.getInstance().getMapper().getTypeFactory().constructCollectionType(List.class, type);
        return client.json("GET", path(collection, null), null, listType);
    }

    /**
     * The document, or empty when the collection has none of this id.
     */
    public <T> Optional<T> find(String collection, String id, Class<T> type) {
        if (id.isEmpty()) {
            return Optional.empty();
        }
        try {
            return Optional.of(client.json("GET", path(collection, id), null, type));
        } catch (AccessClientHttpException e) {
            if (e.getStatusCode() == 404) {
                return Optional.empty();
            }
            throw e;
        }
    }

    /**
     * Creates the document; with a null id, the document's own {@code id}, else one the server gives.
     *
     * @throws AccessClientHttpException 409 when the id exists
     */
    public <T> T create(String collection, @Nullable String id, Object document, Class<T> type) {
        return client.json("POST", path(collection, id), document, type);
    }

    /**
     * Creates or replaces the document of this id.
     */
    public <T> T put(String collection, String id, Object document, Class<T> type) {
        return client.json("PUT", path(collection, id), document, type);
    }

    /**
     * @throws AccessClientHttpException 404 when the id is missing
     */
    public void delete(String collection, String id) {
        client.json("DELETE", path(collection, id), null, Void.class);
    }

    /**
     * Deletes every document of the collection.
     */
    public void clear(String collection) {
        client.json("DELETE", path(collection, null), null, Void.class);
    }

    private static String path(String collection, @Nullable String id) {
        return "/api/v1/store/" + encode(collection) + (id == null ? "" : "/" + encode(id));
    }

    /**
     * A pattern in which {@code *} matches any run of characters.
     */
    public static Pattern wildcard(String pattern) {
        return Pattern.compile(Pattern.quote(pattern).replace("*", "\\E.*\\Q"));
    }

    public static String encode(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }
}
