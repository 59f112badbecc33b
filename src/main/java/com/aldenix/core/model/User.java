/*
 * Holds a user's account, profile, feed and forum fields plus local-only flags, as a bean that
 * three mappers read through its accessors. Firebase Realtime Database mapping skips whatever
 * @Exclude marks, Parceler's BEAN mode is used by User$$Parcelable, and Gson is what storeSelf and
 * createFrom use to keep one copy in SharedPreferences under the key json. LocalInfo groups
 * settings flags and a bit mask that travel with the user but stay out of Firebase. ProfileInfo is
 * a separate public-field holder for a subset of profile values. copy builds a new User from most
 * fields, with its own StreamPalette.
 */
package com.aldenix.core.model;

import android.content.SharedPreferences;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;
import com.google.gson.Gson;
import com.aldenix.core.model.base.StreamPalette;

import java.util.Date;

import javax.annotation.Nullable;

import org.parceler.Parcel;
import org.parceler.ParcelProperty;
import org.parceler.Transient;

/**
 * IgnoreExtraProperties lets Firebase skip unknown keys instead of failing. BEAN serialization
 * makes Parceler go through getters and setters, which is why the wrapper calls only accessors.
 */
@IgnoreExtraProperties
@Parcel(Parcel.Serialization.BEAN)
public class User {

    @Parcel(Parcel.Serialization.BEAN)
    public static class LocalInfo {

        /**
         * Gson keeps these initial values for any key missing from stored JSON, because LocalInfo
         * has an implicit no-argument constructor.
         */
        private boolean notifiedAboutForum = true;
        private boolean notifiedAboutFeed = true;
        private boolean notifiedAboutLeave = true;
        private boolean notifiedAboutDialogWp = true;

        private boolean forumOnboardingSkipped = false;
        private boolean feedOnboardingSkipped = false;

        private boolean isVideoAutoplayEnabled = true;
        /**
         * This is a bit mask rather than a count: setShouldShowHelpPopup sets bits and
         * clearShouldShowHelpPopup removes them.
         */
        private int shouldShowHelpPopup = 0;

        private boolean isSoundEnabled = true;
        private int dashboardMode = 0;

        /**
         * Stays null until set, and the parcel wrapper carries a null through as null.
         */
        private Date alertLastDate = null;

        public boolean isFeedOnboardingSkipped () {
            return feedOnboardingSkipped;
        }

        public boolean isForumOnboardingSkipped () {
            return forumOnboardingSkipped;
        }

        public boolean isVideoAutoplayEnabled () {
            return isVideoAutoplayEnabled;
        }

        public boolean isNotifiedAboutFeed () {
            return notifiedAboutFeed;
        }

        public boolean isNotifiedAboutForum () {
            return notifiedAboutForum;
        }

        public boolean isNotifiedAboutLeave () {
            return notifiedAboutLeave;
        }

        public boolean isNotifiedAboutDialogWp () {
            return notifiedAboutDialogWp;
        }

        public boolean isSoundEnabled () {
            return isSoundEnabled;
        }

        public int getDashboardMode () {
            return dashboardMode;
        }

        public int getShouldShowHelpPopup () {
            return shouldShowHelpPopup;
        }

        /**
         * Despite its name, this ORs mask into the current value instead of replacing it. With 1
         * stored, a call with 2 leaves 3, and a call with 0 changes nothing, so lowering bits
         * needs clearShouldShowHelpPopup.
         */
        public void setShouldShowHelpPopup (int mask) {
            this.shouldShowHelpPopup |= mask;
        }

        /**
         * Removes exactly the bits in mask: with 3 stored, mask 1 leaves 2, and bits that are not
         * set are unaffected.
         */
        public void clearShouldShowHelpPopup (int mask) {
            this.shouldShowHelpPopup &= ~mask;
        }

        public void setFeedOnboardingSkipped (boolean feedOnboardingSkipped) {
            this.feedOnboardingSkipped = feedOnboardingSkipped;
        }

        public void setForumOnboardingSkipped (boolean forumOnboardingSkipped) {
            this.forumOnboardingSkipped = forumOnboardingSkipped;
        }

        public void setVideoAutoplayEnabled (boolean videoAutoplayEnabled) {
            isVideoAutoplayEnabled = videoAutoplayEnabled;
        }

        public void setNotifiedAboutLeave (boolean notifiedAboutLeave) {
            this.notifiedAboutLeave = notifiedAboutLeave;
        }

