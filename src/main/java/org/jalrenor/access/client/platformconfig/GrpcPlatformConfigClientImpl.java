/*
 * Serves platform configurations by key from the "platformConfigs" collection. Each document holds
 * either a plain "value" or an "encrypted" string that the wrapper decrypts. Reads go through a
 * size-bounded, expiring cache, and a fallback cache keeps the last good value to answer when the
 * store fails. Feature flags are fields of the "featureFlags" configuration, cached one by one
 * with system defaults. Change-feed events invalidate cached keys and run the update tasks
 * registered for them, and ownWrites keeps a key's tasks from running twice after this instance
 * writes it. The wrapper has to be set before any encrypted document is read or written.
 */
package org.jalrenor.access.client.platformconfig;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import jakarta.annotation.Nullable;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;
import java.util.regex.Pattern;

import org.jalrenor.access.client.AccessAuth;
import org.jalrenor.access.client.AccessClientException;
import org.jalrenor.access.client.AccessClientImpl;
import org.jalrenor.access.client.ChangeEvent;
import org.jalrenor.access.client.DocumentStore;
import org.jalrenor.access.client.SubClient;
import org.jalrenor.common.JsonUtils;
import org.jalrenor.security.crypto.EncryptionWrapper;

/**
 * Platform configurations by key, read through caches that the change feed invalidates.
 */
public class GrpcPlatformConfigClientImpl extends SubClient<GrpcPlatformConfigClient> implements GrpcPlatformConfigClient {
    private static final String COLLECTION = "platformConfigs";
    private static final String FLAGS = "featureFlags";
    private static final JsonUtils JSON = JsonUtils.getInstance();

    /**
     * An empty Optional is cached as well, so a missing key is not fetched again until it is
     * invalidated or expires.
     */
    private final Cache<String, Optional<String>> cache;
    /**
     * This cache is only consulted when a store read fails. With the fallback ignored its size is
     * 0, so Guava evicts entries at once and nothing is kept.
     */
    private final Cache<String, Optional<String>> fallback;
    /**
     * Maps each flag name to its text value, or to a system default.
     */
    private final Cache<String, Optional<String>> flags;
    /**
     * Each key has its own list of tasks, run in the order they were added.
     */
    private final Map<String, List<Runnable>> tasks = new ConcurrentHashMap<>();
    /** The keys of this instance's writes whose tasks ran, or were skipped, here: the feed's report of each runs none. */
    private final List<String> ownWrites = new CopyOnWriteArrayList<>();
    /**
     * Volatile, because the wrapper is set after construction and may be read from feed threads.
     */
    private volatile EncryptionWrapper wrapper;

    public GrpcPlatformConfigClientImpl(AccessClientImpl client) {
        super(client, AccessClientImpl::cachedGrpcPlatformConfigs);
        var b = client.getBuilder();
        cache = cache(b.platformConfigCacheSize(), b.platformConfigCacheExpiry());
        // With the fallback ignored, the cache size is 0, so failed reads rethrow.
        fallback = cache(b.platformConfigFallbackCacheIgnored() ? 0 : b.platformConfigCacheSize(), b.platformConfigFallbackCacheExpiry());
        flags = cache(b.featureFlagCacheSize(), b.featureFlagCacheExpiry());
        // Each instance subscribes to the change feed itself, so its caches and tasks follow
        // changes made by any writer.
        client.changeFeed().subscribe(this::onChange);
    }

    private static Cache<String, Optional<String>> cache(long size, long expirySeconds) {
        // Expiry counts from the time an entry was written, in seconds.
        return CacheBuilder.newBuilder().maximumSize(size).expireAfterWrite(expirySeconds, TimeUnit.SECONDS).build();
    }

    public GrpcPlatformConfigClientImpl prefetch(Set<String> keys) {
        // Either the builder setting or the server configuration's cachePrefetchDisabled skips the
        // warm-up.
        if (!client.getBuilder().cachePrefetchDisabled() && !client.config().getCachePrefetchDisabled()) {
            keys.forEach(this::read);
        }
        return this;
    }

    /** An event without an id (a cleared collection or an import) covers every cached key. */
    private void onChange(ChangeEvent event) {
        // A null collection, as an import has, is treated as touching this collection.
        if (event.getCollection() == null || COLLECTION.equals(event.getCollection())) {
            boolean all = event.getId() == null;
            if (all) {
                flags.invalidateAll();
            }
            // Keys are copied before the loop because invalidation changes the cache map. With no
            // id, only keys currently cached get their tasks run.
            for (String key : all ? Set.copyOf(cache.asMap().keySet()) : Set.of(event.getId())) {
                invalidate(key);
                // ownWrites is a list: each own write adds one entry and each matching event
                // removes one. Example: setConfig("a") runs the tasks and the feed's "a" event is
                // skipped, while a later "a" event from another writer runs them.
                if (all || !ownWrites.remove(key)) {
                    runTasks(key);
                }
            }
        }
    }

    private void invalidate(String key) {
        cache.invalidate(key);
        // Every flag is derived from the featureFlags document, so invalidating that key drops all
        // cached flag values.
        if (key.equals(FLAGS)) {
            flags.invalidateAll();
        }
    }

    private void runTasks(String key) {
        tasks.getOrDefault(key, List.of()).forEach(Runnable::run);
    }

    public Optional<String> read(String key) {
        // On success the loader also records the value in the fallback cache. If the store throws,
        // a fallback value, even a recorded absence, is returned instead and cached in the main
        // cache until it is invalidated or expires. Without a fallback value, the store's
        // exception is rethrown.
        return cache.asMap().computeIfAbsent(key, k -> {
            try {
                Optional<String> value = client.store().find(COLLECTION, k, ObjectNode.class).map(this::open);
                fallback.put(k, value);
                return value;
            } catch (AccessClientException e) {
                return Optional.ofNullable(fallback.getIfPresent(k)).orElseThrow(() -> e);
            }
        });
    }

