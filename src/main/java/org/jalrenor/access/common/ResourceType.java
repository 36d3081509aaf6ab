package org.jalrenor.access.common;

/**
 * The kinds of resource that permissions and projects cover.
 */
public enum ResourceType {
    REPO,
    BUILD,
    RELEASE_BUNDLE
}
