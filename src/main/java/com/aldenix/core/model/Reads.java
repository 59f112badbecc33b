/*
 * Database model of a read receipt, mapped by Firebase through its accessors; hash0 is excluded
 * from the database and stays local.
 */
package com.aldenix.core.model;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

/**
 * A read of a message by a user, keyed "userId_messageId"; channelType is set locally.
 */
@IgnoreExtraProperties
public class Reads {
    /**
     * id starts as an empty string, so it is non-null until setId(null) is called.
     */
    private String id = "";
    private String channelId;
    private String messageId;
    private String userId;
    private String channelType;
    @Exclude
    private String hash0;
    /**
     * timestamp is a primitive long, so a stored read without one comes back as 0.
     */
    private long timestamp;

    public Reads() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getChannelType() {
        return channelType;
    }

    public void setChannelType(String channelType) {
        this.channelType = channelType;
    }

    @Exclude
    public String getHash0() {
        return hash0;
    }

    @Exclude
    public void setHash0(String hash0) {
        this.hash0 = hash0;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
