/*
 * Holds the feed-specific counters, links and permission switches on top of the shared stream data
 * in StreamBase, and each constructor marks the object with group type "feed". Instances come from
 * the no-argument constructor plus setters (the path the Parcelable read takes), from an id, or
 * from Builder, whose build copies its collected values straight into the fields. copy transfers
 * every field declared here onto another Feed and then lets StreamBase copy the shared ones.
 * Parceler's BEAN mode works through the getter and setter pairs.
 */
package com.aldenix.core.model;

import com.aldenix.core.model.base.StreamBase;

import org.parceler.Parcel;

/**
 * Model representing a Feed.
 */
@Parcel(Parcel.Serialization.BEAN)
public class Feed extends StreamBase
{
    /**
     * Field initialisers only hold for the no-argument and id constructors; the Builder
     * constructor overwrites most of them with whatever the Builder holds.
     */
    private String bio = "";
    private String feedUrl = "";
    private String rssLink = "";
    private int forumCount = 0;
    private int forumCountPrivate = 0;
    private int forumMembers = 0;
    private int forumCategories = 0;
    private int podcastCount = 0;
    private boolean isVerified = false;
    private boolean allowClaim = false;
    /**
     * Starts true for directly constructed feeds, but a Builder that never calls allowFeedForums
     * yields false because its boolean fields default to false; allowDirect behaves the same way.
     */
    private boolean allowFeedForums = true;
    private boolean allowPodcastCategories = false;
    private boolean allowDirect = true;

    private int playsCount = 0;
    private int playsUniqueCount = 0;


    private int following;


    /**
     * Copies the Builder's values into this object, including fields inherited from StreamBase
     * such as id, name and groupImage. Builder properties left unset arrive as null, 0 or false,
     * so for example bio becomes null rather than the empty-string default. forumCountPrivate and
     * forumCategories have no Builder setter and keep their initialiser value of 0.
     */
    public Feed(Builder builder)
    {
        this.id = builder.id;
        this.name = builder.name;
        this.bio = builder.bio;
        this.feedUrl = builder.feedUrl;
        this.rssLink = builder.rssLink;
        this.createdAt = builder.createdAt;
        this.followers = builder.followers;
        this.posts = builder.posts;
        this.podcastCount = builder.podcastCount;
        this.forumCount = builder.forumCount;
        this.forumMembers = builder.forumMembers;

        this.groupImage = builder.groupImage;
        this.isVerified = builder.isVerified;
        this.allowFeedForums = builder.allowFeedForums;
        this.allowDirect = builder.allowDirect;
        this.allowClaim = builder.allowClaim;

        this.following = builder.following;
        this.backgroundImage = builder.backgroundImage;
        this.thumb64 = builder.thumb64;
        this.playsCount = builder.playsCount;
        this.playsUniqueCount = builder.playsUniqueCount;
        this.allowPodcastCategories = builder.allowPodcastCategories;

        // Set after the field copies so built instances carry the "feed" group type as well.
        this.setGroupType("feed");

    }


    /**
     * Used by the Parcelable read path, which fills the remaining fields through setters
     * afterwards.
     */
    public Feed()
    {
        this.setGroupType("feed");
    }

    /**
     * Passes the id to the StreamBase constructor; Java then runs this class's field initialisers
     * before the group type is set.
     */
    public Feed(String feedId)
    {
        super(feedId);
        this.setGroupType("feed");
    }


    public String getBio() {
        return bio;
    }

    public String getFeedUrl() { return feedUrl; }
    public void setFeedUrl(String url) { feedUrl = url; }

    public void setRssLink(String url) { rssLink = url; }
    public String getRssLink() { return rssLink;}

    public void setAllowClaim(boolean allowClaim) {
        this.allowClaim = allowClaim;
    }

    public void setVerified(boolean verified) {
        isVerified = verified;
    }

    public boolean getAllowClaim() {
        return allowClaim;
    }

