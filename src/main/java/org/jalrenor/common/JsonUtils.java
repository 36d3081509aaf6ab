/*
 * Wraps one Jackson ObjectMapper, reached through getInstance, that ignores unknown JSON
 * properties when reading and leaves null fields out when writing. The readValue overloads each
 * turn their type into a JavaType and meet in the last one, which rethrows Jackson's checked
 * processing error as the unchecked JsonParsingException; valueToString does the same for writing.
 */
package org.jalrenor.common;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * The one shared Jackson mapper.
 */
public final class JsonUtils {
    private static final JsonUtils INSTANCE = new JsonUtils();

    /**
     * getMapper hands out this same instance, so any caller that reconfigures it changes parsing
     * and output for every other user of the mapper.
     */
    private final ObjectMapper mapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .setSerializationInclusion(JsonInclude.Include.NON_NULL);

    private JsonUtils() {
    }

    public static JsonUtils getInstance() {
        return INSTANCE;
    }

    public ObjectMapper getMapper() {
        return mapper;
    }

    public <T> T readValue(String json, Class<T> type) {
        return readValue(json, mapper.constructType(type));
    }

    public <T> T readValue(String json, TypeReference<T> type) {
        return readValue(json, mapper.getTypeFactory().constructType(type));
    }

    public <T> T readValue(String json, JavaType type) {
        try {
            return mapper.readValue(json, type);
        } catch (JsonProcessingException e) {
            throw new JsonParsingException("Failed to read JSON as " + type, e);
        }
    }

    /**
     * Unlike readValue, conversion failures are not wrapped and reach the caller as Jackson's own
     * unchecked exception.
     */
    public <T> T convert(Object value, Class<T> type) {
        return mapper.convertValue(value, type);
    }

    public String valueToString(Object value) {
        try {
            return mapper.writeValueAsString(value);
        } catch (JsonProcessingException e) {
            throw new JsonParsingException("Failed to write JSON", e);
        }
    }
}
