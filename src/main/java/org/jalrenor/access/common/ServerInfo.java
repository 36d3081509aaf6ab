package org.jalrenor.access.common;

/**
 * Kept by the builder for its caller; this library reads nothing from it.
 */
public class ServerInfo {
}
