package org.jalrenor.common;

/**
 * Unchecked: thrown by {@link JsonUtils} when a text is not the JSON that was asked for.
 */
public class JsonParsingException extends RuntimeException {
    public JsonParsingException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
