/*
 * An immutable group to create or import; toBuilder copies it with changes, and its fields mirror
 * Group.
 */
package org.jalrenor.access.rest.group;

import java.util.List;

import lombok.Builder;
import lombok.Value;

import org.jalrenor.access.model.Realm;

@Value
@Builder(toBuilder = true)
public class GroupRequest {
    String name;
    String description;
    boolean autoJoin;
    boolean admin;
    Realm realm;
    String externalId;
    List<String> managers;
}
