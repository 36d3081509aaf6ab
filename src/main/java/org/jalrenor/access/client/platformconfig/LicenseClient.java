/*
 * Declares a client that adds license keys against service ids and sets the SubscriptionType.
 */
package org.jalrenor.access.client.platformconfig;

import org.jalrenor.access.client.AccessClientBase;
import org.jalrenor.common.platform.subscription.SubscriptionType;

public interface LicenseClient extends AccessClientBase<LicenseClient> {

    void add(String serviceId, String licenseKey);

    void setSubscriptionType(SubscriptionType subscriptionType);
}
