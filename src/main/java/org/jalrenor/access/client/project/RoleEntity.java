/*
 * Immutable role description built through a Lombok builder that Jackson also uses. The builder
 * adds environments one at a time, and actions default to an empty list when none are set.
 */
package org.jalrenor.access.client.project;

import java.util.List;

import lombok.Builder;
import lombok.Singular;
import lombok.Value;
import lombok.extern.jackson.Jacksonized;

@Value
@Builder(toBuilder = true)
@Jacksonized
public class RoleEntity {
    String name;
    String description;
    RoleType type;
    @Singular
    List<String> environments;
    @Builder.Default
    List<RoleActions> actions = List.of();
}
