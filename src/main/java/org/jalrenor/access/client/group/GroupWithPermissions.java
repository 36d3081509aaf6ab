/*
 * Immutable group record built via Lombok, holding a name, three flags and permission names.
 */
package org.jalrenor.access.client.group;

import java.util.List;

import lombok.Builder;
import lombok.Value;

@Value
@Builder
public class GroupWithPermissions {
    String name;
    boolean isAdmin;
    boolean isAutoJoin;
    boolean isExternal;
    List<String> permissions;
}
