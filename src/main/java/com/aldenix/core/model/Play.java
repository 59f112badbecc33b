/*
 * Database model of a play, mapped by Firebase through its accessors; hash0 and the attached User
 * exist only on the client. serverTs carries @PropertyName on the field and on both accessors, so
 * every path maps it to the same key. It stays null when the stored play has none.
 */
package com.aldenix.core.model;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;
import com.google.firebase.database.PropertyName;

/**
 * A play of a message by a user, keyed "userId_messageId"; serverTs is the node's "timestamp".
 */
@IgnoreExtraProperties
public class Play {
    /**
     * id starts as an empty string, so it is non-null until setId(null) is called.
     */
    private String id = "";
    private String channelId;
    private String channelType;
    private String messageId;
    private String userId;
    @Exclude
    private String hash0;
    @PropertyName("timestamp")
    private Long serverTs;

    /**
     * attachedUser is filled on the client and never stored, since both of its accessors are
     * excluded.
     */
    @Exclude
    private User attachedUser;

    public Play() {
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

    public String getChannelType() {
        return channelType;
    }

    public void setChannelType(String channelType) {
        this.channelType = channelType;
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

    @Exclude
    public String getHash0() {
        return hash0;
    }

    @Exclude
    public void setHash0(String hash0) {
        this.hash0 = hash0;
    }

    @PropertyName("timestamp")
    public Long getServerTs() {
        return serverTs;
    }

    @PropertyName("timestamp")
    public void setServerTs(Long serverTs) {
        this.serverTs = serverTs;
    }

    @Exclude
    public User getAttachedUser() {
        return attachedUser;
    }

    @Exclude
    public void setAttachedUser(User attachedUser) {
        this.attachedUser = attachedUser;
    }

    public Play copy() {
        Play copy = new Play();
        copy.id = id;
        copy.channelId = channelId;
        copy.channelType = channelType;
        copy.messageId = messageId;
        copy.userId = userId;
        copy.hash0 = hash0;
        copy.serverTs = serverTs;
        // The copy holds the same User object, not a copy of it, so changes made through either
        // Play's attached user show in both.
        copy.attachedUser = attachedUser;
        return copy;
    }
}