    private String open(JsonNode document) {
        // Example: {"value":{"a":1}} yields the text {"a":1}.
        return document.has("encrypted") ? wrapper.decrypt(document.get("encrypted").asText()) : JSON.valueToString(document.get("value"));
    }

    private void write(String key, Object value, boolean encrypt) {
        // The stored document has one field: "encrypted" with the encrypted JSON text, or "value"
        // with the value itself. Invalidating at once lets the next read on this instance see the
        // write before the feed reports it.
        client.store().put(COLLECTION, key, Map.of(encrypt ? "encrypted" : "value",
                encrypt ? wrapper.encrypt(JSON.valueToString(value)) : value), Void.class);
        invalidate(key);
    }

    @Override
    public <T extends ConfigurationModel> Optional<T> getConfig(String key, Class<T> type) {
        // The cache holds text, so each call parses a new object.
        return read(key).map(json -> JSON.readValue(json, type));
    }

    @Override
    public <T extends ConfigurationModel> List<T> getConfig(String key, TypeReference<List<T>> typeRef) {
        return read(key).map(json -> JSON.readValue(json, typeRef)).orElse(List.of());
    }

    @Override
    public <T extends ConfigurationModel> Optional<T> getConfig(String key, Function<String, T> mapper) {
        return read(key).map(mapper);
    }

    @Override
    public <T extends ConfigurationModel> List<T> getConfigByPattern(String pattern, Class<T> type) {
        Pattern regex = DocumentStore.wildcard(pattern);
        // This bypasses the caches and lists the whole collection, matching on each document's
        // "id" field.
        return client.store().list(COLLECTION, ObjectNode.class).stream().filter(d -> regex.matcher(d.get("id").asText()).matches())
                .map(d -> JSON.readValue(open(d), type)).toList();
    }

    @Override
    public void deleteConfig(String key) {
        // The key is not recorded in ownWrites, so the feed's report of the delete runs its tasks
        // here.
        client.store().delete(COLLECTION, key);
        invalidate(key);
    }

    @Override
    public GrpcPlatformConfigClient useAuth(AccessAuth auth, @Nullable Supplier<AccessAuth> fallbackAuth) {
        // The copy gets this instance's wrapper so that it can open encrypted configurations too.
        GrpcPlatformConfigClient other = super.useAuth(auth, fallbackAuth);
        other.setEncryptionWrapper(wrapper);
        return other;
    }

    @Override
    public void setEncryptionWrapper(EncryptionWrapper encryptionWrapper) {
        wrapper = encryptionWrapper;
    }

    @Override
    public <T> void updateConfig(String key, UnaryOperator<T> updater, Class<T> type, boolean notify) {
        // This reads the store directly rather than the cache, so the updater sees the stored
        // value, or null when there is none. An encrypted document stays encrypted, and a new key
        // is written plain.
        Optional<ObjectNode> doc = client.store().find(COLLECTION, key, ObjectNode.class);
        setConfig(key, updater.apply(doc.map(d -> JSON.readValue(open(d), type)).orElse(null)),
                doc.filter(d -> d.has("encrypted")).isPresent(), notify);
    }

    @Override
    public void setConfig(String key, Object value, boolean override) {
        // Without override, the value is written only when the key reads as absent. This path does
        // not record the key in ownWrites, so the feed's event runs the tasks.
        if (override || read(key).isEmpty()) {
            write(key, value, false);
        }
    }

    @Override
    public void setConfig(String key, Object value, boolean encrypt, boolean notify) {
        // The key is recorded before writing so that a feed event arriving during the write is
        // recognized. A failed write removes it again so a later event is not skipped. With notify
        // false, the tasks run neither here nor for the feed's report of this write.
        ownWrites.add(key);
        try {
            write(key, value, encrypt);
        } catch (RuntimeException e) {
            ownWrites.remove(key);
            throw e;
        }
        if (notify) {
            runTasks(key);
        }
    }

    @Override
    public void addOnUpdateTask(String key, Runnable task) {
        tasks.computeIfAbsent(key, k -> new CopyOnWriteArrayList<>()).add(task);
    }

    private Optional<String> flag(String key) {
        // The flag comes from field k of the featureFlags JSON, as text. If the configuration or
        // the field is missing, the system default function is used, and a null from it leaves the
        // flag empty. Empty results are cached too. Example: {"x":"true"} makes
        // getBooleanFeatureFlag("x", false) return true.
        return flags.asMap().computeIfAbsent(key, k -> read(FLAGS).map(json -> JSON.readValue(json, JsonNode.class).get(k))
                .map(JsonNode::asText).or(() -> Optional.ofNullable(client.getBuilder().getFeatureFlagSystemDefaults().apply(k))));
    }

    @Override
    public boolean getBooleanFeatureFlag(String key, boolean defaultValue) {
        // Boolean.parseBoolean gives true only for "true", ignoring case; any other text gives
        // false.
        return flag(key).map(Boolean::parseBoolean).orElse(defaultValue);
    }

    @Override
    public String getStringFeatureFlag(String key, String defaultValue) {
        return flag(key).orElse(defaultValue);
    }

    @Override
    public int getIntFeatureFlag(String key, int defaultValue) {
        // Text that is not an integer makes Integer.parseInt throw NumberFormatException.
        return flag(key).map(Integer::parseInt).orElse(defaultValue);
    }
}
