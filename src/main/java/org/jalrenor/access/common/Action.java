package org.jalrenor.access.common;

/**
 * What a permission lets a user or group do on its resources.
 */
public enum Action {
    READ,
    DEPLOY,
    DELETE,
    MANAGE
}
