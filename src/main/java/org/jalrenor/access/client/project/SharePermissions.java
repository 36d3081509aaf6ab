/*
 * Enumerates four constants, with no fields or methods of their own.
 */
package org.jalrenor.access.client.project;

public enum SharePermissions {
    READ_WRITE,

    READ_ONLY,

    PRESERVE_PERMISSIONS,

    READ_ONLY_PROXIED,
}
