/*
 * Holds a feed message's data on top of PacketBase, plus client-side state that is marked @Exclude
 * so the Firebase mapper skips it: the reply link, the merged-message group and its cursor,
 * display flags, the linked forum and a generation counter. Parcel BEAN serialization means the
 * Parcelable wrapper moves every value through these getters and setters, so each field needs
 * both. Helper methods derive presentation values from the numeric type, the flags map and the
 * merged group.
 */
package com.aldenix.core.model;

import android.net.Uri;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;
import com.aldenix.core.model.base.PacketBase;

import java.util.ArrayList;
import java.util.Set;

import javax.annotation.Nullable;

import org.parceler.Parcel;

@IgnoreExtraProperties
@Parcel(Parcel.Serialization.BEAN)
public class Message extends PacketBase {
    private static final String TAG = "Message";

    @Exclude
    @Nullable
    private Message replyMessage;

    /**
     * Messages grouped under this one when it is a merge entity; currentMergePos indexes into it,
     * and -1 means no entry is selected.
     */
    @Exclude
    private ArrayList<Message> mergedMessages = new ArrayList<>();

    @Exclude
    private int currentMergePos = -1;

    @Exclude
    private boolean remote = false;

    @Exclude
    private boolean isFeedAdmin = false;

    @Exclude
    private boolean isRecommended = false;

    @Exclude
    private boolean isHidden = false;

    @Exclude
    private boolean isVerified = false;

    @Exclude
    private boolean isStored = false;

    @Exclude
    private int colorIndex = -1;

    @Exclude
    private Forum linkedForum = null;

    @Exclude
    private long dependGeneration = 0;

    public Message() {}
    /**
     * super receives the arguments as id, displayName, timeStamp, senderPic, content, cipher,
     * senderId, an order that differs from this constructor's own parameter list.
     */
    public Message(String id, String displayName, String senderPic, String senderId, String cipher, String content, String timeStamp) {
        super(id, displayName, timeStamp,
                senderPic, content,
                cipher, senderId);
    }

    @Exclude public void setRemote(boolean isRemote) {
        this.remote = isRemote;
    }

    @Exclude public boolean isRemote() { return remote; }

    @Exclude public void setFeedAdmin(boolean feedAdmin) { isFeedAdmin = feedAdmin; }

    @Exclude public boolean isFeedAdmin() { return isFeedAdmin; }

    @Exclude public boolean isRecommended() {
        return isRecommended;
    }

    @Exclude public void setRecommended(boolean recommended) {
        isRecommended = recommended;
    }

    @Exclude public boolean isVerified() { return isVerified; }

    @Exclude public void setVerified(boolean verified) { isVerified = verified; }

    @Exclude public boolean isHidden() { return isHidden; }

    @Exclude public void setHidden(boolean hidden) { isHidden = hidden; }

    @Exclude public void setStored(boolean stored) { isStored = stored; }

    @Exclude public boolean isStored() { return isStored; }

    @Exclude public int getColorIndex() { return colorIndex; }

    @Exclude public void setColorIndex(int colorIndex) { this.colorIndex = colorIndex; }

    @Exclude public void setDependGeneration(long dependGeneration) { this.dependGeneration = dependGeneration; }

    @Exclude public long getDependGeneration() { return this.dependGeneration; }

    @Exclude @Nullable public Message getReplyMessage() {
        return replyMessage;
    }

    @Exclude public void setReplyMessage(@Nullable Message replyMessage) { this.replyMessage = replyMessage; }

    @Exclude public void setMergedMessages(ArrayList<Message> packets) { this.mergedMessages = packets; }

    @Exclude public void setLinkedForum(Forum forum) { this.linkedForum = forum; }

    @Exclude public Forum getLinkedForum() { return linkedForum; }

    @Exclude public int getCurrentMergePos() { return currentMergePos; }

    @Exclude public void setCurrentMergePos(int currentMergePos) { this.currentMergePos = currentMergePos; }

    /**
     * Returns the selected merged message, or null when the cursor is -1 or past the end; position
     * 2 in a list of 2 gives null.
     */
    @Exclude public Message getCurrentMergeMessage() {
        if (currentMergePos >= 0 && currentMergePos < mergedMessages.size()) {
            return mergedMessages.get(currentMergePos);
        }
        return null;
    }

    @Exclude public ArrayList<Message> getMergedMessages() { return mergedMessages; }

    @Exclude public boolean isMergedEntity() { return getNumType() == TYPE_MERGE; }

    /**
     * Shallow copy: copyThisInto handles the inherited fields, while replyMessage, the
     * mergedMessages list and linkedForum stay shared with the original, so adding to the copy's
     * merged list also changes this message.
     */
    public Message copy() {
        Message toReturn = new Message();
        copyThisInto(toReturn);
        toReturn.replyMessage = this.replyMessage;
        toReturn.mergedMessages = this.mergedMessages;
        toReturn.currentMergePos = this.currentMergePos;
        toReturn.remote = this.remote;
        toReturn.isRecommended = this.isRecommended;
        toReturn.isFeedAdmin = this.isFeedAdmin;
        toReturn.isHidden = this.isHidden;
        toReturn.isVerified = this.isVerified;
        toReturn.isStored = this.isStored;
        toReturn.colorIndex = this.colorIndex;
        toReturn.dependGeneration = this.dependGeneration;
        toReturn.linkedForum = this.linkedForum;
        return toReturn;
    }

    /**
     * Only the presence of a flag key counts, not its Boolean value; when both keys are present
     * dash wins because it is checked first.
     */
    @Exclude @Nullable public String getVideoType() {
        if (getFlags() == null) return null;

        Set<String> flags = getFlags().keySet();
        if (flags.contains("video_type_dash")) {
            return "dash";
        } else if (flags.contains("video_type_hls")) {
            return "hls";
        }

        return null;
    }

    /**
     * Text messages yield their content, link previews their URL with the caption appended after a
     * space, and any other type its caption alone. The result is trimmed and becomes null when
     * blank: an empty URL with caption " hi " gives "  hi " and then "hi", while a message with no
     * URL and no caption gives null.
     */
    @Exclude @Nullable public String getTextRepresentation() {
        String result = null;
        if (getNumType() == TYPE_TEXT) {
            result = getContent();
        } else if (getNumType() == TYPE_LINK_PREVIEW) {
            if (getUrl() != null && !getUrl().isEmpty()) {
                result = getUrl();
            } else {
                result = "";
            }
            if (result != null) {
                if (getCaption() != null && !getCaption().isEmpty()) {
                    result += " " + getCaption();
                }
            }
        } else {
            if (getCaption() != null && !getCaption().isEmpty()) {
                result = getCaption();
            }
        }
        if (result != null) {
            result = result.trim();
            if (result.isEmpty()) result = null;
        }
        return result;
    }

    /**
     * Photos and videos keep their media location in the content string, which is parsed as a Uri;
     * an exception is printed and yields null. A merge entity defers to its selected merged
     * message and recurses until it reaches a non-merge message.
     */
    @Exclude @Nullable public Uri getDownloadableContent() {
        if (getNumType() == TYPE_PHOTO ||
                getNumType() == TYPE_VIDEO) {
            try {
                return Uri.parse(getContent());
            } catch(Exception e) {
                e.printStackTrace();
            }
        } else if (getNumType() == TYPE_MERGE) {
            Message toSort = getCurrentMergeMessage();
            if (toSort != null) {
                return toSort.getDownloadableContent();
            }
        }

        return null;
    }
}
