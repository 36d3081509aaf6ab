/*
 * Sends a licence for a service to the server as a JSON POST of its service id and key. Stores the
 * subscription type as the platform configuration value "subscriptionType" through the client's
 * cached gRPC platform configs, passing true as that call's third argument.
 */
package org.jalrenor.access.client.platformconfig;

import java.util.Map;

import org.jalrenor.access.client.AccessClientImpl;
import org.jalrenor.access.client.SubClient;
import org.jalrenor.common.platform.subscription.SubscriptionType;

/**
 * Licences go to the server; the subscription type is a platform configuration.
 */
public class LicenseClientImpl extends SubClient<LicenseClient> implements LicenseClient {
    public LicenseClientImpl(AccessClientImpl client) {
        super(client, LicenseClientImpl::new);
    }

    @Override
    public void add(String serviceId, String licenseKey) {
        client.json("POST", "/api/v1/licenses", Map.of("serviceId", serviceId, "licenseKey", licenseKey), Void.class);
    }

    @Override
    public void setSubscriptionType(SubscriptionType subscriptionType) {
        client.cachedGrpcPlatformConfigs().setConfig("subscriptionType", subscriptionType, true);
    }
}
