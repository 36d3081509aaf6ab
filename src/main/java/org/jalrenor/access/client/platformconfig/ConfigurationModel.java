package org.jalrenor.access.client.platformconfig;

import java.io.Serializable;

/**
 * Represents a configuration within the platform.
 */
public interface ConfigurationModel extends Serializable {
}
