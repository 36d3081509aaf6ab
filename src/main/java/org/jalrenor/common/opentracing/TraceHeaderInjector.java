package org.jalrenor.common.opentracing;

import java.util.function.BiConsumer;

/**
 * Adds the current trace's headers to every outgoing request.
 */
@FunctionalInterface
public interface TraceHeaderInjector {
    void inject(BiConsumer<String, String> headerSetter);
}
