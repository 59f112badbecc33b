/*
 * Holds one post or message in a form used both by Firebase and by Android parceling. Firebase
 * annotations choose which properties reach the database, while Parceler's BEAN mode drives
 * PacketBase$$Parcelable through the getters and setters. Some values are derived and cached on
 * the instance: numType from the type string, timestampDate from the timestamp text, and
 * serverTimestampDate from serverTs; setType and setTimestamp clear the cache their value feeds.
 * Flags, hash tags and user tags live in maps that are created only when first needed.
 * copyThisInto copies into another packet with fresh maps, and prepare fills the caches and
 * rewrites links.
 */
package com.aldenix.core.model.base;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.PropertyName;
import com.google.firebase.database.ServerValue;
import com.aldenix.core.helper.StringUtils;
import com.aldenix.core.managers.utils.MediaUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;

import org.parceler.Parcel;
import org.parceler.Transient;

//POJO Class to Store Getter and Setter Values

@Parcel(Parcel.Serialization.BEAN)
public class PacketBase {

    private String id;

    private String streamId;

    private String type;

    private String content;

    /**
     * Text in the GMT pattern read by getTimestampDate. While serverTs is null, it is also the
     * source that getServerTs falls back to.
     */
    private String timestamp;

    private String titleUrl;

    private String title;
    private String url;
    private String thumbNailUrl;
    private String descriptionUrl;
    private String imageUrl;
    private String thumb64;

    private String fromID;

    private String feedID;

    private String displayName;

    private String displayThumb;

    private String platform;

    private String podcastCategory;
    protected String linkedForumId;

    private String additionalContent;

    /**
     * Tag values keyed by name. The map is null until setUserTag or setUserTags provides one.
     */
    private Map<String, String> userTags;
    @Exclude
    private String hash0;
    /**
     * Excluded from the database. In this class only copyThisInto and optimizeLinks touch it.
     */
    @Exclude
    private String groupImage;
    private String groupType;

    private int mergeCount;
    /**
     * Starts as "" rather than null.
     */
    private String mergeId = "";

    public PacketBase() {

    }

    public PacketBase(String id, String streamId, String type, String content
            , String timestamp, String fromID, String displayName) {
        this.id = id;
        this.streamId = streamId;
        this.type = type;
        this.content = content;
        this.timestamp = timestamp;
        this.fromID = fromID;
        this.displayName = displayName;
    }

    /**
     * Stored under "ts" in the database and null until set. While it is null, the Firebase getter
     * sends the server-time placeholder and getServerTs works out a value locally.
     */
    @PropertyName("ts")
    protected Long serverTs = null;

    /**
     * ServerValue.TIMESTAMP asks Firebase to fill in its own clock value when the packet is
     * written, so a packet with no time yet gets the server's time rather than the device's.
     */
    @PropertyName("ts")
    public Object getServerTsFirebase() {
        return this.serverTs != null ? this.serverTs : ServerValue.TIMESTAMP;
    }

    @Exclude
    public Long getServerTs() {
        if (this.serverTs != null) {
            return this.serverTs;
        }

        Date timestampDate = getTimestampDate();
        if (timestampDate == null) {
            timestampDate = new Date();
        }

        return timestampDate.getTime();
    }

    @Exclude
    public void setServerTs(Long serverTs) {
        this.serverTs = serverTs;
    }

    public String getCipher() {
        return cipher;
    }

    public void setCipher(String cipher) {
        this.cipher = cipher;
    }

    protected String cipher;

    public int getMergeCount() {
        return mergeCount;
    }

    public String getMergeId() {
        return mergeId;
    }

    public void setMergeCount(int mergeCount) {
        this.mergeCount = mergeCount;
    }

    public void setMergeId(String mergeId) {
        this.mergeId = mergeId;
    }

    /**
     * Null means the packet was not edited, which is what wasEdited tests.
     */
    protected Long edited = null;

    public Long getEdited() {
        return edited;
    }

