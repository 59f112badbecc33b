/*
 * Database model of a like, mapped by Firebase through its bean accessors. The snake_case accessor
 * names, such as getChannel_id, give database keys of the same form, so renaming a getter renames
 * the stored key. hash0 and newMode are local only. serverTs is a nullable Long that stays null
 * when the stored like has no value, and copy duplicates every field.
 */
package com.aldenix.core.model;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

/**
 * A like of a message by a user; newMode tells the message-likes node from the legacy likes node.
 */
@IgnoreExtraProperties
public class Likes {
    /**
     * id starts as an empty string, so it is non-null until setId(null) is called.
     */
    private String id = "";
    private String channel_id;
    private String channel_type;
    private String feed_id;
    private String tweet_id;
    private String user_id;
    private String user_name;
    private String user_thumb;
    @Exclude
    private String hash0;
    @Exclude
    private boolean newMode;
    private Long serverTs;

    public Likes() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getChannel_id() {
        return channel_id;
    }

    public void setChannel_id(String channel_id) {
        this.channel_id = channel_id;
    }

    public String getChannel_type() {
        return channel_type;
    }

    public void setChannel_type(String channel_type) {
        this.channel_type = channel_type;
    }

    public String getFeed_id() {
        return feed_id;
    }

    public void setFeed_id(String feed_id) {
        this.feed_id = feed_id;
    }

    public String getTweet_id() {
        return tweet_id;
    }

    public void setTweet_id(String tweet_id) {
        this.tweet_id = tweet_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getUser_thumb() {
        return user_thumb;
    }

    public void setUser_thumb(String user_thumb) {
        this.user_thumb = user_thumb;
    }

    @Exclude
    public String getHash0() {
        return hash0;
    }

    @Exclude
    public void setHash0(String hash0) {
        this.hash0 = hash0;
    }

    @Exclude
    public boolean getNewMode() {
        return newMode;
    }

    @Exclude
    public void setNewMode(boolean newMode) {
        this.newMode = newMode;
    }

    public Long getServerTs() {
        return serverTs;
    }

    public void setServerTs(Long serverTs) {
        this.serverTs = serverTs;
    }

    /**
     * Every field is a String, a boolean or a boxed Long, so the copy shares only immutable values
     * with this like.
     */
    public Likes copy() {
        Likes copy = new Likes();
        copy.id = id;
        copy.channel_id = channel_id;
        copy.channel_type = channel_type;
        copy.feed_id = feed_id;
        copy.tweet_id = tweet_id;
        copy.user_id = user_id;
        copy.user_name = user_name;
        copy.user_thumb = user_thumb;
        copy.hash0 = hash0;
        copy.newMode = newMode;
        copy.serverTs = serverTs;
        return copy;
    }
}
