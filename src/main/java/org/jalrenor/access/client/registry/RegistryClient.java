/*
 * Registry client interface declaring nothing beyond AccessClientBase.
 */
package org.jalrenor.access.client.registry;

import org.jalrenor.access.client.AccessClientBase;

public interface RegistryClient extends AccessClientBase<RegistryClient> {
}
