/*
 * Holds one category as the Firebase Realtime Database stores it, plus two local values the
 * database never sees: hash0 and the optimized icon URL. Firebase fills it through the public
 * no-argument constructor and the getters and setters, and ignores keys it has no property for.
 * Category$$Parcelable moves it through a Parcel using the same accessors. prepare and getIconOpt
 * work as a pair, and copy duplicates every field, the local ones included.
 */
package com.aldenix.core.model;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;
import com.aldenix.core.helper.StringUtils;

import org.parceler.Parcel;

/**
 * A forum category of a feed. The feed's general category has the uid "feed_" + feedId, the same
 * id a forum without a category points at.
 */
@IgnoreExtraProperties
@Parcel(Parcel.Serialization.BEAN)
public class Category {
    /**
     * uid starts as an empty string rather than null, so it stays non-null until setUid(null) is
     * called.
     */
    private String uid = "";
    private String name;
    private String icon;
    private String thumb64;
    private String feedId;
    private int count;
    private int countPrivate;
    private int members;
    private String description;

    @Exclude
    private String hash0;

    @Exclude
    private String iconOpt;

    public Category() {
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getThumb64() {
        return thumb64;
    }

    public void setThumb64(String thumb64) {
        this.thumb64 = thumb64;
    }

    public String getFeedId() {
        return feedId;
    }

    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }

    @Exclude
    public String getHash0() {
        return hash0;
    }

    @Exclude
    public void setHash0(String hash0) {
        this.hash0 = hash0;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getCountPrivate() {
        return countPrivate;
    }

    public void setCountPrivate(int countPrivate) {
        this.countPrivate = countPrivate;
    }

    public int getMembers() {
        return members;
    }

    public void setMembers(int members) {
        this.members = members;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Exclude
    public boolean isFeedGeneral() {
        // Example: feedId "abc" with uid "feed_abc" gives true, while uid "cat1" or a null feedId
        // gives false.
        return feedId != null && ("feed_" + feedId).equals(uid);
    }

    /**
     * The icon URL as prepare() optimized it, or the stored one before prepare() ran.
     */
    @Exclude
    public String getIconOpt() {
        return iconOpt != null ? iconOpt : icon;
    }

    @Exclude
    public void prepare() {
        // iconOpt is computed once from the current icon; a later setIcon leaves it on the old URL
        // until prepare is called again.
        iconOpt = StringUtils.optimizeUrl(icon);
    }

    public Category copy() {
        Category copy = new Category();
        copy.uid = uid;
        copy.name = name;
        copy.icon = icon;
        copy.thumb64 = thumb64;
        copy.feedId = feedId;
        copy.hash0 = hash0;
        copy.count = count;
        copy.countPrivate = countPrivate;
        copy.members = members;
        copy.description = description;
        copy.iconOpt = iconOpt;
        return copy;
    }
}
