/*
 * Holds a service id and reads and writes it as the single string type@id; Jackson goes through
 * fromFormattedName and getFormattedName.
 */
package org.jalrenor.access.common;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import lombok.Value;

/**
 * A service's type and id, written as {@code <type>@<id>}.
 */
@Value
public class ServiceId {
    String serviceType;
    String instanceId;

    @JsonValue
    public String getFormattedName() {
        return serviceType + "@" + instanceId;
    }

    @JsonCreator
    public static ServiceId fromFormattedName(String formattedName) {
        // Splits at the first @: repo@a@b gives type repo and id a@b. Null, no @, or an @ at the
        // start or end throws.
        int at = formattedName == null ? -1 : formattedName.indexOf('@');
        if (at <= 0 || at == formattedName.length() - 1) {
            throw new IllegalArgumentException("Not a service id: " + formattedName);
        }
        return new ServiceId(formattedName.substring(0, at), formattedName.substring(at + 1));
    }

    @Override
    public String toString() {
        return getFormattedName();
    }
}
