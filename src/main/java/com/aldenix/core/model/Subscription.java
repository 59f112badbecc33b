/*
 * Models one user's membership in a group or channel as a bean that the Firebase Realtime Database
 * maps through PropertyName and Exclude, and that Parceler serializes through its getters and
 * setters. The timestamp is the subtle part: serverTs is stored under "ts", getServerTsFirebase
 * sends Firebase's server-time placeholder while it is null, getServerTs falls back to the join
 * date, and getJoinedAtDate parses and caches that date. prepare normalizes the thumb link and
 * fills the date cache; copy duplicates every field into a new object.
 */
package com.aldenix.core.model;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.PropertyName;
import com.google.firebase.database.ServerValue;
import com.aldenix.core.helper.StringUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.parceler.Parcel;

@Parcel(Parcel.Serialization.BEAN)
public class Subscription {

    /**
     * SimpleDateFormat is not thread-safe, so each thread gets its own instance; the pattern
     * expects milliseconds and reads the string as GMT.
     */
    private static final ThreadLocal<SimpleDateFormat> formatter =
            new ThreadLocal<SimpleDateFormat>() {
                @Override
                protected SimpleDateFormat initialValue() {
                    SimpleDateFormat return_value = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
                    return_value.setTimeZone(TimeZone.getTimeZone("GMT"));
                    return return_value;
                }
            };
    private String id;
    private String userId;
    private boolean mute;
    private String groupId;
    private String name;
    private String inviterId;
    private String thumb;
    private String thumb64;
    /**
     * number of unread messages
     */
    private int numberUnread;
    /**
     * join date
     */
    private String joinedAt;
    /**
     * special flag for subscribed report
     */
    @Exclude
    private boolean report;

    private Boolean messagesEnabled;
    private String feedId;
    private String source;

    // local

    /**
     * type of group/subscription
     */
    @Exclude
    private String channelType;
    protected String userGroupType;
    @Exclude
    protected boolean isOnline = false;
    // control fields
    /**
     * if absent we use joinedAt;
     * the server fills it in when saved to firebase
     */
    @PropertyName("ts")
    protected Long serverTs = null;
    /**
     * date with time of group join
     */
    @Exclude
    protected Date joinedAtDate = null;

    /**
     * Kept out of the database but still carried in the parcel and by copy.
     */
    @Exclude
    private String hash0;

    @Exclude
    public String getHash0() {
        return hash0;
    }

    @Exclude
    public void setHash0(String hash0) {
        this.hash0 = hash0;
    }

    @Exclude
    public boolean getIsOnline() {
        return this.isOnline;
    }

    @Exclude
    public void setIsOnline(boolean isOnline) {
        this.isOnline = isOnline;
    }

    /**
     * return real timestamp or TIMESTAMP for server.
     * Firebase transforms TIMESTAMP to a number on the server
     */
    @PropertyName("ts")
    public Object getServerTsFirebase() {
        // A null serverTs sends ServerValue.TIMESTAMP, which the database replaces with its own
        // time on write; once a number is set, that number is sent as is.
        return serverTs == null ? ServerValue.TIMESTAMP : serverTs;
    }

    /**
     * take timestamp or if absent take timestamp from joinedAt
     */
    @Exclude
    public Long getServerTs() {
        // serverTs wins when present; otherwise the join date's millis are used, and the result is
        // null only when that date cannot be found either.
        Long longDate = null;
        if (serverTs != null) {
            longDate = serverTs;
        } else {
            // This call also fills the joinedAtDate cache as a side effect.
            Date d = getJoinedAtDate();
            return d == null ? null : d.getTime();
        }
        return longDate;
    }

    @Exclude
    public void setServerTs(Long serverTs) {
        this.serverTs = serverTs;
    }

    public String getInviterId() {
        return inviterId;
    }

    public void setInviterId(String inviterId) {
        this.inviterId = inviterId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public boolean isMute() {
        return mute;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public int getNumberUnread() {
        return numberUnread;
    }

    public void setNumberUnread(int numberUnread) {
        this.numberUnread = numberUnread;
    }

    @Exclude
    public boolean isReport() {
        return report;
    }

    public void setReport(boolean report) {
        this.report = report;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getFeedId() {
        return feedId;
    }

    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }

    /**
     * type of group public/private/single..
     */
    @Exclude
    public String getChannelType() {
        return channelType;
    }

    @Exclude
    public void setChannelType(String channelType) {
        this.channelType = channelType;
    }

    public String getJoinedAt() {
        return joinedAt;
    }

    public void setJoinedAt(String joinedAt) {
        this.joinedAt = joinedAt;
    }

    /**
     * if absent, try server time from firebase, if absent parse usual string date
     */
    @Exclude
    public Date getJoinedAtDate() {
        // The cache is kept once it holds a non-null date; later changes to serverTs or joinedAt
        // do not refresh it, while a null result is retried on the next call.
        if (joinedAtDate == null) {
            try {
                // serverTs takes precedence, so a joinedAt string is only parsed when no timestamp
                // is set; for example serverTs 5000 gives a Date five seconds after the epoch.
                if (serverTs != null) {
                    joinedAtDate = new Date(serverTs);
                } else {
                    DateFormat format = formatter.get();
                    // A string lacking the millisecond part fails to parse and the catch below
                    // turns that into null; text after the milliseconds is ignored by parse.
                    joinedAtDate = (format == null || joinedAt == null) ? null : format.parse(joinedAt);
                }
            } catch (Exception e) {
                joinedAtDate = null;
            }
        }
        return joinedAtDate;
    }

    @Exclude
    public void optimizeLinks() {
        thumb = StringUtils.optimizeUrl(thumb);
    }

    /**
     * Normalizes the thumb link first and then fills the joinedAtDate cache, so later reads of the
     * date don't parse again.
     */
    public void prepare() {
        optimizeLinks();
        getJoinedAtDate();
    }

    public Boolean getMessagesEnabled() {
        return messagesEnabled;
    }

    public void setMessagesEnabled(Boolean messagesEnabled) {
        this.messagesEnabled = messagesEnabled;
    }

    public String getThumb64() {
        return thumb64;
    }

    public void setThumb64(String thumb64) {
        this.thumb64 = thumb64;
    }

    public String getUserGroupType() {
        return userGroupType;
    }

    public void setUserGroupType(String userGroupType) {
        this.userGroupType = userGroupType;
    }

    /**
     * Copies field by field rather than through the setters, so the cached joinedAtDate is carried
     * over; that Date instance is shared with the original rather than cloned.
     */
    public Subscription copy() {
        Subscription copyObj = new Subscription();
        copyObj.id = id;
        copyObj.serverTs = serverTs;
        copyObj.channelType = channelType;
        copyObj.feedId = feedId;
        copyObj.groupId = groupId;
        copyObj.inviterId = inviterId;
        copyObj.isOnline = isOnline;
        copyObj.joinedAt = joinedAt;
        copyObj.joinedAtDate = joinedAtDate;
        copyObj.mute = mute;
        copyObj.name = name;
        copyObj.numberUnread = numberUnread;
        copyObj.report = report;
        copyObj.source = source;
        copyObj.thumb = thumb;
        copyObj.thumb64 = thumb64;
        copyObj.userGroupType = userGroupType;
        copyObj.userId = userId;
        copyObj.hash0 = hash0;
        copyObj.messagesEnabled = messagesEnabled;
        return copyObj;
    }
}
