package org.jalrenor.access.rest.system;

import java.util.List;

import lombok.Data;

import org.jalrenor.access.model.Realm;

/**
 * The realms that users may log in through.
 */
@Data
public class EnabledRealmsConfig {
    private List<Realm> realms = List.of(Realm.INTERNAL);
}
