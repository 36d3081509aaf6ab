package org.jalrenor.client.util;

/**
 * Kept by the builder for its caller; this library reads nothing from it.
 */
public interface ServicelistLoader {
}
