package org.jalrenor.access.client.vaults;

import java.net.URI;
import java.util.Optional;

import org.jalrenor.access.client.AccessClientBase;

/**
 * Access Content Vault Client.
 *
 */
public interface AccessVaultClient extends AccessClientBase<AccessVaultClient> {

    /**
     * Return secret content by secret path
     *
     * @param secretPath secret path.
     * @return an optional of the secret raw content.
     */
    Optional<String> getSecret(URI secretPath);
}
