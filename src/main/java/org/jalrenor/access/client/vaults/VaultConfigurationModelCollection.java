/*
 * Stores vault configuration wrappers as a list and serves them by key, so the list acts as both a
 * configuration model and a vault configuration provider.
 */
package org.jalrenor.access.client.vaults;

import java.util.ArrayList;
import java.util.Optional;

import org.jalrenor.access.client.platformconfig.ConfigurationModel;
import org.jalrenor.access.secrets.VaultConfigurationModel;
import org.jalrenor.access.secrets.VaultConfigurationWrapper;
import org.jalrenor.client.vault.VaultConfiguration;
import org.jalrenor.client.vault.VaultConfigurationProvider;

public class VaultConfigurationModelCollection extends ArrayList<VaultConfigurationWrapper> implements ConfigurationModel, VaultConfigurationProvider {
    /**
     * Linear scan in insertion order, so with duplicate keys the earliest entry wins; a null key
     * matches nothing.
     */
    public Optional<VaultConfigurationWrapper> getByKey(String vaultKey) {
        return stream()
                .filter(c -> c.getKey().equals(vaultKey))
                .findFirst();
    }

    @Override
    public VaultConfiguration get(String vaultKey) {
        // Gives null, not an empty Optional, when no key matches or when the wrapper's config or
        // the built configuration is null.
        return getByKey(vaultKey)
                .map(VaultConfigurationWrapper::getConfig)
                .map(VaultConfigurationModel::createVaultConfiguration)
                .orElse(null);
    }
}