    public boolean getIsVerified() {
        return isVerified;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public int getFollowing() {
        return following;
    }

    public void setFollowing(int following) {
        this.following = following;
    }

    public int getForumCount() {
        return forumCount;
    }

    public void setForumCount(int forumCount) {
        this.forumCount = forumCount;
    }

    public int getForumCountPrivate() {
        return forumCountPrivate;
    }

    public void setForumCountPrivate(int forumCountPrivate) {
        this.forumCountPrivate = forumCountPrivate;
    }

    public int getPlaysCount() {
        return playsCount;
    }

    public void setPlaysCount(int playsCount) {
        this.playsCount = playsCount;
    }

    public int getPlaysUniqueCount() {
        return playsUniqueCount;
    }

    public void setPlaysUniqueCount(int playsUniqueCount) {
        this.playsUniqueCount = playsUniqueCount;
    }

    public int getPodcastCount() {
        return podcastCount;
    }

    public void setPodcastCount(int podcastCount) {
        this.podcastCount = podcastCount;
    }

    public int getForumMembers() {
        return forumMembers;
    }

    public void setForumMembers(int forumMembers) {
        this.forumMembers = forumMembers;
    }

    public int getForumCategories() {
        return forumCategories;
    }

    public void setForumCategories(int forumCategories) {
        this.forumCategories = forumCategories;
    }

    public boolean getAllowFeedForums() {
        return allowFeedForums;
    }

    public void setAllowFeedForums(boolean allowFeedForums) {
        this.allowFeedForums = allowFeedForums;
    }

    public boolean getAllowPodcastCategories() {
        return allowPodcastCategories;
    }

    public void setAllowPodcastCategories(boolean allowPodcastCategories) {
        this.allowPodcastCategories = allowPodcastCategories;
    }

    public boolean getAllowDirect() {
        return allowDirect;
    }

    public void setAllowDirect(boolean allowDirect) {
        this.allowDirect = allowDirect;
    }


    /**
     * Copies this Feed's own fields onto self, then delegates to StreamBase.copy for the shared
     * ones and returns that result. Passing null creates a new Feed as the target, so copy(null)
     * acts as a clone; passing a StreamBase that is not a Feed copies only the shared part. Every
     * field copied here is a primitive or a String, so the target shares no mutable state with
     * this one.
     */
    @Override
    public StreamBase copy(StreamBase self)
    {
        if (self == null)
        {
            self = new Feed();
        }
        // The null case above always lands here, since the new object is a Feed.
        if (self instanceof Feed)
        {
            Feed selfFeed = (Feed) self;
            selfFeed.bio = this.bio;
            selfFeed.feedUrl = this.feedUrl;
            selfFeed.playsCount = this.playsCount;
            selfFeed.playsUniqueCount = this.playsUniqueCount;
            selfFeed.following = this.following;

            selfFeed.forumCategories = this.forumCategories;
            selfFeed.podcastCount = this.podcastCount;
            selfFeed.forumCount = this.forumCount;
            selfFeed.forumCountPrivate = this.forumCountPrivate;
            selfFeed.forumMembers = this.forumMembers;
            selfFeed.rssLink = this.rssLink;

            selfFeed.isVerified = this.isVerified;
            selfFeed.allowClaim = this.allowClaim;
            selfFeed.allowFeedForums = this.allowFeedForums;
            selfFeed.allowDirect = this.allowDirect;
            selfFeed.allowPodcastCategories = this.allowPodcastCategories;
        }

        // super.copy receives the already-filled target, so base fields are added after the Feed
        // fields.
        return super.copy(self);
    }


    /**
     * Collects values for the Feed(Builder) constructor through chained setters, each returning
     * this. Nothing is validated, and one Builder can build several Feeds that all take its
     * current values.
     */
    public static class Builder
    {
        private String id;
        private String name;
        private String bio;
        private String feedUrl;
        private String rssLink;
        private String groupImage;
        private String createdAt;

        private String thumb64;
        private String backgroundImage;

        private boolean isVerified;
        private boolean allowClaim;
        private boolean allowFeedForums;
        private boolean allowDirect;
        private boolean allowPodcastCategories;

        private int followers;
        private int following;
        private int posts;
        private int forumCount;
        private int forumMembers;
        private int podcastCount;

        private int playsCount;
        private int playsUniqueCount;


        public Builder()
        {

        }

        public Builder id(String id)
        {
            this.id = id;
            return this;
        }

        public Builder name(String name)
        {
            this.name = name;
            return this;
        }

        public Builder bio(String bio)
        {
            this.bio = bio;
            return this;
        }


        public Builder feedUrl(String url) { this.feedUrl = url; return this; }

        public Builder rssLink(String url) { this.rssLink = url; return this; }

        public Builder createdAt(String createdAt)
        {
            this.createdAt = createdAt;
            return this;
        }

        public Builder following (int following) {
            this.following = following;
            return this;
        }

        public Builder followers (int followers)
        {
            this.followers = followers;
            return this;
        }

        public Builder posts(int posts)
        {
            this.posts = posts;
            return this;
        }

        public Builder forumMembers(int forumMembers)
        {
            this.forumMembers = forumMembers;
            return this;
        }

        public Builder forumCount(int forumCount)
        {
            this.forumCount = forumCount;
            return this;
        }

        public Builder podcastCount(int podcastCount)
        {
            this.podcastCount = podcastCount;
            return this;
        }

        public Builder verified(boolean flag) {
            this.isVerified = flag;
            return this;
        }

        public Builder allowFeedForums(boolean allowFeedForums) {
            this.allowFeedForums = allowFeedForums;
            return this;
        }

        public Builder allowPodcastCategories(boolean allowPodcastCategories) {
            this.allowPodcastCategories = allowPodcastCategories;
            return this;
        }

        public Builder allowDirect(boolean allowDirect) {
            this.allowDirect = allowDirect;
            return this;
        }

        public Builder allowClaim(boolean allowClaim) {
            this.allowClaim = allowClaim;
            return this;
        }

        public Builder groupImage(String groupImage) { this.groupImage = groupImage;
            return this;
        }

        public Builder thumb64(String thumb64) { this.thumb64 = thumb64;
            return this;
        }

        public Builder backgroundImage(String backgroundImage) { this.backgroundImage = backgroundImage;
            return this;
        }

        public Builder playsCount(int playsCount) { this.playsCount = playsCount;
            return this;
        }

        public Builder playsUniqueCount(int playsUniqueCount) { this.playsUniqueCount = playsUniqueCount;
            return this;
        }

        /**
         * Each call produces a new Feed from the Builder's current values; the Builder itself is
         * left unchanged.
         */
        public Feed build()
        {
            return new Feed(this);
        }
    }

}
