/*
 * Database model of a seen marker, mapped by Firebase through its accessors, with hash0 kept local
 * by @Exclude.
 */
package com.aldenix.core.model;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

/**
 * The time up to which a user has seen a target (a channel or a comment thread).
 */
@IgnoreExtraProperties
public class SeenReader {
    /**
     * id starts as an empty string, so it is non-null until setId(null) is called.
     */
    private String id = "";
    private String target;
    private String userId;
    /**
     * timestamp is a boxed Long, so a marker with no stored time reads as null rather than 0;
     * callers must check before unboxing.
     */
    private Long timestamp;
    @Exclude
    private String hash0;

    public SeenReader() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    @Exclude
    public String getHash0() {
        return hash0;
    }

    @Exclude
    public void setHash0(String hash0) {
        this.hash0 = hash0;
    }
}
