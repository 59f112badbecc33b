/*
 * Feed podcast category stored in the Firebase database through public fields; @Exclude on its
 * accessors keeps hash0 local. PodcastCategory$$Parcelable carries it through a Parcel, and copy
 * duplicates every field.
 */
package com.aldenix.core.model;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;
import com.aldenix.core.helper.StringUtils;

import org.parceler.Parcel;

/**
 * A podcast category of a feed; category is the short name podcasts refer to.
 */
@IgnoreExtraProperties
@Parcel
public class PodcastCategory {
    /**
     * uid starts as an empty string, so it is non-null unless null is assigned.
     */
    public String uid = "";
    public String name;
    public String thumb;
    public String thumb64;
    public String feedId;
    public String category;
    public int count;
    public String description;

    @Exclude
    private String hash0;

    public PodcastCategory() {
    }

    @Exclude
    public String getHash0() {
        return hash0;
    }

    @Exclude
    public void setHash0(String hash0) {
        this.hash0 = hash0;
    }

    /**
     * Rewrites thumb in place, as Subscription.prepare does.
     */
    @Exclude
    public void prepare() {
        // Unlike Category, no original URL is kept, so calling prepare twice passes an already
        // optimized URL to optimizeUrl again.
        thumb = StringUtils.optimizeUrl(thumb);
    }

    public PodcastCategory copy() {
        PodcastCategory copy = new PodcastCategory();
        copy.uid = uid;
        copy.name = name;
        copy.thumb = thumb;
        copy.thumb64 = thumb64;
        copy.feedId = feedId;
        copy.category = category;
        copy.hash0 = hash0;
        copy.count = count;
        copy.description = description;
        return copy;
    }
}
