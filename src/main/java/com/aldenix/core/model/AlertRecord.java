/*
 * Holds one alert: string ids, summary counters and dates, plus optional attached channel, actor
 * and message objects. The two channel-type setters keep a parsed ChannelType alongside each raw
 * string. isSummary and getRelevantDate use the summary fields to decide which date stands for the
 * alert, and copy makes a shallow duplicate. The class is marked for Parceler bean serialization,
 * so the wrapper moves its state through these getters and setters.
 */
package com.aldenix.core.model;

import com.google.firebase.database.Exclude;
import com.aldenix.core.BuildConfig;
import com.aldenix.core.managers.enums.ChannelType;
import com.aldenix.core.model.base.StreamBase;

import java.util.Date;

import org.parceler.Parcel;

@Parcel(Parcel.Serialization.BEAN)
public class AlertRecord {

    private String type;
    private String summaryId;
    /**
     * Compared against the build's summary threshold in isSummary.
     */
    protected int summaryCount = 0;
    protected int summaryIndex = 0;
    private String userId;
    private String localSummaryId;
    private String actorId;

    private String hint;
    private String channelId;
    private String channelType;

    private String userChannelType;

    @Exclude
    private String hash0;

    private String messageId;
    private String commentId;
    /**
     * Empty rather than null by default, unlike the other ids.
     */
    private String id = "";

    protected Date summaryTimestamp;
    protected Date timestamp;

    // attached objects
    protected StreamBase attachedChannel;
    protected User attachedActor;
    protected Message attachedMessage;

    /**
     * Starts as GROUP, the same value setChannelType gives for a null string, so a record whose
     * channel type is never set still reports GROUP.
     */
    protected ChannelType channelTypeEnum = ChannelType.GROUP;
    /**
     * Stays null until setUserChannelType receives a non-null string; unlike channelTypeEnum it
     * has no default.
     */
    protected ChannelType userChannelTypeEnum = null;

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public Date getSummaryTimestamp() {
        return summaryTimestamp;
    }

    public void setSummaryTimestamp(Date summaryTimestamp) {
        this.summaryTimestamp = summaryTimestamp;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public int getSummaryCount() {
        return summaryCount;
    }

    public void setSummaryCount(int summaryCount) {
        this.summaryCount = summaryCount;
    }

    public int getSummaryIndex() {
        return summaryIndex;
    }

    public void setSummaryIndex(int summaryIndex) {
        this.summaryIndex = summaryIndex;
    }

    public String getActorId() {
        return actorId;
    }

    public void setActorId(String actorId) {
        this.actorId = actorId;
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
        if (channelType != null) {
            // Derived on every set so the enum always follows the string; null skips
            // fromCommonType and resets to GROUP.
            this.channelTypeEnum = ChannelType.fromCommonType(channelType);
        } else {
            this.channelTypeEnum = ChannelType.GROUP;
        }
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLocalSummaryId() {
        return localSummaryId;
    }

    public void setLocalSummaryId(String localSummaryId) {
        this.localSummaryId = localSummaryId;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getSummaryId() {
        return summaryId;
    }

    public void setSummaryId(String summaryId) {
        this.summaryId = summaryId;
    }

    public String getUserChannelType() {
        return userChannelType;
    }

    public void setUserChannelType(String userChannelType) {
        this.userChannelType = userChannelType;
        if (userChannelType != null) {
            // A null string clears the enum to null, not to GROUP as setChannelType does.
            this.userChannelTypeEnum = ChannelType.fromCommonType(userChannelType);
        } else {
            this.userChannelTypeEnum = null;
        }
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setAttachedChannel(StreamBase attachedChannel) {
        this.attachedChannel = attachedChannel;
    }

    public StreamBase getAttachedChannel() {
        return attachedChannel;
    }

    public void setAttachedActor(User attachedActor) {
        this.attachedActor = attachedActor;
    }

    public User getAttachedActor() {
        return attachedActor;
    }

    public void setAttachedMessage(Message attachedMessage) {
        this.attachedMessage = attachedMessage;
    }

    public Message getAttachedMessage() {
        return attachedMessage;
    }

    public ChannelType getChannelTypeEnum() {
        return channelTypeEnum;
    }

    public ChannelType getUserChannelTypeEnum() {
        return userChannelTypeEnum;
    }

    public boolean isSummary() {
        // A zero or negative threshold turns summaries off entirely. Example: with threshold 5, a
        // count of 6 is a summary and a count of 5 is not.
        return (BuildConfig.summaryThreshold > 0 && summaryCount > BuildConfig.summaryThreshold);
    }

    public Date getRelevantDate() {
        // Summaries are dated by summaryTimestamp and single alerts by timestamp. A missing date
        // falls back to the current time, so repeated calls on such a record return different
        // values.
        if (isSummary()) {
            return (summaryTimestamp == null) ? new Date() : summaryTimestamp;
        } else {
            return (timestamp == null) ? new Date() : timestamp;
        }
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
     * Fields are assigned directly, so the copy shares the same Date and attached objects;
     * changing one of those through either record is visible in both.
     */
    public AlertRecord copy() {
        AlertRecord ret = new AlertRecord();

        ret.id = this.id;
        ret.type = this.type;
        ret.actorId = this.actorId;
        ret.channelId = this.channelId;
        ret.channelType = this.channelType;
        ret.userChannelType = this.userChannelType;
        ret.messageId = this.messageId;
        ret.commentId = this.commentId;
        ret.hint = this.hint;
        ret.localSummaryId = this.localSummaryId;
        ret.summaryId = this.summaryId;
        ret.summaryCount = this.summaryCount;
        ret.summaryIndex = this.summaryIndex;

        ret.timestamp = this.timestamp;
        ret.summaryTimestamp = this.summaryTimestamp;

        // The enums must be copied explicitly because the assignments above bypass the setters
        // that normally derive them.
        ret.channelTypeEnum = this.channelTypeEnum;
        ret.userChannelTypeEnum = this.userChannelTypeEnum;

        ret.attachedActor = this.attachedActor;
        ret.attachedChannel = this.attachedChannel;
        ret.attachedMessage = this.attachedMessage;

        // hash0 is copied too, even though the database excludes it.
        ret.hash0 = this.hash0;

        return ret;
    }
}
