/*
 * Calls the server's system endpoints. Export and import are POSTs with no body. The server name
 * and the service id each come from a fresh GET of the system info, so every such call is a full
 * round trip and the two values may come from different responses.
 */
package org.jalrenor.access.client.system;

import org.jalrenor.access.client.AccessClientImpl;
import org.jalrenor.access.client.SubClient;
import org.jalrenor.access.common.ServiceId;

public class SystemClientImpl extends SubClient<SystemClient> implements SystemClient {

    public SystemClientImpl(AccessClientImpl client) {
        super(client, SystemClientImpl::new);
    }

    @Override
    public void exportAccessServer() {
        client.send("POST", "/api/v1/system/export", null, null);
    }

    @Override
    public void importAccessServer() {
        client.send("POST", "/api/v1/system/import", null, null);
    }

    @Override
    public String getAccessServerName() {
        return getInfo().getServerName();
    }

    @Override
    public SystemInfo getInfo() {
        return client.json("GET", "/api/v1/system/info", null, SystemInfo.class);
    }

    @Override
    public ServiceId getAccessServiceId() {
        return getInfo().getServiceId();
    }
}
