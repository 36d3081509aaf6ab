package org.jalrenor.access.client;

import com.fasterxml.jackson.databind.JsonNode;

import lombok.Builder;
import lombok.Value;
import lombok.extern.jackson.Jacksonized;

/**
 * One entry of the server's event log: a document of a collection was created, updated or deleted
 * ({@code data} is the new document, {@code previous} the one before), a collection was cleared
 * ({@code id} null) or all the server's state was imported ({@code collection} null).
 */
@Value
@Builder
@Jacksonized
public class ChangeEvent {
    long seq;
    String collection;
    String id;
    String type;
    long time;
    JsonNode data;
    JsonNode previous;
}
