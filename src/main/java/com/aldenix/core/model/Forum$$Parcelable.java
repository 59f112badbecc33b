/*
 * Carries a Forum across an Android Parcel using Parceler's identity-tracked format. writeToParcel
 * and CREATOR each start a fresh IdentityCollection and hand off to the static write and read.
 * Other wrappers can call those two methods with a shared collection when a Forum sits inside
 * them. write emits a key and then every field in a fixed order, recursing into the wrappers for
 * the category, feed, message, subscription and palette objects. read consumes the same sequence
 * in the same order and rebuilds a Forum through its setters, so any change on one side must be
 * mirrored exactly on the other or every later value is read from the wrong position.
 */
package com.aldenix.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.aldenix.core.model.base.StreamPalette$$Parcelable;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.parceler.IdentityCollection;
import org.parceler.MapsUtil;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Forum$$Parcelable implements Parcelable, ParcelWrapper<Forum> {

    /**
     * The wrapped instance, set by the constructor and handed back unchanged by getParcel.
     */
    private Forum forum$$0;

    public Forum$$Parcelable(Forum forum$$2) {
        forum$$0 = forum$$2;
    }

    @Override
    public void writeToParcel(Parcel parcel$$0, int flags) {
        // A new IdentityCollection per top-level write means instance sharing is tracked only
        // within this one Forum graph, never across separate parcels.
        write(forum$$0, parcel$$0, flags, new IdentityCollection());
    }

    /**
     * Writes either a back-reference or a full record. The first time an instance is seen,
     * identityMap.put assigns it a key, and that key is written before the fields. If the same
     * Forum is reached again through a nested object in this graph, only its key is written, so
     * read hands back the one instance it already built.
     */
    public static void write(Forum forum$$1, Parcel parcel$$1, int flags, IdentityCollection identityMap$$0) {
        // getKey yields -1 for an instance not yet written with this collection, which selects the
        // full-record branch.
        int identity$$0 = identityMap$$0.getKey(forum$$1);
        if (identity$$0 != -1) {
            parcel$$1.writeInt(identity$$0);
        } else {
            parcel$$1.writeInt(identityMap$$0.put(forum$$1));
            // The attached category and feed are written even though Forum marks them @Exclude,
            // because that annotation governs Firebase database mapping, not this parcel.
            Category$$Parcelable.write(forum$$1.getAttachedCategory(), parcel$$1, flags, identityMap$$0);
            parcel$$1.writeString(forum$$1.getFeedId());
            parcel$$1.writeString(forum$$1.getFeedName());
            parcel$$1.writeString(forum$$1.getBio());
            // Booleans travel as ints, 1 for true and 0 for false, and read turns them back with
            // == 1.
            parcel$$1.writeInt(forum$$1.getIsPrivate() ? 1 : 0);
            Feed$$Parcelable.write(forum$$1.getAttachedFeed(), parcel$$1, flags, identityMap$$0);
            parcel$$1.writeString(forum$$1.getCategory());
            parcel$$1.writeString(forum$$1.getAdminFeedId());
            parcel$$1.writeString(forum$$1.getCategoryId());
            parcel$$1.writeInt(forum$$1.getIsHidden() ? 1 : 0);
            parcel$$1.writeString(forum$$1.getGroupType());
            parcel$$1.writeString(forum$$1.getHash0());
            parcel$$1.writeInt(forum$$1.getSaveForwardProtect());
            parcel$$1.writeString(forum$$1.getInviteLink());
            parcel$$1.writeString(forum$$1.getBackgroundImage());
            // A null flags map is written as size -1 so read can restore null rather than an empty
            // map. A map of 2 entries writes 2, then key, value, key, value.
            if (forum$$1.getFlags() == null) {
                parcel$$1.writeInt(-1);
            } else {
                parcel$$1.writeInt(forum$$1.getFlags().size());
                for (Map.Entry<String, String> entry$$0 : forum$$1.getFlags().entrySet()) {
                    parcel$$1.writeString(entry$$0.getKey());
                    parcel$$1.writeString(entry$$0.getValue());
                }
            }
            parcel$$1.writeInt(forum$$1.getIsOnline() ? 1 : 0);
            Message$$Parcelable.write(forum$$1.getLastMessageObject(), parcel$$1, flags, identityMap$$0);
            Subscription$$Parcelable.write(forum$$1.getSubscription(), parcel$$1, flags, identityMap$$0);
            parcel$$1.writeInt(forum$$1.isRemote() ? 1 : 0);
            parcel$$1.writeLong(forum$$1.getPosts());
            parcel$$1.writeString(forum$$1.getPlatform());
            parcel$$1.writeInt(forum$$1.getOnlyAdminProtect());
            parcel$$1.writeString(forum$$1.getCreatedAt());
            parcel$$1.writeInt(forum$$1.getMyNotification());
            parcel$$1.writeInt(forum$$1.isNotificationDontGroup() ? 1 : 0);
            parcel$$1.writeString(forum$$1.getAdminId());
            // The joined date goes through Java serialization, and read casts the result back to
            // Date.
            parcel$$1.writeSerializable(forum$$1.getJoinedAtDate());
            StreamPalette$$Parcelable.write(forum$$1.getPalette(), parcel$$1, flags, identityMap$$0);
            parcel$$1.writeString(forum$$1.getId());
            parcel$$1.writeString(forum$$1.getDisclaimer());
            parcel$$1.writeString(forum$$1.getLastText());
            parcel$$1.writeString(forum$$1.getLastTextCipher());
            parcel$$1.writeString(forum$$1.getHeaderBackgroundImage());
            parcel$$1.writeString(forum$$1.getFlavour());
            parcel$$1.writeString(forum$$1.getUserGroupType());
            parcel$$1.writeString(forum$$1.getInviteId());
            parcel$$1.writeInt(forum$$1.getNumberUnread());
            parcel$$1.writeString(forum$$1.getLastMessage());
            parcel$$1.writeString(forum$$1.getGroupImage());
            // A null users list uses the same -1 convention. Each subscription is written through
            // its wrapper with the shared identity map.
            if (forum$$1.getUsers() == null) {
                parcel$$1.writeInt(-1);
            } else {
                parcel$$1.writeInt(forum$$1.getUsers().size());
                for (Subscription subscription$$0 : forum$$1.getUsers()) {
                    Subscription$$Parcelable.write(subscription$$0, parcel$$1, flags, identityMap$$0);
                }
            }
            // The nullable lastPodcast needs a presence marker. Null writes just -1, while a value
            // such as 42 writes 1 and then 42L, two slots in all.
            if (forum$$1.getLastPodcast() == null) {
                parcel$$1.writeInt(-1);
            } else {
                parcel$$1.writeInt(1);
                parcel$$1.writeLong(forum$$1.getLastPodcast());
            }
            parcel$$1.writeString(forum$$1.getAliasLink());
            parcel$$1.writeString(forum$$1.getAdminName());
            parcel$$1.writeInt(forum$$1.getFollowers());
            parcel$$1.writeInt(forum$$1.isRemoved() ? 1 : 0);
            parcel$$1.writeString(forum$$1.getName());
            parcel$$1.writeString(forum$$1.getThumb64());
        }
    }

    @Override
    public int describeContents() {
        // No file descriptors or other special objects are flagged for this parcel.
        return 0;
    }

    @Override
    public Forum getParcel() {
        return forum$$0;
    }

    /**
     * Android's required factory. createFromParcel rebuilds the Forum with a fresh
     * IdentityCollection, matching the fresh one used by writeToParcel.
     */
    public static final Parcelable.Creator<Forum$$Parcelable> CREATOR = new Creator<Forum$$Parcelable>() {
        @Override
        public Forum$$Parcelable createFromParcel(Parcel parcel$$3) {
            return new Forum$$Parcelable(read(parcel$$3, new IdentityCollection()));
        }

        @Override
        public Forum$$Parcelable[] newArray(int size$$0) {
            return new Forum$$Parcelable[size$$0];
        }
    };

    /**
     * Reads a key first. A key already in the collection means this Forum was read earlier in the
     * graph, so the existing instance is returned without reading any fields. An unseen key means
     * a full record follows.
     */
    public static Forum read(Parcel parcel$$4, IdentityCollection identityMap$$1) {
        int identity$$1 = parcel$$4.readInt();
        if (identityMap$$1.containsKey(identity$$1)) {
            // A key that is reserved but not yet filled would be an object referenced while it is
            // still being built, which cannot be resolved, so reading stops with an exception.
            if (identityMap$$1.isReserved(identity$$1)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (Forum) identityMap$$1.get(identity$$1);
        } else {
            // The instance is created and stored under the reserved key before any field is read.
            // A nested object that points back to this Forum can then resolve to this same, partly
            // filled instance.
            int key$$0 = identityMap$$1.reserve();
            Forum forum$$3 = new Forum();
            identityMap$$1.put(key$$0, forum$$3);
            forum$$3.setAttachedCategory(Category$$Parcelable.read(parcel$$4, identityMap$$1));
            forum$$3.setFeedId(parcel$$4.readString());
            forum$$3.setFeedName(parcel$$4.readString());
            forum$$3.setBio(parcel$$4.readString());
            forum$$3.setIsPrivate(parcel$$4.readInt() == 1);
            forum$$3.setAttachedFeed(Feed$$Parcelable.read(parcel$$4, identityMap$$1));
            forum$$3.setCategory(parcel$$4.readString());
            forum$$3.setAdminFeedId(parcel$$4.readString());
            forum$$3.setCategoryId(parcel$$4.readString());
            forum$$3.setIsHidden(parcel$$4.readInt() == 1);
            forum$$3.setGroupType(parcel$$4.readString());
            forum$$3.setHash0(parcel$$4.readString());
            forum$$3.setSaveForwardProtect(parcel$$4.readInt());
            forum$$3.setInviteLink(parcel$$4.readString());
            forum$$3.setBackgroundImage(parcel$$4.readString());
            // Size -1 restores a null map. Zero or more creates a HashMap sized through MapsUtil
            // and then reads that many key and value strings in write order.
            int size$$1 = parcel$$4.readInt();
            HashMap<String, String> hashMap$$0;
            if (size$$1 < 0) {
                hashMap$$0 = null;
            } else {
                hashMap$$0 = new HashMap<String, String>(MapsUtil.initialHashMapCapacity(size$$1));
                for (int i$$0 = 0; i$$0 < size$$1; i$$0++) {
                    String key$$1 = parcel$$4.readString();
                    String value$$0;
                    value$$0 = parcel$$4.readString();
                    hashMap$$0.put(key$$1, value$$0);
                }
            }
            forum$$3.setFlags(hashMap$$0);
            forum$$3.setIsOnline(parcel$$4.readInt() == 1);
            forum$$3.setLastMessageObject(Message$$Parcelable.read(parcel$$4, identityMap$$1));
            forum$$3.setSubscription(Subscription$$Parcelable.read(parcel$$4, identityMap$$1));
            forum$$3.setRemote(parcel$$4.readInt() == 1);
            forum$$3.setPosts(parcel$$4.readLong());
            forum$$3.setPlatform(parcel$$4.readString());
            forum$$3.setOnlyAdminProtect(parcel$$4.readInt());
            forum$$3.setCreatedAt(parcel$$4.readString());
            forum$$3.setMyNotification(parcel$$4.readInt());
            forum$$3.setNotificationDontGroup(parcel$$4.readInt() == 1);
            forum$$3.setAdminId(parcel$$4.readString());
            forum$$3.setJoinedAtDate((Date) parcel$$4.readSerializable());
            forum$$3.setPalette(StreamPalette$$Parcelable.read(parcel$$4, identityMap$$1));
            forum$$3.setId(parcel$$4.readString());
            forum$$3.setDisclaimer(parcel$$4.readString());
            forum$$3.setLastText(parcel$$4.readString());
            forum$$3.setLastTextCipher(parcel$$4.readString());
            forum$$3.setHeaderBackgroundImage(parcel$$4.readString());
            forum$$3.setFlavour(parcel$$4.readString());
            forum$$3.setUserGroupType(parcel$$4.readString());
            forum$$3.setInviteId(parcel$$4.readString());
            forum$$3.setNumberUnread(parcel$$4.readInt());
            forum$$3.setLastMessage(parcel$$4.readString());
            forum$$3.setGroupImage(parcel$$4.readString());
            // A negative count restores a null users list; otherwise exactly that many
            // subscriptions are read through their wrapper.
            int size$$2 = parcel$$4.readInt();
            ArrayList<Subscription> arrayList$$0;
            if (size$$2 < 0) {
                arrayList$$0 = null;
            } else {
                arrayList$$0 = new ArrayList<Subscription>(size$$2);
                for (int i$$1 = 0; i$$1 < size$$2; i$$1++) {
                    arrayList$$0.add(Subscription$$Parcelable.read(parcel$$4, identityMap$$1));
                }
            }
            forum$$3.setUsers(arrayList$$0);
            // The marker int is read first, and the following long is consumed only when the
            // marker is not negative, matching the -1 or 1 prefix written by write.
            forum$$3.setLastPodcast((parcel$$4.readInt() < 0
                ? null : parcel$$4.readLong()));
            forum$$3.setAliasLink(parcel$$4.readString());
            forum$$3.setAdminName(parcel$$4.readString());
            forum$$3.setFollowers(parcel$$4.readInt());
            forum$$3.setRemoved(parcel$$4.readInt() == 1);
            forum$$3.setName(parcel$$4.readString());
            forum$$3.setThumb64(parcel$$4.readString());
            // Registers the finished instance under the key taken from the parcel, so later
            // back-references in this read resolve to it.
            identityMap$$1.put(identity$$1, forum$$3);
            return forum$$3;
        }
    }

}
