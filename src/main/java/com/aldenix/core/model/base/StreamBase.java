/*
 * Holds one stream's state, mixing fields kept in the Firebase database with local-only ones, and
 * derives display values from them. Members marked @Exclude are skipped by the Firebase database
 * mapper, and @Transient ones by Parceler, which otherwise serializes this class through its
 * getters and setters. Two values are cached lazily. serverTimestampDate is parsed from createdAt
 * and cleared by setCreatedAt and setLastMessage. linkOptimized is built from the image fields by
 * optimizeLinks. prepare fills both caches up front. copy transfers the state onto another
 * instance, duplicating the maps, palette and link cache but sharing lists and nested objects.
 */
package com.aldenix.core.model.base;

import android.net.Uri;

import com.google.firebase.database.Exclude;
import com.aldenix.core.helper.StringUtils;
import com.aldenix.core.managers.SHTypingManager;
import com.aldenix.core.model.Message;
import com.aldenix.core.model.Subscription;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.parceler.Parcel;
import org.parceler.Transient;

@Parcel(Parcel.Serialization.BEAN)
public class StreamBase extends UploadSupportBase {
    public static final String SET_PLACEHOLDER_WALLPAPER_IMAGE="SET_PLACEHOLDER_IMAGE";
    public static final String UPLOAD_GROUP_WALLPAPER = "UPLOAD_GROUP_WALLPAPER";
    public static final String UPLOAD_GROUP_IMAGE = "UPLOAD_GROUP_IMAGE";
    public static final String UPLOAD_GROUP_HEADER_WALLPAPER = "UPLOAD_GROUP_HEADER_WALLPAPER";

    /**
     * Holds the display-ready image URLs computed by optimizeLinks; every field stays null until
     * that runs.
     */
    public static class LinkOptimized {
        public String groupImage;
        public String backgroundImage;
        public String headerBackgroundImage;
    }

