/*
 * Lock handle; being AutoCloseable, it can be held in try-with-resources.
 */
package org.jalrenor.access.client.lock;

public interface Lock extends AutoCloseable{
}
