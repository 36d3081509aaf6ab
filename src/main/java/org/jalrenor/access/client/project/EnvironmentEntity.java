/*
 * Immutable Lombok value for an environment with a name, an order and string custom data, read
 * through JSON-ignored property getters. Equality and hashing look only at the name.
 */
package org.jalrenor.access.client.project;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Map;

import lombok.Builder;
import lombok.Value;

import org.jalrenor.common.JsonUtils;

@Value
@Builder(toBuilder = true)
public class EnvironmentEntity {

    static final String GITHUB_DEPENDABOT_ENABLE = "github.dependabot.enable";

    String name;
    int order;
    Map<String, String> customData;

    @JsonIgnore
    public String getProperty(String key) {
        return customData != null ? customData.get(key) : null;
    }

    @JsonIgnore
    public <T> T getProperty(String key, Class<T> type) {
        // The typed getter parses the raw string with the shared JsonUtils instance, so a missing
        // key or null customData returns null before any parsing.
        String value = getProperty(key);
        if (value == null) {
            return null;
        }
        return JsonUtils.getInstance().readValue(value, type);
    }

    /**
     * Check on equality only the name of the entity
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof EnvironmentEntity)) {
            return false;
        }
        final EnvironmentEntity other = (EnvironmentEntity) o;
        return name == null ? other.name == null : name.equals(other.name);
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        // The hash depends only on name, to stay consistent with equals, and a null name uses 43,
        // giving 59 + 43 = 102.
        return PRIME + (name == null ? 43 : name.hashCode());
    }

}
