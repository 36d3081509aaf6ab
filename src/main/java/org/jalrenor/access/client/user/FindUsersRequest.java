/*
 * Fluent filter holder for user searches, of the type accepted by UsersClient.findUsers. Each
 * setter stores its argument and returns this, so calls can be chained. Fields left unset stay
 * null, except the expand list, which starts empty and only grows.
 */
package org.jalrenor.access.client.user;

import com.google.common.collect.Maps;

import jakarta.annotation.Nonnull;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jalrenor.access.model.UserStatus;
import org.jalrenor.access.rest.user.UserRequest;

/**
 * Request object for find users filters
 *
 */
public class FindUsersRequest {
    private UserStatus status;
    private Map<String, String> customData;
    private Boolean exactKeyMatch;
    private Integer daysToExpire;
    private List<UserRequest.Expand> expands = new ArrayList<>();

    public UserStatus getStatus() {
        return status;
    }

    public FindUsersRequest status(UserStatus status) {
        this.status = status;
        return this;
    }

    public Integer getDaysToExpire() {
        return daysToExpire;
    }

    public FindUsersRequest daysToExpire(Integer daysToExpire) {
        this.daysToExpire = daysToExpire;
        return this;
    }

    public Map<String, String> getCustomData() {
        return customData;
    }

    /**
     * Replaces the whole map; later key-based calls then add to the map given here.
     */
    public FindUsersRequest customData(Map<String, String> customData) {
        this.customData = customData;
        return this;
    }

    /**
     * Creates a HashMap on first use so pairs can be added one at a time; repeating a key
     * overwrites its earlier value.
     */
    public FindUsersRequest customData(@Nonnull String key, @Nonnull String value) {
        if (customData == null) {
            customData = Maps.newHashMap();
        }
        customData.put(key, value);
        return this;
    }

    /**
     * Stores the key with a null value, replacing any value already set for it.
     */
    public FindUsersRequest customData(@Nonnull String key) {
        if (customData == null) {
            customData = Maps.newHashMap();
        }
        customData.put(key, null);
        return this;
    }

    public Boolean getExactKeyMatch() {
        return exactKeyMatch;
    }

    public FindUsersRequest exactKetMatch(boolean exactKeyMatch) {
        this.exactKeyMatch = exactKeyMatch;
        return this;
    }

    public List<UserRequest.Expand> getExpands() {
        return expands;
    }

    /**
     * Appends without a duplicate check, so adding the same expand twice lists it twice.
     */
    public FindUsersRequest expand(UserRequest.Expand expand) {
        expands.add(expand);
        return this;
    }
}
