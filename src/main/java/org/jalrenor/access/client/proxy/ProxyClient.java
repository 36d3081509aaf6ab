/*
 * Declares create, read, update and delete operations on proxies, each addressed by a string key,
 * with deletion of several proxies through one request model and lighter listings of keys and
 * basic info.
 */
package org.jalrenor.access.client.proxy;

import jakarta.annotation.Nonnull;

import java.util.List;
import java.util.Optional;

import org.jalrenor.access.client.AccessClientBase;
import org.jalrenor.access.rest.proxy.DeleteProxiesRestModel;
import org.jalrenor.access.rest.proxy.ProxyBasicInfoRestModel;
import org.jalrenor.access.rest.proxy.ProxyRestModel;

public interface ProxyClient extends AccessClientBase<ProxyClient> {

    void createProxy(@Nonnull ProxyRestModel proxyRestModel);

    void updateProxy(@Nonnull String proxyKey, @Nonnull ProxyRestModel proxyRestModel);

    @Nonnull
    List<ProxyRestModel> getProxies();

    /**
     * Annotated non-null, so a missing proxy is expressed by an empty Optional rather than null.
     */
    @Nonnull
    Optional<ProxyRestModel> getProxy(@Nonnull String proxyKey);

    void deleteProxies(@Nonnull DeleteProxiesRestModel deleteProxiesRestModel);

    @Nonnull
    List<String> getProxyKeys();

    @Nonnull
    List<ProxyBasicInfoRestModel> getNonAdminProxies();
}
