package org.jalrenor.access.client.vaults;

import java.net.URI;
import java.util.Optional;

import org.jalrenor.access.client.AccessClientImpl;
import org.jalrenor.access.client.SubClient;

/**
 * Secrets are the {@code content} of the {@code secrets} documents at the server, by path.
 */
public class AccessVaultClientImpl extends SubClient<AccessVaultClient> implements AccessVaultClient {

    public AccessVaultClientImpl(AccessClientImpl client) {
        super(client, AccessVaultClientImpl::new);
    }

    @Override
    public Optional<String> getSecret(URI secretPath) {
        return client.store().find("secrets", secretPath.toString(), Secret.class).map(Secret::content);
    }

    private record Secret(String content) {
    }
}
