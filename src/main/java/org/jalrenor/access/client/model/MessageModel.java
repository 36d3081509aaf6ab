package org.jalrenor.access.client.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One error of an {@link ErrorsModel}: its code, its message and, where there are any, details.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class MessageModel {
    private String code;
    private String message;
    private String details;
}
