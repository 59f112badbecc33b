/*
 * Models a forum-type stream on top of StreamBase, adding category, feed and privacy fields.
 * Parceler parcels it as a bean through its getters and setters. Both constructors set the group
 * type to forum, and the nested Builder collects a chosen subset of fields and passes itself to
 * the Builder constructor. The attached feed and category, the isFeedOwned check and fixPrivate
 * are kept out of Firebase database mapping with @Exclude. copy transfers the forum-specific
 * fields and lets StreamBase copy the rest.
 */
package com.aldenix.core.model;

import com.google.firebase.database.Exclude;
import com.aldenix.core.model.base.StreamBase;

import java.util.Objects;

import org.parceler.Parcel;

/**
 * In bean mode the Parcelable wrapper reads and writes through the public accessors, so a field it
 * carries needs a getter and setter pair.
 */
@Parcel(Parcel.Serialization.BEAN)
public class Forum extends StreamBase {
    private String category;
    private String categoryId;
    /**
     * Starts as an empty string on the no-arg path. The Builder path overwrites it with null
     * unless forumBio was called, because the builder's field defaults to null.
     */
    private String bio = "";
    private String feedId;
    private String adminFeedId;
    private String feedName;
    private boolean isHidden = false;
    private boolean isPrivate = false;


    @Exclude
    private Feed attachedFeed; //actual feed for group-forum channel
    @Exclude
    private Category attachedCategory; //actual category for group-forum channel

    /**
     * This no-arg constructor is what the Parcelable read and copy use to create a Forum. The
     * group type is set to forum after the base constructor runs.
     */
    public Forum() {
        super();
        setGroupType("forum");
    }

    /**
     * Copies only the builder's fields, so the other StreamBase fields keep their defaults and
     * isHidden and isPrivate stay false. Unset followers and posts become 0.
     */
    public Forum(Builder builder) {
        super();
        this.id = builder.id;
        this.name = builder.name;
        this.category = builder.category;
        this.categoryId = builder.categoryId;
        this.createdAt = builder.createdAt;
        this.followers = builder.followers;
        this.posts = builder.posts;
        this.groupImage = builder.groupImage;
        this.thumb64 = builder.thumb64;
        this.backgroundImage = builder.backgroundImage;
        this.bio = builder.bio;
        this.feedName = builder.feedName;
        this.feedId = builder.feedId;
        this.adminFeedId = builder.adminFeedId;
        setGroupType("forum");
    }

    public static class Builder {
        private String id;
        private String name;
        private String category;
        private String categoryId;
        private String createdAt;
        private int followers;
        private int posts;
        private String groupImage;
        private String thumb64;
        private String backgroundImage;
        private String bio;
        private String feedId;
        private String adminFeedId;
        private String feedName;

        public Builder id(String id) {
            this.id = id;
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder category(String category) {
            this.category = category;
            return this;
        }

        public Builder categoryId(String categoryId) {
            this.categoryId = categoryId;
            return this;
        }

        public Builder createdAt(String createdAt) {
            this.createdAt = createdAt;
            return this;
        }

        public Builder followers(int followers) {
            this.followers = followers;
            return this;
        }

        public Builder posts(int posts) {
            this.posts = posts;
            return this;
        }

        public Builder groupImage(String groupImage) {
            this.groupImage = groupImage;
            return this;
        }

        public Builder thumb64(String thumb64) {
            this.thumb64 = thumb64;
            return this;
        }

        public Builder backgroundImage(String backgroundImage) {
            this.backgroundImage = backgroundImage;
            return this;
        }

        /**
         * The builder setter for bio is named forumBio, not bio.
         */
        public Builder forumBio(String bio) {
            this.bio = bio;
            return this;
        }

        public Builder feedId(String feedId) {
            this.feedId = feedId;
            return this;
        }

        public Builder adminFeedId(String adminFeedId) {
            this.adminFeedId = adminFeedId;
            return this;
        }

        public Builder feedName(String feedName) {
            this.feedName = feedName;
            return this;
        }

        public Forum build() {
            return new Forum(this);
        }
    }

    @Exclude
    public void setAttachedFeed(Feed attachedFeed) {
        this.attachedFeed = attachedFeed;
    }

    @Exclude
    public void setAttachedCategory(Category attachedCategory) {
        this.attachedCategory = attachedCategory;
    }

    @Exclude
    public Feed getAttachedFeed() {
        return attachedFeed;
    }

    @Exclude
    public Category getAttachedCategory() {
        return attachedCategory;
    }

    public String getCategory() {
        return category;
    }
    public void setCategory(String category) {
        this.category = category;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getBio() {
        return bio;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }

    public String getFeedId() {
        return feedId;
    }

    public void setAdminFeedId(String adminFeedId) {
        this.adminFeedId = adminFeedId;
    }

    public String getAdminFeedId() {
        return adminFeedId;
    }

    public void setFeedName(String feedName) {
        this.feedName = feedName;
    }

    public String getFeedName() {
        return feedName;
    }

    public boolean getIsHidden() {
        return isHidden;
    }

    public void setIsHidden(boolean hidden) {
        isHidden = hidden;
    }

    public boolean getIsPrivate() {
        return isPrivate;
    }

    public void setIsPrivate(boolean aPrivate) {
        isPrivate = aPrivate;
    }

    @Exclude
    public boolean isFeedOwned() {
        // True only for a non-empty feedId equal to adminFeedId. For example, "f1" and "f1" give
        // true, while a null or empty feedId gives false even if adminFeedId is the same.
        return feedId != null && !feedId.isEmpty() && Objects.equals(feedId, adminFeedId);
    }

    /**
     * Strips every "/private" occurrence from feedId and categoryId, and marks the forum private
     * when either contained one. For example, "abc/private" becomes "abc" with isPrivate true. It
     * only ever sets isPrivate to true, and a second call finds nothing left to change.
     */
    @Exclude
    public void fixPrivate(){
        if(feedId != null && feedId.contains("/private")) {
            feedId = feedId.replace("/private", "");
            isPrivate = true;
        }
        if(categoryId != null && categoryId.contains("/private")) {
            categoryId = categoryId.replace("/private", "");
            isPrivate = true;
        }
    }

    /**
     * Fills the given target, or a new Forum when base is null, with this forum's own fields, then
     * passes it to StreamBase.copy and returns that result. A target that is not a Forum receives
     * only the base fields. attachedFeed and attachedCategory are not transferred.
     */
    @Override
    public StreamBase copy(StreamBase base){
        if(base == null) base = new Forum();
        if(base instanceof Forum) {
            Forum forum = (Forum) base;
            forum.bio = bio;
            forum.category = category;
            forum.categoryId = categoryId;

            forum.feedId = feedId;
            forum.adminFeedId = adminFeedId;
            forum.feedName = feedName;
            forum.isHidden = isHidden;
            forum.isPrivate = isPrivate;
        }
        return super.copy(base);
    }
}
