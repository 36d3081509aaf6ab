package org.jalrenor.common.opentracing;

/**
 * Kept by the builder for its caller; this library reads nothing from it.
 */
public interface TraceIdExtractor {
}
