/*
 * Plain database model of a feed claim. Firebase fills the fields through the no-argument
 * constructor and the setters and skips unknown keys; it never reads or writes hash0, which stays
 * a local value.
 */
package com.aldenix.core.model;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

/**
 * A user's claim of a feed, keyed "userId_feedId".
 */
@IgnoreExtraProperties
public class FeedClaim {
    /**
     * id defaults to an empty string, so it is non-null until setId(null) is called.
     */
    private String id = "";
    private String userId;
    private String feedId;
    private String email;
    @Exclude
    private String hash0;
    private String status;
    /**
     * timestamp is a primitive long, so a claim stored without one reads as 0 rather than null.
     */
    private long timestamp;

    public FeedClaim() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getFeedId() {
        return feedId;
    }

    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    @Exclude
    public String getHash0() {
        return hash0;
    }

    @Exclude
    public void setHash0(String hash0) {
        this.hash0 = hash0;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
