/*
 * Describes a podcast entry with a category and a timestamp stored under the database key ts, plus
 * client-only links to the Message and PodcastCategory it belongs to. The timestamp has two
 * getters: the excluded one, which app code and the parcel wrapper use, returns the device clock
 * when the field is unset, while the ts getter hands Firebase the ServerValue.TIMESTAMP
 * placeholder so the server fills in its own time. copy duplicates the plain fields and gives the
 * copy its own attached message and category through their copy methods.
 */
package com.aldenix.core.model;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;
import com.google.firebase.database.PropertyName;
import com.google.firebase.database.ServerValue;

import java.util.Date;

import org.parceler.Parcel;

@IgnoreExtraProperties
@Parcel(Parcel.Serialization.BEAN)
public class Podcast {
    private String id = "";

    @Exclude
    private String feedId;

    private String category;

    @PropertyName("ts")
    protected Long serverTs = null;

    @Exclude
    private String category2Feed;

    @Exclude
    private Message attachedMessage;

    @Exclude
    private PodcastCategory attachedCategory;

    @Exclude
    private String hash0;

    @Exclude
    public Long getServerTs() {
        // Falls back to the current device time, so callers never see null but get a value that
        // changes on each call until serverTs is set.
        if (serverTs != null) {
            return serverTs;
        } else {
            return (new Date()).getTime();
        }
    }

    /**
     * A null serverTs is sent as ServerValue.TIMESTAMP, which the database replaces with its own
     * time on write; a set value is sent as is.
     */
    @PropertyName("ts")
    public Object getServerTsFirebase() {
        return serverTs != null ? serverTs : ServerValue.TIMESTAMP;
    }

    public void setServerTs(Long serverTs) {
        this.serverTs = serverTs;
    }

    public Podcast() {   }

    @Exclude public String getId() {
        return id;
    }

    @Exclude public void setId(String id) {
        this.id = id;
    }

    @Exclude public String getFeedId() {
        return feedId;
    }

    @Exclude public void setFeedId(String feedId) {
        this.feedId = feedId;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    @Exclude public String getCategory2Feed() { return category2Feed; }

    @Exclude public void setCategory2Feed(String category2Feed) { this.category2Feed = category2Feed; }

    @Exclude public void setAttachedMessage(Message message) { this.attachedMessage = message; }

    @Exclude public Message getAttachedMessage() { return attachedMessage; }

    @Exclude public void setAttachedCategory(PodcastCategory attachedCategory) {
        this.attachedCategory = attachedCategory;
    }

    @Exclude public PodcastCategory getAttachedCategory() {
        return attachedCategory;
    }

    @Exclude public String getHash0() { return hash0; }

    @Exclude public void setHash0(String hash0) { this.hash0 = hash0; }

    public Podcast copy() {
        Podcast podcast = new Podcast();

        podcast.id = id;
        podcast.serverTs = serverTs;
        podcast.feedId = feedId;
        podcast.category = category;
        podcast.hash0 = hash0;

        // The attached message is copied rather than shared, though Message.copy still shares its
        // own reply, merged list and forum with the original.
        if (attachedMessage != null) {
            podcast.attachedMessage = attachedMessage.copy();
        }

        if (attachedCategory != null) {
            podcast.attachedCategory = attachedCategory.copy();
        }

        return podcast;
    }
}