    public void setEdited(Long edited) {
        this.edited = edited;
    }

    @Exclude
    public boolean wasEdited() {
        return edited != null;
    }

    /**
     * A null id reads as "". equals and hashCode use the raw field instead, so a null id and an
     * empty id still count as different.
     */
    public String getId() {
        return id == null ? "" : id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStreamId() {
        return streamId;
    }

    public void setStreamId(String streamId) {
        this.streamId = streamId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTimestamp() {
        return timestamp;
    }

    /**
     * Clearing timestampDate makes the next getTimestampDate call parse the new text instead of
     * returning the old date.
     */
    public void setTimestamp(String timestamp) {
        timestampDate = null;
        this.timestamp = timestamp;
    }

    public String getPodcastCategory() {
        return podcastCategory;
    }

    public void setPodcastCategory(String podcastCategory) {
        this.podcastCategory = podcastCategory;
    }

    private long likesCount = 0;

    private long readsCount = 0;

    @SuppressWarnings("CanBeFinal")
    private long playsCount = 0;

    public long getPlaysCount() {
        return playsCount;
    }

    public void setPlaysCount(long playsCount) {
        this.playsCount = playsCount;
    }

    protected String caption;

    public final static String STATUS_CAPTION = "caption";
    public final static String STATUS_WALLPAPER = "wallpaper";
    public final static String STATUS_JOINED = "joined";
    public final static String STATUS_LEFT = "left";

    @Exclude
    private boolean sender;

    /**
     * Cache for the integer type code; null means it has not been derived yet.
     */
    @Exclude
    private Integer numType = null;

    /**
     * Zero means the server has processed the packet and any nonzero value means an upload is in
     * progress. isUploading and isServerProcessed test exactly opposite conditions on this field.
     */
    @Exclude
    private int isUploading = 0;

    private MediaUtils.MediaData localMediaData;

    private Map<String, Boolean> flags;

    /**
     * Codes returned by getNumType, numbered without gaps from MIN_TYPE to MAX_TYPE.
     */
    public final static int TYPE_TEXT = 0;
    public final static int TYPE_PHOTO = 1;
    public final static int TYPE_VIDEO = 2;
    public final static int TYPE_LINK_PREVIEW = 3;
    public final static int TYPE_AUDIO = 4;
    public final static int TYPE_MERGE = 5;
    public final static int TYPE_STATUS = 6;
    public final static int TYPE_AUDIO_PHOTO = 7;
    public final static int TYPE_PODCAST = 8;
    public final static int TYPE_UNKNOWN = 9;


    public final static int MIN_TYPE = TYPE_TEXT;
    public final static int MAX_TYPE = TYPE_UNKNOWN;

    public String getType(){
        return type;
    }

    @Exclude
    public boolean isUploading() {
        return isUploading != 0;
    }

    @Exclude
    public boolean isServerProcessed() {
        return isUploading == 0;
    }

    @Exclude
    public int getIsUploading() {
        return isUploading;
    }

    public void setIsUploading(int isUploading) {
        this.isUploading = isUploading;
    }

    @Exclude
    public boolean isSender() {
        return sender;
    }

    @Exclude
    public void setSender(boolean sender) {
        this.sender = sender;
    }


    /**
     * Maps the type string to a code on the first call and caches it. Matching is exact and
     * case-sensitive: "audioPhoto" gives 7, while "Photo" or a null type gives TYPE_UNKNOWN (9). A
     * value stored through setNumType is returned unchanged until setType clears it.
     */
    @Exclude
    public Integer getNumType() {
        if (numType == null) {
            if (Objects.equals(type, "text")) {
                return numType = TYPE_TEXT;
            }
            if (Objects.equals(type, "photo")) {
                return numType = TYPE_PHOTO;
            }
            if (Objects.equals(type, "video")) {
                return numType = TYPE_VIDEO;
            }
            if (Objects.equals(type, "linkPreview")) {
                return numType = TYPE_LINK_PREVIEW;
            }
            if (Objects.equals(type, "audio")) {
                return numType = TYPE_AUDIO;
            }
            if (Objects.equals(type, "merge")) {
                return numType = TYPE_MERGE;
            }
            if (Objects.equals(type, "status")) {
                return numType = TYPE_STATUS;
            }
            if (Objects.equals(type, "audioPhoto")) {
                return numType = TYPE_AUDIO_PHOTO;
            }
            if (Objects.equals(type, "podcast")) {
                return numType = TYPE_PODCAST;
            }
            return numType = TYPE_UNKNOWN;
        }

        return numType;
    }

    @Exclude
    public void setNumType(Integer numType) {
        this.numType = numType;
    }

    /**
     * The cache has to be cleared before calling getNumType; otherwise the code for the old type
     * would be returned for the new one.
     */
    public void setType(String type) {
        this.type = type;
        this.numType = null;
        this.numType = getNumType();
    }

    @Exclude
    public String getGroupType() {
        return groupType;
    }

    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    @Exclude
    public void setHash0(String hash0) {
        this.hash0 = hash0;
    }

    @Exclude
    public String getHash0() {
        return hash0;
    }


    public String getTitleUrl() {
        return titleUrl;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getThumbNailUrl() {
        return thumbNailUrl;
    }

    public String getAdditionalContent() {
        return additionalContent;
    }

    public void setAdditionalContent(String additionalContent) {
        this.additionalContent = additionalContent;
    }

    public void setThumbNailUrl(String thumbNailUrl) {
        this.thumbNailUrl = thumbNailUrl;
    }

    public String getDescriptionUrl() {
        return descriptionUrl;
    }

    public void setDescriptionUrl(String descriptionUrl) {
        this.descriptionUrl = descriptionUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setThumb64(String thumb64) {
        this.thumb64 = thumb64;
    }

    public String getThumb64() {
        return thumb64;
    }

    public String getFromID() {
        return fromID;
    }

    public void setFromID(String fromID) {
        this.fromID = fromID;
    }

    public String getFeedID() {
        return feedID;
    }

    public void setFeedID(String feedID) {
        this.feedID = feedID;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayThumb() {
        return displayThumb;
    }

    public void setDisplayThumb(String displayThumb) {
        this.displayThumb = displayThumb;
    }

    @Exclude
    public MediaUtils.MediaData getLocalMediaData() {
        return localMediaData;
    }

    @Exclude
    public void setLocalMediaData(MediaUtils.MediaData localMediaData) {
        this.localMediaData = localMediaData;
    }

    /**
     * The local file of the media, which a failed upload is sent again from.
     */
    @Exclude
    public String getMediaAttachmentUrl() {
        return localMediaData != null ? localMediaData.getUri().toString() : null;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public Map<String, Boolean> getFlags() {
        return flags;
    }

    /**
     * Maps a tag name to a "+" marker. A missing map and a missing key both mean the tag is
     * absent.
     */
    private Map<String, String> hashTagsMap;

    //hash tags may arrive either as a map or as a list; both are kept as a map of tag -> "+"
    @Transient
    public Object getHashTags() {
        // @Transient keeps the parcel on the HashTagsMap accessors, and @Exclude on those keeps
        // Firebase on this pair, so each side sees exactly one hash-tag property.
        return hashTagsMap;
    }

    @Transient
    public void setHashTags(Object hashTags) {
        // A Map is kept by reference, not copied, so later setHashTag and clearHashTag calls
        // change the caller's map as well.
        if (hashTags instanceof Map){
            try {
                hashTagsMap = (Map<String, String>) hashTags;
            }
            catch (Exception e){
                hashTagsMap = null;
            }
        }
        else if (hashTags instanceof List){

            // Duplicate entries collapse into one key, and an empty list becomes null rather than
            // an empty map. For example, ["a","b","a"] becomes {a="+", b="+"}.
            List<String> hashTagsList = (List<String>) hashTags;
            if (hashTagsList.isEmpty()){
                hashTagsMap = null;
            }
            else {
                Map<String, String> hashTagsMap = new HashMap<>();
                for (String hashTag : hashTagsList) {
                    hashTagsMap.put(hashTag, "+");
                }

                this.hashTagsMap = hashTagsMap;
            }
        }
        else {
            // Null and any other type clear the tags.
            hashTagsMap = null;
        }
    }

    @Exclude
    public void setHashTagsMap(Map<String, String> hashTagsMap) {
        this.hashTagsMap = hashTagsMap;
    }

    @Exclude
    public Map<String, String> getHashTagsMap(){
        return hashTagsMap;
    }

    public Map<String, String> getUserTags() {
        return userTags;
    }

    public void setUserTags(Map<String, String> userTags) {
        this.userTags = userTags;
    }

    public void setFlags(Map<String, Boolean> flags) {
        this.flags = flags;
    }

    /**
     * Passing false removes the entry instead of storing false, so this path never leaves a false
     * value in flags.
     */
    @Exclude
    public void setFlag(String flagName, boolean flag) {
        if (flag) {
            setFlag(flagName);
        } else {
            clearFlag(flagName);
        }
    }

    @Exclude
    public void setFlag(String flagName) {
        if (flags == null) {
            flags = new HashMap<>();
        }
        flags.put(flagName, true);
    }

    @Exclude
    public void clearFlag(String flagName) {
        if (flags == null) {
            return;
        }
        flags.remove(flagName);
    }

    /**
     * A missing map, a missing key and a null value all read as false.
     */
    @Exclude
    public boolean getFlag(String flagName) {
        if (flags == null) {
            return false;
        }
        Boolean save = flags.get(flagName);
        if (save == null) {
            return false;
        }
        return save;
    }

    @Exclude
    public void setHashTag(String tagName, boolean flag) {
        if (flag) {
            setHashTag(tagName);
        } else {
            clearHashTag(tagName);
        }
    }

    @Exclude
    public void setHashTag(String tagName) {
        if (hashTagsMap == null) {
            hashTagsMap = new HashMap<>();
        }
        hashTagsMap.put(tagName, "+");
    }

    @Exclude
    public void clearHashTag(String tagName) {
        if (hashTagsMap == null) {
            return;
        }
        hashTagsMap.remove(tagName);
    }

    /**
     * Any non-null value counts as set, not only "+".
     */
    @Exclude
    public boolean getHashTag(String tagName) {
        if (hashTagsMap == null) {
            return false;
        }
        Object save = hashTagsMap.get(tagName);
        if (save == null) {
            return false;
        }
        return true;
    }

    /**
     * The map is created even when the call only removes something, and a null value deletes the
     * tag.
     */
    @Exclude
    public void setUserTag(String tagName, String tagValue) {
        if (userTags == null) {
            userTags = new HashMap<>();
        }

        if (tagValue == null) {
            userTags.remove(tagName);
        } else {
            userTags.put(tagName, tagValue);
        }
    }

    @Exclude
    public String getUserTag(String tagName) {
        if (userTags == null) {
            return null;
        }
        return userTags.get(tagName);
    }

    /**
     * Makes a shallow copy into p, field by field. Strings, counts and numType are assigned
     * directly, and localMediaData and streamBase are shared by reference. cipher, sender,
     * showTextFrom and both cached Date fields keep whatever values p already had.
     */
    public void copyThisInto(PacketBase p) {
        p.id = this.id;
        p.caption = this.caption;
        p.reply_id = reply_id;
        p.tweet_id = tweet_id;
        p.streamId = streamId;
        p.content = this.content;
        p.additionalContent = this.additionalContent;
        p.timestamp = this.timestamp;
        p.serverTs = this.serverTs;
        p.type = this.type;
        p.numType = this.numType;
        p.groupType = this.groupType;
        p.titleUrl = this.titleUrl;
        p.title = this.title;
        p.url = this.url;
        p.localMediaData = this.localMediaData;
        p.thumbNailUrl = this.thumbNailUrl;
        p.thumb64 = this.thumb64;
        p.descriptionUrl = this.descriptionUrl;
        p.imageUrl = this.imageUrl;
        p.isUploading = this.isUploading;
        p.fromID = this.fromID;
        p.feedID = this.feedID;
        p.linkedForumId = linkedForumId;
        p.displayName = this.displayName;
        p.displayThumb = this.displayThumb;
        p.duration = this.duration;
        p.mergeId = this.mergeId;
        p.mergeCount = this.mergeCount;
        p.commentsCount = this.commentsCount;
        p.likesCount = this.likesCount;
        p.readsCount = this.readsCount;
        p.playsCount = this.playsCount;
        p.podcastCategory = this.podcastCategory;
        p.mediaAttachmentWidth = this.mediaAttachmentWidth;
        p.mediaAttachmentHeight = this.mediaAttachmentHeight;
        p.streamBase = this.streamBase;
        p.forwardFrom = this.forwardFrom;
        p.forwardFromName = this.forwardFromName;
        p.forwardFromRefId = this.forwardFromRefId;
        p.forwardFromRefSubId = forwardFromRefSubId;
        p.forwardFromType = forwardFromType;
        p.forwardFromThumb = forwardFromThumb;
        p.forwardFromTweetId = this.forwardFromTweetId;
        p.platform = platform;
        p.groupImage = this.groupImage;
        p.userGroupType = this.userGroupType;
        p.edited = this.edited;
        p.hash0 = this.hash0;

        // The three maps are rebuilt through p's setters into new HashMaps, so later edits to one
        // packet's maps do not reach the other. Entries that read as false or absent are dropped.
        // If every flag is false, p.flags stays null; user tags always leave p with a map, empty
        // if every value was null.
        p.setFlags(null);
        if (flags != null) {
            for (String key : flags.keySet()) {
                p.setFlag(key, getFlag(key));
            }
        }
        p.setHashTagsMap(null);
        if (hashTagsMap != null) {
            for (String key : hashTagsMap.keySet()) {
                p.setHashTag(key, getHashTag(key));
            }
        }
        p.setUserTags(null);
        if (userTags != null) {
            for (String key : userTags.keySet()) {
                p.setUserTag(key, getUserTag(key));
            }
        }
    }

    @Exclude
    private StreamBase streamBase;

    @Exclude
    public StreamBase getStreamBase() {
        return streamBase;
    }

    public void setStreamBase(StreamBase s) {
        streamBase = s;
    }

    /**
     * Compares only the fields listed below. Counts, caption, flags, tags, serverTs and media data
     * are ignored, so two packets that differ only in likesCount are equal. Because the check uses
     * instanceof, a subclass instance can equal a plain PacketBase.
     */
    @Override
    public boolean equals(Object object) {
        if (!(object instanceof PacketBase)) {
            return false;
        }
        PacketBase that = (PacketBase) object;
        return Objects.equals(this.id, that.id)
                && Objects.equals(this.streamId, that.streamId)
                && Objects.equals(this.content, that.content)
                && Objects.equals(this.additionalContent, that.additionalContent)
                && Objects.equals(this.timestamp, that.timestamp)
                && Objects.equals(this.type, that.type)
                && Objects.equals(this.groupType, that.groupType)
                && Objects.equals(this.userGroupType, that.userGroupType)
                && Objects.equals(this.titleUrl, that.titleUrl)
                && Objects.equals(this.url, that.url)
                && Objects.equals(this.thumbNailUrl, that.thumbNailUrl)
                && Objects.equals(this.descriptionUrl, that.descriptionUrl)
                && Objects.equals(this.imageUrl, that.imageUrl)
                && this.isUploading == that.isUploading
                && Objects.equals(this.fromID, that.fromID)
                && Objects.equals(this.linkedForumId, that.linkedForumId)
                && Objects.equals(this.displayName, that.displayName)
                && Objects.equals(this.displayThumb, that.displayThumb)
                && Objects.equals(this.platform, that.platform);

    }

    @Override
    public int hashCode() {
        // Hashes the same nineteen fields that equals compares. Changing one method without the
        // other breaks lookups in HashMap and HashSet.
        return Objects.hash(id, streamId, content, additionalContent, timestamp, type, groupType,
                userGroupType, titleUrl, url, thumbNailUrl, descriptionUrl, imageUrl, isUploading,
                fromID, linkedForumId, displayName, displayThumb, platform);
    }

    /**
     * The cast applies to duration before the multiplication, so fractions of a second are
     * dropped: 2.7 gives 2000, not 2700.
     */
    @Exclude
    public long getDurationMs() {
        return (long) duration * 1000;
    }

    @SuppressWarnings("CanBeFinal")
    private float duration;

    public float getDuration() {
        return duration;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getTweet_id() {
        return tweet_id;
    }

    public void setTweet_id(String tweet_id) {
        this.tweet_id = tweet_id;
    }

    public String getReply_id() {
        return reply_id;
    }

    public void setReply_id(String reply_id) {
        this.reply_id = reply_id;
    }

    public int getMediaAttachmentHeight() {
        return mediaAttachmentHeight;
    }

    public void setMediaAttachmentHeight(int mediaAttachmentHeight) {
        this.mediaAttachmentHeight = mediaAttachmentHeight;
    }

    public String getLinkedForumId() {
        return linkedForumId;
    }

    public void setLinkedForumId(String streamId) {
        linkedForumId = streamId;
    }

    public int getMediaAttachmentWidth() {
        return mediaAttachmentWidth;
    }

    public void setMediaAttachmentWidth(int w) {
        mediaAttachmentWidth = w;
    }

    public String getForwardFrom() {
        return forwardFrom;
    }

    public void setForwardFrom(String forwardFrom) {
        this.forwardFrom = forwardFrom;
    }

    public String getForwardFromName() {
        return forwardFromName;
    }

    public void setForwardFromName(String forwardFromName) {
        this.forwardFromName = forwardFromName;
    }

    public String getForwardFromThumb() {
        return forwardFromThumb;
    }

    public void setForwardFromThumb(String forwardFromThumb) {
        this.forwardFromThumb = forwardFromThumb;
    }

    public void setForwardFromRefSubId(String forwardFromRefSubId) {
        this.forwardFromRefSubId = forwardFromRefSubId;
    }

    public String getForwardFromRefSubId() {
        return forwardFromRefSubId;
    }

    public String getForwardFromRefId() {
        return forwardFromRefId;
    }

    public void setForwardFromRefId(String forwardFromRefId) {
        this.forwardFromRefId = forwardFromRefId;
    }

    public String getForwardFromType() {
        return forwardFromType;
    }

    public void setForwardFromType(String forwardFromType) {
        this.forwardFromType = forwardFromType;
    }

    public void setForwardFromTweetId(String forwardFromTweetId) {
        this.forwardFromTweetId = forwardFromTweetId;
    }

    public String getForwardFromTweetId() {
        return forwardFromTweetId;
    }

    protected String reply_id;
    /**
     * Starts as "" rather than null.
     */
    protected String tweet_id = "";
    protected int mediaAttachmentHeight;
    protected int mediaAttachmentWidth;
    protected String forwardFrom;
    protected String forwardFromName;
    protected String forwardFromRefId;
    protected String forwardFromRefSubId;
    protected String forwardFromType;
    protected String forwardFromThumb;
    protected String forwardFromTweetId;

    @Exclude
    private boolean showTextFrom = false;

    @Exclude
    public void setShowTextFrom(boolean show) {
        showTextFrom = show;
    }

    @Exclude
    public boolean getShowTextFrom() {
        return showTextFrom;
    }

    public long getCommentsCount() {
        return commentsCount;
    }

    public void setCommentsCount(long commentsCount) {
        this.commentsCount = commentsCount;
    }

    private long commentsCount;

    public long getLikesCount() {
        return likesCount;
    }

    public void setLikesCount(long likesCount) {
        this.likesCount = likesCount;
    }

    public long getReadsCount() {
        return readsCount;
    }

    public void setReadsCount(long readsCount) {
        this.readsCount = readsCount;
    }

    /**
     * Parsed form of timestamp, cleared by setTimestamp.
     */
    @Exclude
    protected Date timestampDate;

    /**
     * Set on the first call to getServerTimestampDate and reused afterwards; setServerTs does not
     * clear it.
     */
    @Exclude
    protected Date serverTimestampDate;

    /**
     * The catch covers any exception raised while getServerTs runs and falls back to the current
     * time, which is then cached like a real value.
     */
    @Exclude
    public Date getServerTimestampDate() {
        if (this.serverTimestampDate == null) {
            try {
                long ts = getServerTs();
                this.serverTimestampDate = new Date(ts);
            } catch (Exception e) {

                this.serverTimestampDate = new Date();
            }
        }
        return this.serverTimestampDate;
    }

    /**
     * When timestamp is null the result is null, and that null is not cached, so every call tries
     * again. A parse error instead caches the current time, which fixes the fallback at the first
     * failing call until setTimestamp clears it.
     */
    @Exclude
    public Date getTimestampDate() {
        if (timestampDate == null) {
            try {
                // A per-thread formatter is used because a single SimpleDateFormat must not be
                // shared between threads.
                SimpleDateFormat dateFormat = formatter.get();
                timestampDate = null;
                if (dateFormat != null && timestamp != null) {
                    timestampDate = dateFormat.parse(timestamp);
                }
            } catch (Exception e) {
                timestampDate = new Date();
            }
        }
        return timestampDate;
    }

    private final static String TAG = PacketBase.class.getSimpleName();

    /**
     * Each thread gets its own parser for text in the yyyy-MM-dd'T'HH:mm:ss.SSS pattern, read as
     * GMT. The US locale keeps digits and symbols independent of the device language.
     */
    private final static ThreadLocal<SimpleDateFormat> formatter = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            return dateFormat;
        }
    };

    /**
     * Runs each image-link field through StringUtils.optimizeUrl, and changes the fields in place.
     * content and additionalContent are rewritten only for the types where they are treated as
     * links.
     */
    @Exclude
    private void optimizeLinks() {
        thumbNailUrl = StringUtils.optimizeUrl(thumbNailUrl);
        groupImage = StringUtils.optimizeUrl(groupImage);
        imageUrl = StringUtils.optimizeUrl(imageUrl);
        displayThumb = StringUtils.optimizeUrl(displayThumb);
        forwardFromThumb = StringUtils.optimizeUrl(forwardFromThumb);

        // For photo, video and audio, content is handled as a URL; for other types it is left as
        // it is.
        if (getNumType() == PacketBase.TYPE_PHOTO
                || getNumType() == PacketBase.TYPE_VIDEO
                || getNumType() == PacketBase.TYPE_AUDIO) {
            content = StringUtils.optimizeUrl(content);
        }

        // For audioPhoto and podcast, the link is held in additionalContent instead.
        if (getNumType() == PacketBase.TYPE_AUDIO_PHOTO || getNumType() == PacketBase.TYPE_PODCAST) {
            additionalContent = StringUtils.optimizeUrl(additionalContent);
        }
    }

    /**
     * Fills the caches, then rewrites links. getServerTimestampDate may already parse timestamp
     * through getServerTs, in which case the getTimestampDate call that follows returns the cached
     * value. Each call runs optimizeLinks again on the current field values.
     */
    @Exclude
    public void prepare() {

        getNumType();
        getServerTimestampDate();
        getTimestampDate();

        optimizeLinks();
    }

    protected String userGroupType;

    public void setUserGroupType(String uType) {
        userGroupType = uType;
    }

    public String getUserGroupType() {
        return userGroupType;
    }


}
