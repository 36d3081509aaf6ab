/*
 * JSON-mapped holder for a list of messages under the errors key, rendered as JSON by toString.
 */
package org.jalrenor.access.client.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collections;
import java.util.List;

import org.jalrenor.common.JsonUtils;

public class ErrorsModel {

    @JsonProperty("errors")
    private List<MessageModel> errors;

    public List<MessageModel> getErrors() {
        // Null is reported as an empty list, so callers can iterate without a null check.
        return errors == null ? Collections.emptyList() : errors;
    }

    @Override
    public String toString() {
        return JsonUtils.getInstance().valueToString(this);
    }

    public void setErrors(List<MessageModel> errors) {
        this.errors = errors;
    }
}