        public void setNotifiedAboutFeed (boolean notifiedAboutFeed) {
            this.notifiedAboutFeed = notifiedAboutFeed;
        }

        public void setNotifiedAboutForum (boolean notifiedAboutForum) {
            this.notifiedAboutForum = notifiedAboutForum;
        }

        public void setNotifiedAboutDialogWp (boolean notifiedAboutDialogWp) {
            this.notifiedAboutDialogWp = notifiedAboutDialogWp;
        }

        public void setSoundEnabled (boolean soundEnabled) {
            this.isSoundEnabled = soundEnabled;
        }

        public void setDashboardMode (int dashboardMode) {
            this.dashboardMode = dashboardMode;
        }

        @Nullable
        public Date getAlertLastDate () {
            return alertLastDate;
        }

        public void setAlertLastDate (@Nullable Date alertLastDate) {
            this.alertLastDate = alertLastDate;
        }
    }

    private String token;
    private String subscriptionId;
    private String feedSubscriptionId;
    private String email;
    private String phone;
    private String feedImage;
    private String feedThumb64;
    private String profileImage;
    private String profileThumb64;
    private String forumImage;
    private String forumThumb64;
    private String uid;
    private String feedId;
    private String feedName;
    private String userName;
    private String firstName;

    /**
     * Null by default. Both this and groupPalette are parcelled; groupPalette goes through its own
     * wrapper.
     */
    protected String groupBackground = null;
    protected StreamPalette groupPalette = null;

    @Exclude
    protected boolean isContact = false;
    /**
     * Starts at -1 and is carried as it is through parcels and copy.
     */
    @Exclude
    protected int colorIndex = -1;
    @Exclude
    protected boolean isRemoved = false;
    @Exclude
    private String inviterId;
    @Exclude
    private boolean isAdmin = false;

    @Exclude
    private boolean isOnline = false;
    @Exclude
    private @Nullable LocalInfo localInfo = null;

    @Exclude
    private String hash0;

    @Exclude
    public void storeSelf (SharedPreferences sharedPreferences) {
        Gson g = new Gson();
        sharedPreferences.edit().putString("json", g.toJson(this)).apply();
    }