    /**
     * Held per thread because SimpleDateFormat keeps mutable parse state and is not thread-safe.
     * The pattern reads a date, a literal T, the time and milliseconds. DateFormat.parse(String)
     * stops at the end of the pattern, so trailing text after the milliseconds is ignored.
     */
    static private final ThreadLocal<SimpleDateFormat> formatter = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
            // With GMT, the timestamp text is read as UTC no matter what the device's time zone
            // is.
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            return simpleDateFormat;
        }
    };

    @Exclude
    private boolean isOnline=false;

    @Exclude
    private LinkOptimized linkOptimized;

    /**
     * Defaults to an empty string rather than null when the no-argument constructor is used.
     */
    protected String id = "";

    @Exclude
    protected String groupType;

    @Exclude
    protected String hash0;

    protected String adminId;

    protected String adminName;

    protected String backgroundImage;

    protected String headerBackgroundImage;

    protected String name;

    @Exclude
    protected int numberUnread;
    @Exclude
    protected int myNotification;

    protected String groupImage;

    protected String lastMessage;

    protected String lastText;

    protected Long lastPodcast;

    protected String lastTextCipher;

    protected String userGroupType;

    protected String flavour;

    /**
     * Private, and setFlag and getFlag tolerate it being null. getFlags can still return null.
     */
    private Map<String,String> flags;

    protected String thumb64;

    protected int followers;

    protected String platform;

    protected long posts;

    protected String createdAt;

    @Exclude
    protected Subscription subscription;

    private boolean notificationDontGroup=false;

    protected Boolean messagesEnabled;

    protected Map<String, Boolean> removedUsers;

    @Exclude
    protected List<Subscription> users;

    /**
     * Cache for getServerTimestampDate; null means it is parsed again on the next call.
     */
    @Exclude
    protected Date serverTimestampDate = null;

    @Exclude
    protected Date joinedAtDate = null;

    protected StreamPalette palette = null;

    @Exclude
    protected boolean isRemote=false;

    @Exclude
    protected boolean isRemoved=false;

    @Exclude
    protected Message lastMessageObject=null;

    /**
     * Excluded from both the database mapper and Parceler; copy passes the same list reference to
     * the target.
     */
    @Exclude
    @Transient
    protected List<SHTypingManager.TypingInfo> typingInfos=null;

    protected String disclaimer;

    protected String inviteId;
    protected String inviteLink;
    protected String aliasLink;

    protected int saveForwardProtect;
    protected int onlyAdminProtect;
    public StreamBase(){
    }

    public StreamBase(String id){
        this.id = id;
    }

    /**
     * Builds the link cache on first use and then returns it. It locks the same monitor as
     * optimizeLinks, so concurrent callers see one finished object. The image setters do not clear
     * this cache, so the URLs stay as computed until optimizeLinks runs again.
     */
    @Exclude
    public LinkOptimized getLinkOptimized() {
        synchronized (this) {
            if (linkOptimized == null) {
                optimizeLinks();
            }
            return linkOptimized;
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Exclude
    public String getHash0() {
        return hash0;
    }

    @Exclude
    public void setHash0(String hash0) {
        this.hash0 = hash0;
    }

    public String getInviteId() {
        return inviteId;
    }

    public String getInviteLink() {
        return inviteLink;
    }

    public String getAliasLink() {return aliasLink;}

    public void setInviteId(String inviteId) {this.inviteId=inviteId;}

    public void setInviteLink(String inviteLink) {this.inviteLink=inviteLink;}

    public void setAliasLink(String aliasLink) {this.aliasLink=aliasLink;}

    public void setDisclaimer(String disclaimer) {this.disclaimer=disclaimer;}

    public String getDisclaimer(){return disclaimer;}

    public void setOnlyAdminProtect(int onlyAdminProtect){ this.onlyAdminProtect=onlyAdminProtect;}

    public int getOnlyAdminProtect(){return onlyAdminProtect;}

    public void setSaveForwardProtect(int saveForwardProtect){ this.saveForwardProtect=saveForwardProtect;}

    public int getSaveForwardProtect(){return saveForwardProtect;}

    public Long getLastPodcast() {
        return lastPodcast;
    }

    public void setLastPodcast(Long lastPodcast) {
        this.lastPodcast = lastPodcast;
    }

    @Exclude
    public void setRemote(boolean remote) {
        isRemote = remote;
    }

    @Exclude
    public void setRemoved(boolean removed) {
        isRemoved = removed;
    }

    @Exclude
    public boolean isRemote() {
        return isRemote;
    }

    @Exclude
    public boolean isRemoved() {
        return isRemoved;
    }

    @Exclude
    public boolean getIsOnline() {
        return isOnline;
    }

    @Exclude
    public void setIsOnline(boolean isOnline) {
        this.isOnline=isOnline;
    }

    @Exclude
    public void setLastMessageObject(Message lastMessageObject){
        this.lastMessageObject=lastMessageObject;
    }

    @Exclude
    @Transient
    public void setTypingInfos(List<SHTypingManager.TypingInfo> typingInfos) {
        this.typingInfos = typingInfos;
    }

    @Exclude
    @Transient
    public List<SHTypingManager.TypingInfo> getTypingInfos() {
        return typingInfos;
    }

    @Exclude
    public Message getLastMessageObject(){
        return lastMessageObject;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    /**
     * Clearing the cached date makes the next getServerTimestampDate parse the new value.
     */
    public void setCreatedAt(String createdAt) {
        serverTimestampDate = null;
        this.createdAt = createdAt;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Exclude
    public int getNumberUnread() {
        return numberUnread;
    }

    public void setNumberUnread(int numberUnread) {
        this.numberUnread = numberUnread;
    }

    @Exclude
    public int getMyNotification() {
        return myNotification;
    }

    @Exclude
    @Transient
    public boolean isMyNotification() {
            // Only the exact value 1 counts as true; 0, 2 or -1 all give false.
            return myNotification == 1;
    }

    public void setMyNotification(int myNotification) {
        this.myNotification = myNotification;
    }

    public String getAdminId() {
        return adminId;
    }

    public void setAdminId(String adminId) {
        this.adminId = adminId;
    }

    public String getLastText() {
        return lastText;
    }

    public void setLastText(String lastText) {
        this.lastText = lastText;
    }

    public String getGroupImage() {
        return groupImage;
    }

    public void setGroupImage(String groupImage) {
        this.groupImage = groupImage;
    }

    public Boolean getMessagesEnabled() {
        return messagesEnabled;
    }

    public void setMessagesEnabled(Boolean messagesEnabled) {
        this.messagesEnabled = messagesEnabled;
    }

    /**
     * Posting stays enabled unless the stream turned it off.
     */
    @Exclude
    public boolean messagesEnabledV2() {
        return messagesEnabled == null || messagesEnabled;
    }

    public Map<String, Boolean> getRemovedUsers() {
        return removedUsers;
    }

    public void setRemovedUsers(Map<String, Boolean> removedUsers) {
        this.removedUsers = removedUsers;
    }

    public boolean isNotificationDontGroup(){
        return notificationDontGroup;
    }

    public void setNotificationDontGroup(boolean notificationDontGroup){
        this.notificationDontGroup=notificationDontGroup;
    }

    public String getAdminName() {
        return adminName;
    }

    public void setAdminName(String name) {
        this.adminName = name;
    }

    @Exclude
    public List<Subscription> getUsers() {
        return users;
    }

    public void setUsers(List<Subscription> users) {
        this.users = users;
    }

    @Exclude
    public String getGroupType() {
        return groupType;
    }

    @Exclude
    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    public String getUserGroupType() {return userGroupType;}

    public void setUserGroupType(String userGroupType) {
        this.userGroupType = userGroupType;
    }

    public String getFlavour() {return flavour;}

    public void setFlavour(String flavour){
        this.flavour=flavour;
    }

    public Map<String,String> getFlags(){
        return flags;
    }

    public void setFlags(Map<String,String> properties){
        this.flags=properties;
    }

    public String getThumb64() {
        return thumb64;
    }

    public void setThumb64(String thumb64) {
        this.thumb64 = thumb64;
    }

    public int getFollowers() {
        return followers;
    }

    public void setFollowers(int followers) {
        this.followers = followers;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public long getPosts() {
        return posts;
    }

    public void setPosts(long posts) {
        this.posts = posts;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(String lastMessage) {
        // Also clears the cached date, so the next getServerTimestampDate parses createdAt again.
        serverTimestampDate = null;
        this.lastMessage = lastMessage;
    }

    @Exclude
    public Subscription getSubscription() {
        return subscription;
    }

    public void setSubscription(Subscription subscription) {
        this.subscription = subscription;
    }

    /**
     * Parses createdAt once and caches the result. If createdAt is null or cannot be parsed, it
     * falls back to the current time and caches that too. The value then stays fixed until
     * setCreatedAt or setLastMessage clears it. This method never returns null.
     */
    @Exclude
    public Date getServerTimestampDate() {
        if(serverTimestampDate == null) {
            try {
                String strDate = createdAt;
                DateFormat format = formatter.get();
                if (format != null && strDate != null) {
                    serverTimestampDate = format.parse(strDate);
                } else {
                    serverTimestampDate = new Date();
                }
            } catch (Exception e) {
                serverTimestampDate = new Date();
            }
        }
        return serverTimestampDate;
    }

    /**
     * Returns the latest of three times: the stream's creation time, the local joined date and the
     * last message's server timestamp. A null joined date or message time is skipped. after is
     * strict, so on a tie the earlier pick stays. For example, created at T1, joined at T3 and a
     * message at T2 gives T3.
     */
    @Exclude
    public Date getLastTimestampDate(){
        Date stream=getServerTimestampDate();
        Date subscription=getJoinedAtDate();

        Date message=null;

        if(lastMessageObject!=null){
            message=lastMessageObject.getServerTimestampDate();
        }

        if(subscription!=null){
            if(subscription.after(stream)){
                stream=subscription;
            }
        }

        if(message!=null){
            if(message.after(stream)){
                stream=message;
            }
        }

        return stream;
    }

    @Exclude
    public void setFlag(String key, String value){
        // The map is created even when the call only removes a key.
        if (flags == null)
            flags = new HashMap<>();

        // A null value deletes the key instead of storing null.
        if (value == null)
            flags.remove(key);
        else
            flags.put(key, value);
    }

    @Exclude
    public String getFlag(String key){
        // Returns null both when there is no map and when the key is absent.
        if(flags==null)
            return null;
        else
            return flags.get(key);
    }

    public String getLastTextCipher() {
        return lastTextCipher;
    }

    public void setLastTextCipher(String lastTextCipher) {
        this.lastTextCipher = lastTextCipher;
    }

    public String getBackgroundImage() {
        return backgroundImage;
    }

    public void setBackgroundImage(String backgroundImage) {
        this.backgroundImage = backgroundImage;
    }

    public String getHeaderBackgroundImage() {
        return headerBackgroundImage;
    }

    public void setHeaderBackgroundImage(String headerBackgroundImage) {
        this.headerBackgroundImage = headerBackgroundImage;
    }

    public void setPalette(StreamPalette palette){
        this.palette = palette;
    }

    public StreamPalette getPalette(){
        return palette;
    }

    @Exclude
    public void setJoinedAtDate(Date joinedAtDate) {this.joinedAtDate=joinedAtDate;}

    @Exclude
    public Date getJoinedAtDate(){return this.joinedAtDate;}

    /**
     * Always rebuilds the cache, unlike getLinkOptimized, which builds it only once. The
     * background is classified first, and that type is also pushed into the palette when one
     * exists. A background that is not REMOTE is resolved through StreamPalette to a URI string,
     * or null if it resolves to nothing. A REMOTE background and the other two images go through
     * StringUtils.optimizeUrl.
     */
    @Exclude
    public void optimizeLinks() {
        synchronized (this) {
            if (linkOptimized == null) {
                linkOptimized = new LinkOptimized();
            }
            StreamPalette.BackgroundType type = StreamPalette.getBackgroundType(backgroundImage);
            if (palette != null)
                palette.setBackgroundType(type);
            if (type != StreamPalette.BackgroundType.REMOTE) {
                Uri uri = StreamPalette.resolveBackground(backgroundImage);
                linkOptimized.backgroundImage = uri != null ? uri.toString() : null;
            } else
                linkOptimized.backgroundImage = StringUtils.optimizeUrl(backgroundImage);
            linkOptimized.headerBackgroundImage = StringUtils.optimizeUrl(headerBackgroundImage);
            linkOptimized.groupImage = StringUtils.optimizeUrl(groupImage);
        }
    }

    /**
     * Fills both lazy caches now, so later getters return stored values without parsing or
     * resolving.
     */
    public void prepare() {
        getServerTimestampDate();
        optimizeLinks();
    }

    /**
     * Writes into the given target, or into a new instance when the target is null, and returns
     * it. The removedUsers and flags maps are shallow-copied, the palette goes through its own
     * copy, and the link cache is duplicated. users, subscription, lastMessageObject and
     * typingInfos are shared by reference. When palette, flags or linkOptimized is null here, the
     * target keeps its own value for it.
     */
    public StreamBase copy(StreamBase copy) {
        if (copy == null)
            copy = new StreamBase();

        copy.id = id;
        copy.name = name;
        copy.lastMessage = lastMessage;
        copy.adminName = adminName;
        copy.numberUnread = numberUnread;
        copy.adminId = adminId;
        copy.createdAt = createdAt;
        copy.myNotification = myNotification;
        copy.lastText = lastText;
        copy.lastPodcast=lastPodcast;
        copy.groupImage = groupImage;
        copy.thumb64 = thumb64;
        copy.backgroundImage = backgroundImage;
        copy.headerBackgroundImage = headerBackgroundImage;
        if (palette != null)
            copy.palette = palette.copy();
        copy.hash0 = hash0;
        copy.users = users;
        copy.subscription = subscription;
        copy.groupType = groupType;
        copy.posts = posts;
        copy.followers = followers;
        copy.platform = platform;
        copy.lastTextCipher = lastTextCipher;
        // The cached date is copied together with createdAt, so the target does not parse it
        // again.
        copy.serverTimestampDate = serverTimestampDate;
        copy.joinedAtDate = joinedAtDate;
        copy.isRemote = isRemote;
        copy.isRemoved = isRemoved;
        copy.onlyAdminProtect = onlyAdminProtect;
        copy.saveForwardProtect = saveForwardProtect;
        copy.lastMessageObject = lastMessageObject;
        copy.userGroupType = userGroupType;
        if (linkOptimized != null) {
            copy.linkOptimized = new LinkOptimized();
            copy.linkOptimized.groupImage = linkOptimized.groupImage;
            copy.linkOptimized.backgroundImage = linkOptimized.backgroundImage;
            copy.linkOptimized.headerBackgroundImage = linkOptimized.headerBackgroundImage;
        }
        copy.inviteId=inviteId;
        copy.inviteLink=inviteLink;
        copy.aliasLink=aliasLink;
        copy.disclaimer=disclaimer;
        copy.isOnline=isOnline;
        copy.typingInfos = typingInfos;
        copy.flavour=flavour;
        copy.messagesEnabled = messagesEnabled;
        copy.removedUsers = removedUsers != null ? new HashMap<>(removedUsers) : null;
        if(flags!=null)
            copy.flags=new HashMap<>(flags);

        // Finally copies the UploadSupportBase part through copyUploadsFrom.
        copy.copyUploadsFrom(this);

        return copy;
    }

    @Exclude
    public boolean hasAnyBackground(){
        // Only the header and main backgrounds count, and an empty string counts as no image;
        // groupImage is not considered.
        if((headerBackgroundImage!=null && !headerBackgroundImage.isEmpty())||
                (backgroundImage!=null && !backgroundImage.isEmpty())){
            return true;
        }
        return false;
    }

}
