/*
 * Single-method source of an AccessClient for code that needs one.
 */
package org.jalrenor.access.client;

public interface AccessClientProvider {

    AccessClient getAccessClient();

}
