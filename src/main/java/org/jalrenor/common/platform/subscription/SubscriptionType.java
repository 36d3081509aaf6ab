/*
 * Lists three subscription tiers: FREE, PRO and ENTERPRISE.
 */
package org.jalrenor.common.platform.subscription;

public enum SubscriptionType {
    FREE,
    PRO,
    ENTERPRISE
}
