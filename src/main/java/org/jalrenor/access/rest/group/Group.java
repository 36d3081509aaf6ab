package org.jalrenor.access.rest.group;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.jalrenor.access.model.Realm;

/**
 * A group as the server keeps it; its members are kept on the users. {@code managers} are the
 * users who manage the group.
 */
@Data
@Builder(toBuilder = true)
@NoArgsConstructor
@AllArgsConstructor
public class Group {
    private String name;
    private String description;
    private boolean autoJoin;
    private boolean admin;
    private Realm realm;
    private String externalId;
    private List<String> managers;
}
