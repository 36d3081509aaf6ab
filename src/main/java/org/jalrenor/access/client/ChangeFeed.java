package org.jalrenor.access.client;

import com.fasterxml.jackson.core.type.TypeReference;
import com.google.common.cache.Cache;

import java.io.Closeable;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The one poller of a client: started by the first subscription, it reads the server's event log past
 * the last sequence number it saw and hands every new event to each subscriber.
 */
public class ChangeFeed implements Closeable {
    private static final Logger log = LoggerFactory.getLogger(ChangeFeed.class);
    private static final long POLL_MILLIS = 200;
    private static final TypeReference<List<ChangeEvent>> EVENTS = new TypeReference<>() {
    };

    private final AccessClientImpl client;
    private final List<Consumer<ChangeEvent>> subscribers = new CopyOnWriteArrayList<>();
    private ScheduledExecutorService poller;
    private volatile long lastSeq;

    ChangeFeed(AccessClientImpl client) {
        this.client = client;
    }

    /**
     * Hands the subscriber every change that the server logs from now on.
     */
    public synchronized void subscribe(Consumer<ChangeEvent> subscriber) {
        if (poller == null) {
            lastSeq = read(0).stream().mapToLong(ChangeEvent::getSeq).max().orElse(0);
            poller = Executors.newSingleThreadScheduledExecutor(task -> {
                Thread thread = new Thread(task, "access-change-feed");
                thread.setDaemon(true);
                return thread;
            });
            poller.scheduleWithFixedDelay(this::poll, POLL_MILLIS, POLL_MILLIS, TimeUnit.MILLISECONDS);
        }
        subscribers.add(subscriber);
    }

    /**
     * Drops from a cache of the collection's documents by id what the feed names: one document, or
     * all of them when the collection is cleared or the server's state imported.
     */
    public void invalidate(String collection, Cache<String, ?> cache) {
        subscribe(event -> {
            if (event.getCollection() == null || event.getCollection().equals(collection)) {
                Optional.ofNullable(event.getId()).ifPresentOrElse(cache::invalidate, cache::invalidateAll);
            }
        });
    }

    /**
     * The events that the server logged after this sequence number.
     */
    public List<ChangeEvent> read(long after) {
        return client.json("GET", "/api/v1/events?after=" + after, null, EVENTS);
    }

    private void poll() {
        try {
            for (ChangeEvent event : read(lastSeq)) {
                lastSeq = event.getSeq();
                for (Consumer<ChangeEvent> subscriber : subscribers) {
                    try {
                        subscriber.accept(event);
                    } catch (RuntimeException e) {
                        log.warn("A change subscriber failed on event {}", event.getSeq(), e);
                    }
                }
            }
        } catch (RuntimeException e) {
            log.debug("Failed to read the change feed", e);
        }
    }

    @Override
    public synchronized void close() {
        if (poller != null) {
            poller.shutdownNow();
        }
    }
}