    @Nullable
    public static User createFrom (SharedPreferences sharedPreferences) {
        Gson g = new Gson();
        String json = sharedPreferences.getString("json", "{}");

        try {
            return g.fromJson(json, User.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Exclude
    @Nullable
    public LocalInfo getLocalInfo () {
        return localInfo;
    }

    @Exclude
    public void setLocalInfo (@Nullable LocalInfo localInfo) {
        this.localInfo = localInfo;
    }

    @Exclude
    private String stringMessage;
    /**
     * Excluded from Firebase and parcels and not carried over by copy. Gson still writes it in
     * storeSelf, because Parceler's Transient is not Java's transient keyword.
     */
    @Exclude
    @Transient
    private Object attachment;

    public User() {

    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    @Exclude
    public String getHash0 () {
        return hash0;
    }

    @Exclude
    public void setHash0 (String hash0) {
        this.hash0 = hash0;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getProfileImage() {
        return profileImage;
    }

    public void setProfileImage(String profileImage) {
        this.profileImage = profileImage;
    }

    public String getFeedId() {
        return feedId;
    }

    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }

    public String getForumImage() {
        return forumImage;
    }

    public void setForumImage(String forumImage) {
        this.forumImage = forumImage;
    }

    public String getFeedSubscriptionId() {
        return feedSubscriptionId;
    }

    public void setFeedSubscriptionId(String feedSubscriptionId) {
        this.feedSubscriptionId = feedSubscriptionId;
    }

    @Exclude
    public String getSubscriptionId() {
        return subscriptionId;
    }

    @Exclude
    public void setSubscriptionId(String subscriptionId) {
        this.subscriptionId = subscriptionId;
    }

    public String getFeedImage() {
        return feedImage;
    }

    public void setFeedImage(String imageUrl) {
        this.feedImage = imageUrl;
    }

    public String getFeedName() {
        return feedName;
    }

    public void setFeedName(String feedName) {
        this.feedName = feedName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * ParcelProperty gives the getter and the setter the same Parceler property name, isContact,
     * so the two are paired for parcelling. The other is-prefixed pairs below do the same.
     */
    @Exclude
    @ParcelProperty("isContact")
    public boolean isContact() {
        return isContact;
    }

    @Exclude
    @ParcelProperty("isContact")
    public void setContact(boolean contact) {
        isContact = contact;
    }

    @Exclude
    public int getColorIndex() {
        return colorIndex;
    }

    @Exclude
    public void setColorIndex(int colorIndex) {
        this.colorIndex = colorIndex;
    }

    @Exclude
    @ParcelProperty("isRemoved")
    public boolean isRemoved() {
        return isRemoved;
    }

    @Exclude
    @ParcelProperty("isRemoved")
    public void setRemoved(boolean removed) {
        isRemoved = removed;
    }

    @Exclude
    public String getInviterId() {
        return inviterId;
    }

    @Exclude
    public void setInviterId(String inviterId) {
        this.inviterId = inviterId;
    }

    @Exclude
    @ParcelProperty("isAdmin")
    public boolean isAdmin() {
        return isAdmin;
    }

    @Exclude
    @ParcelProperty("isAdmin")
    public void setAdmin(boolean admin) {
        isAdmin = admin;
    }

    @Exclude
    @ParcelProperty("isOnline")
    public boolean isOnline() {
        return isOnline;
    }

    @Exclude
    @ParcelProperty("isOnline")
    public void setOnline(boolean online) {
        isOnline = online;
    }

    /**
     * Transient on the setter keeps stringMessage out of Parceler's bean mapping, which is why
     * User$$Parcelable never writes it.
     */
    @Exclude
    @Transient
    public void setStringMessage(String message) {
        this.stringMessage = message;
    }

    @Exclude
    public String getStringMessage() {
        return stringMessage;
    }

    @Exclude
    @Transient
    public void setAttachment(Object attachment) {
        this.attachment = attachment;
    }

    @Exclude
    public Object getAttachment() {
        return attachment;
    }

    public String getFeedThumb64 () {
        return feedThumb64;
    }

    public String getForumThumb64 () {
        return forumThumb64;
    }

    public String getProfileThumb64 () {
        return profileThumb64;
    }

    public void setFeedThumb64 (String feedThumb64) {
        this.feedThumb64 = feedThumb64;
    }

    public void setForumThumb64 (String forumThumb64) {
        this.forumThumb64 = forumThumb64;
    }

    public void setProfileThumb64 (String profileThumb64) {
        this.profileThumb64 = profileThumb64;
    }

    public void setGroupBackground (String groupBackground) {
        this.groupBackground = groupBackground;
    }

    public String getGroupBackground () {
        return groupBackground;
    }

    public void setGroupPalette (StreamPalette groupPalette) {
        this.groupPalette = groupPalette;
    }

    public StreamPalette getGroupPalette () {
        return groupPalette;
    }

    /**
     * Copies fields directly, and only StreamPalette is cloned. isRemoved, isOnline, localInfo and
     * attachment are not carried over, so the new user has false, false, null and null for them.
     */
    public User copy() {
        User u = new User();

        u.email = email;
        u.feedImage = feedImage;
        u.feedId = feedId;
        u.feedName = feedName;
        u.feedSubscriptionId = feedSubscriptionId;
        u.feedThumb64 = feedThumb64;
        u.firstName = firstName;
        u.forumImage = forumImage;
        u.forumThumb64 = forumThumb64;
        u.groupBackground = groupBackground;
        // A null palette stays null. Otherwise the copy gets the result of StreamPalette.copy
        // instead of sharing the original reference.
        u.groupPalette = groupPalette == null ? null : groupPalette.copy();
        u.inviterId = inviterId;
        u.isAdmin = isAdmin;
        u.isContact = isContact;
        u.phone = phone;
        u.profileImage = profileImage;
        u.profileThumb64 = profileThumb64;
        u.stringMessage = stringMessage;
        u.subscriptionId = subscriptionId;
        u.token = token;
        u.uid = uid;
        u.userName = userName;
        u.colorIndex = colorIndex;
        u.hash0 = hash0;

        return u;
    }

    /**
     * A plain public-field holder with a subset of User's profile values plus ts. Nothing in User
     * converts to or from it.
     */
    public static class ProfileInfo {

        /**
         * Boxed, so a mapped source can leave it null. It still starts as false, as User.isRemoved
         * does.
         */
        public Boolean isRemoved = false;
        public String feedId;
        public String feedName;
        public String userName;
        public String firstName;
        public String profileImage;
        public String profileThumb64;
        public String forumImage;
        public String forumThumb64;
        public String feedImage;
        public String feedThumb64;
        public String hash0;
        public Long ts;
    }
}
