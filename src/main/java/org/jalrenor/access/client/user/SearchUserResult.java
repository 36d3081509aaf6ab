/*
 * One page of matched users with the cursor that leads to the next page.
 */
package org.jalrenor.access.client.user;

import java.util.List;

import lombok.Builder;
import lombok.Value;

@Value
@Builder
public class SearchUserResult {
    List<UserSummary> users;
    String cursor;
}
