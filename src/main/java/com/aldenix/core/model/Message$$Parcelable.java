/*
 * Flattens a Message into an Android Parcel and rebuilds it, field by field, through the Message
 * getters and setters. write and read walk the fields in one fixed order and must stay mirrored:
 * each int, long, float or string that write emits is consumed by the matching read call at the
 * same position, so adding, removing or reordering a field on one side shifts every later value.
 * Both sides pass one IdentityCollection through all nested writes and reads, including the linked
 * Forum, the reply Message, the merged Messages and the StreamBase. An instance met twice in one
 * parcel is therefore stored once and afterwards referred to by its integer key. writeToParcel and
 * CREATOR each start a fresh collection, which limits that sharing to a single top-level parcel.
 */
package com.aldenix.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.aldenix.core.managers.utils.MediaUtils;
import com.aldenix.core.model.base.StreamBase$$Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.parceler.IdentityCollection;
import org.parceler.MapsUtil;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Message$$Parcelable implements Parcelable, ParcelWrapper<Message> {

    /**
     * The wrapped Message: writeToParcel flattens it and getParcel hands it back, and only the
     * constructor sets it.
     */
    private Message message$$0;

    /**
     * Android entry point for rebuilding a wrapper from a parcel; each call reads with a new
     * IdentityCollection, so keys from one parcel never resolve to objects from another.
     */
    public static final Creator<Message$$Parcelable> CREATOR = new Creator<Message$$Parcelable>() {
        @Override
        public Message$$Parcelable createFromParcel(Parcel parcel) {
            return new Message$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public Message$$Parcelable[] newArray(int size) {
            return new Message$$Parcelable[size];
        }
    };

    public Message$$Parcelable(Message message) {
        message$$0 = message;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(message$$0, parcel, flags, new IdentityCollection());
    }

    /**
     * Appends the whole message, or only its key if this identity collection already holds the
     * same instance; this keeps shared objects shared and stops a chain such as a reply pointing
     * back from recursing forever.
     */
    public static void write(Message message, Parcel parcel, int flags, IdentityCollection identityMap) {
        // getKey gives -1 for an instance not yet written; any other value means the earlier key
        // alone goes into the parcel, and read maps it back to the object it already built.
        int mapTo = identityMap.getKey(message);
        if (mapTo != -1) {
            parcel.writeInt(mapTo);
            return;
        }
        // put registers the instance before any field is written, so a nested reference back to
        // this message, for example through replyMessage, takes the short path above.
        parcel.writeInt(identityMap.put(message));
        Forum$$Parcelable.write(message.getLinkedForum(), parcel, flags, identityMap);
        // Booleans travel as 1 or 0; read treats only 1 as true.
        parcel.writeInt(message.isHidden() ? 1 : 0);
        // The reply goes through this same method and identity collection, so it is written in
        // full or as a key.
        write(message.getReplyMessage(), parcel, flags, identityMap);
        parcel.writeInt(message.isStored() ? 1 : 0);
        parcel.writeInt(message.isVerified() ? 1 : 0);
        parcel.writeInt(message.isFeedAdmin() ? 1 : 0);
        parcel.writeInt(message.getColorIndex());
        parcel.writeInt(message.isRemote() ? 1 : 0);
        // A null list is marked by size -1, distinct from an empty list's 0. For two merged
        // messages the stream holds 2 and then each message, either in full or as a bare key when
        // already written.
        if (message.getMergedMessages() == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(message.getMergedMessages().size());
            for (Message message$$1 : message.getMergedMessages()) {
                write(message$$1, parcel, flags, identityMap);
            }
        }
        parcel.writeLong(message.getDependGeneration());
        parcel.writeInt(message.isRecommended() ? 1 : 0);
        parcel.writeInt(message.getCurrentMergePos());
        parcel.writeString(message.getStreamId());
        parcel.writeString(message.getHash0());
        parcel.writeString(message.getTweet_id());
        parcel.writeString(message.getAdditionalContent());
        parcel.writeString(message.getForwardFromRefSubId());
        parcel.writeString(message.getCaption());
        parcel.writeString(message.getForwardFrom());
        parcel.writeString(message.getType());
        // Boxed values carry a presence marker: -1 alone for null, or 1 followed by the value, so
        // a null timestamp and 0 stay distinct.
        if (message.getServerTs() == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(1);
            parcel.writeLong(
                    message.getServerTs());
        }
        parcel.writeLong(message.getLikesCount());
        parcel.writeString(message.getDisplayThumb());
        // Maps use the list convention: -1 for null, else the entry count followed by key and
        // value strings in pairs, in the map's iteration order.
        if (message.getUserTags() == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(message.getUserTags().size());
            for (Map.Entry<String, String> entry : message.getUserTags().entrySet()) {
                parcel.writeString(entry.getKey());
                parcel.writeString(entry.getValue());
            }
        }
        parcel.writeString(message.getId());
        parcel.writeString(message.getMergeId());
        if (message.getEdited() == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(1);
            parcel.writeLong(
                    message.getEdited());
        }
        parcel.writeString(message.getLinkedForumId());
        parcel.writeString(message.getForwardFromType());
        parcel.writeString(message.getPodcastCategory());
        parcel.writeInt(message.getIsUploading());
        StreamBase$$Parcelable.write(message.getStreamBase(), parcel, flags, identityMap);
        parcel.writeInt(message.isSender() ? 1 : 0);
        // MediaData goes through the platform Parcelable mechanism, which records its class so
        // that read can recreate it.
        parcel.writeParcelable(message.getLocalMediaData(), flags);
        parcel.writeString(message.getThumbNailUrl());
        parcel.writeString(message.getGroupType());
        parcel.writeString(message.getDisplayName());
        // Flag values may be null, so each key is followed by its own marker;
        // {video_type_hls=true} becomes 1, the key, 1, 1.
        if (message.getFlags() == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(message.getFlags().size());
            for (Map.Entry<String, Boolean> entry : message.getFlags().entrySet()) {
                parcel.writeString(entry.getKey());
                if (entry.getValue() == null) {
                    parcel.writeInt(-1);
                } else {
                    parcel.writeInt(1);
                    parcel.writeInt(entry.getValue() ? 1 : 0);
                }
            }
        }
        parcel.writeInt(message.getMediaAttachmentHeight());
        parcel.writeInt(message.getShowTextFrom() ? 1 : 0);
        parcel.writeString(message.getTitle());
        parcel.writeString(message.getFromID());
        parcel.writeString(message.getContent());
        parcel.writeString(message.getPlatform());
        parcel.writeFloat(message.getDuration());
        parcel.writeInt(message.getMediaAttachmentWidth());
        parcel.writeLong(message.getPlaysCount());
        parcel.writeString(message.getImageUrl());
        if (message.getNumType() == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(1);
            parcel.writeInt(
                    message.getNumType());
        }
        parcel.writeInt(message.getMergeCount());
        parcel.writeString(message.getTimestamp());
        parcel.writeString(message.getCipher());
        parcel.writeString(message.getForwardFromThumb());
        parcel.writeLong(message.getReadsCount());
        parcel.writeString(message.getUserGroupType());
        parcel.writeString(message.getUrl());
        if (message.getHashTagsMap() == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(message.getHashTagsMap().size());
            for (Map.Entry<String, String> entry : message.getHashTagsMap().entrySet()) {
                parcel.writeString(entry.getKey());
                parcel.writeString(entry.getValue());
            }
        }
        parcel.writeString(message.getReply_id());
        parcel.writeString(message.getFeedID());
        parcel.writeLong(message.getCommentsCount());
        parcel.writeString(message.getDescriptionUrl());
        parcel.writeString(message.getForwardFromName());
        parcel.writeString(message.getForwardFromRefId());
        parcel.writeString(message.getForwardFromTweetId());
        parcel.writeString(message.getThumb64());
        parcel.writeString(message.getTitleUrl());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public Message getParcel() {
        return message$$0;
    }

    /**
     * Rebuilds a Message from the parcel position that write left, consuming exactly the values
     * write produced and in the same order.
     */
    public static Message read(Parcel parcel, IdentityCollection identityMap) {
        int id = parcel.readInt();
        // A known key means this message was already built from this parcel, so that same instance
        // is returned. Because the new Message is stored right after its key is reserved, a
        // back-reference met while its fields are still being read returns the partly filled
        // instance.
        if (identityMap.containsKey(id)) {
            if (identityMap.isReserved(id)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (Message) identityMap.get(id);
        }
        // Reserving a key and storing the empty Message before reading any field lets nested reads
        // that meet this message's key, such as a reply or merged entry that refers back, receive
        // this very object.
        int reservationId = identityMap.reserve();
        Message message = new Message();
        identityMap.put(reservationId, message);
        // The linked forum comes first because write emits it first; each following setter
        // consumes the next value in write's order.
        message.setLinkedForum(Forum$$Parcelable.read(parcel, identityMap));
        message.setHidden(parcel.readInt() == 1);
        message.setReplyMessage(read(parcel, identityMap));
        message.setStored(parcel.readInt() == 1);
        message.setVerified(parcel.readInt() == 1);
        message.setFeedAdmin(parcel.readInt() == 1);
        message.setColorIndex(parcel.readInt());
        message.setRemote(parcel.readInt() == 1);
        // The size doubles as the null marker: a negative size yields a null list, so a Message
        // read here can hold null mergedMessages even though the field starts as an empty list.
        int size = parcel.readInt();
        ArrayList<Message> list;
        if (size < 0) {
            list = null;
        } else {
            list = new ArrayList<Message>(size);
            for (int i = 0; i < size; i++) {
                list.add(read(parcel, identityMap));
            }
        }
        message.setMergedMessages(list);
        message.setDependGeneration(parcel.readLong());
        message.setRecommended(parcel.readInt() == 1);
        message.setCurrentMergePos(parcel.readInt());
        message.setStreamId(parcel.readString());
        message.setHash0(parcel.readString());
        message.setTweet_id(parcel.readString());
        message.setAdditionalContent(parcel.readString());
        message.setForwardFromRefSubId(parcel.readString());
        message.setCaption(parcel.readString());
        message.setForwardFrom(parcel.readString());
        message.setType(parcel.readString());
        Long serverTs;
        // The presence marker is read first; the long follows only when the marker is
        // non-negative.
        if (parcel.readInt() < 0) {
            serverTs = null;
        } else {
            serverTs = parcel.readLong();
        }
        message.setServerTs(serverTs);
        message.setLikesCount(parcel.readLong());
        message.setDisplayThumb(parcel.readString());
        size = parcel.readInt();
        HashMap<String,String> map;
        if (size < 0) {
            map = null;
        } else {
            // The capacity is derived from the entry count through MapsUtil, so the loop fills the
            // map without a resize.
            map = new HashMap<String,String>(MapsUtil.initialHashMapCapacity(size));
            for (int i$$0 = 0; i$$0 < size; i$$0++) {
                map.put(parcel.readString(), parcel.readString());
            }
        }
        message.setUserTags(map);
        message.setId(parcel.readString());
        message.setMergeId(parcel.readString());
        Long edited;
        if (parcel.readInt() < 0) {
            edited = null;
        } else {
            edited = parcel.readLong();
        }
        message.setEdited(edited);
        message.setLinkedForumId(parcel.readString());
        message.setForwardFromType(parcel.readString());
        message.setPodcastCategory(parcel.readString());
        message.setIsUploading(parcel.readInt());
        message.setStreamBase(StreamBase$$Parcelable.read(parcel, identityMap));
        message.setSender(parcel.readInt() == 1);
        // Resolves the MediaData class that writeParcelable recorded, using this class's
        // ClassLoader.
        message.setLocalMediaData((MediaUtils.MediaData) parcel.readParcelable(Message$$Parcelable.class.getClassLoader()));
        message.setThumbNailUrl(parcel.readString());
        message.setGroupType(parcel.readString());
        message.setDisplayName(parcel.readString());
        size = parcel.readInt();
        HashMap<String,Boolean> map$$0;
        if (size < 0) {
            map$$0 = null;
        } else {
            map$$0 = new HashMap<String,Boolean>(MapsUtil.initialHashMapCapacity(size));
            for (int i$$1 = 0; i$$1 < size; i$$1++) {
                // Java evaluates the arguments left to right, so the key string is read first,
                // then the marker, and the second readInt runs only when the marker is
                // non-negative, matching the 1-then-value layout of write.
                map$$0.put(parcel.readString(), parcel.readInt() < 0 ? null : parcel.readInt() == 1);
            }
        }
        message.setFlags(map$$0);
        message.setMediaAttachmentHeight(parcel.readInt());
        message.setShowTextFrom(parcel.readInt() == 1);
        message.setTitle(parcel.readString());
        message.setFromID(parcel.readString());
        message.setContent(parcel.readString());
        message.setPlatform(parcel.readString());
        message.setDuration(parcel.readFloat());
        message.setMediaAttachmentWidth(parcel.readInt());
        message.setPlaysCount(parcel.readLong());
        message.setImageUrl(parcel.readString());
        Integer integer;
        if (parcel.readInt() < 0) {
            integer = null;
        } else {
            integer = parcel.readInt();
        }
        message.setNumType(integer);
        message.setMergeCount(parcel.readInt());
        message.setTimestamp(parcel.readString());
        message.setCipher(parcel.readString());
        message.setForwardFromThumb(parcel.readString());
        message.setReadsCount(parcel.readLong());
        message.setUserGroupType(parcel.readString());
        message.setUrl(parcel.readString());
        size = parcel.readInt();
        HashMap<String,String> map$$1;
        if (size < 0) {
            map$$1 = null;
        } else {
            map$$1 = new HashMap<String,String>(MapsUtil.initialHashMapCapacity(size));
            for (int i = 0; i < size; i++) {
                map$$1.put(parcel.readString(), parcel.readString());
            }
        }
        message.setHashTagsMap(map$$1);
        message.setReply_id(parcel.readString());
        message.setFeedID(parcel.readString());
        message.setCommentsCount(parcel.readLong());
        message.setDescriptionUrl(parcel.readString());
        message.setForwardFromName(parcel.readString());
        message.setForwardFromRefId(parcel.readString());
        message.setForwardFromTweetId(parcel.readString());
        message.setThumb64(parcel.readString());
        message.setTitleUrl(parcel.readString());
        // Records the finished message under the key read at the start, so any later reference in
        // this parcel that carries that key resolves to it.
        identityMap.put(id, message);
        return message;
    }
}
