/*
 * Writes a Channel into an Android Parcel and reads it back field by field in one fixed order,
 * wrapping it as a Parcelable. An IdentityCollection numbers each object the first time it is
 * written, so repeated references collapse to one instance on read. This covers the channel's last
 * message, its subscription and each subscription in its user list. Booleans travel as ints. The
 * nullable map, list and Long podcast value carry a leading size or marker, where -1 means null.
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

public class Channel$$Parcelable implements Parcelable, ParcelWrapper<Channel> {

    private Channel channel$$0;

    public Channel$$Parcelable(Channel channel$$1) {
        channel$$0 = channel$$1;
    }

    @Override
    public void writeToParcel(Parcel parcel$$2, int flags) {
        // Each top-level write starts numbering from scratch; CREATOR does the same on the read
        // side.
        write(channel$$0, parcel$$2, flags, new IdentityCollection());
    }

    public static void write(Channel channel$$1, Parcel parcel$$3, int flags$$1, IdentityCollection identityMap$$1) {
        // -1 means this channel has not appeared in this parcel yet; otherwise only its number is
        // written and read returns the instance it already built.
        int identity$$1 = identityMap$$1.getKey(channel$$1);
        if (identity$$1 != -1) {
            parcel$$3.writeInt(identity$$1);
        } else {
            // Number first, then fields. The order below is the wire format and must match read
            // exactly, because the parcel holds no field names.
            parcel$$3.writeInt(identityMap$$1.put(channel$$1));

            // Booleans are written as 1 or 0, and read treats only 1 as true.
            parcel$$3.writeInt(channel$$1.getIsRemoved() ? 1 : 0);

            parcel$$3.writeInt(channel$$1.getIsDialog() ? 1 : 0);

            parcel$$3.writeString(channel$$1.getGroupType());

            parcel$$3.writeString(channel$$1.getHash0());

            parcel$$3.writeInt(channel$$1.getSaveForwardProtect());

            parcel$$3.writeString(channel$$1.getInviteLink());

            parcel$$3.writeString(channel$$1.getBackgroundImage());

            // A null map is written as size -1 so read can tell it apart from an empty map, which
            // is size 0 with no entries.
            if (channel$$1.getFlags() == null) {
                parcel$$3.writeInt(-1);
            } else {
                parcel$$3.writeInt(channel$$1.getFlags().size());
                // Each entry is written as its key followed by its value, and read pulls them in
                // the same pairs. Example: {a=x} writes 1, "a", "x".
                for (Map.Entry<String, String> entry$$0 : channel$$1.getFlags().entrySet()) {
                    parcel$$3.writeString(entry$$0.getKey());
                    parcel$$3.writeString(entry$$0.getValue());
                }
            }

            parcel$$3.writeInt(channel$$1.getIsOnline() ? 1 : 0);

            // Sharing the identity map lets a message or subscription already seen in this parcel
            // be written as just its number.
            Message$$Parcelable.write(channel$$1.getLastMessageObject(), parcel$$3, flags$$1, identityMap$$1);

            Subscription$$Parcelable.write(channel$$1.getSubscription(), parcel$$3, flags$$1, identityMap$$1);

            parcel$$3.writeInt(channel$$1.isRemote() ? 1 : 0);

            parcel$$3.writeLong(channel$$1.getPosts());

            parcel$$3.writeString(channel$$1.getPlatform());

            parcel$$3.writeInt(channel$$1.getOnlyAdminProtect());

            parcel$$3.writeString(channel$$1.getCreatedAt());

            parcel$$3.writeInt(channel$$1.getMyNotification());

            parcel$$3.writeInt(channel$$1.isNotificationDontGroup() ? 1 : 0);

            parcel$$3.writeString(channel$$1.getAdminId());

            parcel$$3.writeSerializable(channel$$1.getJoinedAtDate());

            StreamPalette$$Parcelable.write(channel$$1.getPalette(), parcel$$3, flags$$1, identityMap$$1);

            parcel$$3.writeString(channel$$1.getId());

            parcel$$3.writeString(channel$$1.getDisclaimer());

            parcel$$3.writeString(channel$$1.getLastText());

            parcel$$3.writeString(channel$$1.getLastTextCipher());

            parcel$$3.writeString(channel$$1.getHeaderBackgroundImage());

            parcel$$3.writeString(channel$$1.getFlavour());

            parcel$$3.writeString(channel$$1.getUserGroupType());

            parcel$$3.writeString(channel$$1.getInviteId());

            parcel$$3.writeInt(channel$$1.getNumberUnread());

            parcel$$3.writeString(channel$$1.getLastMessage());

            parcel$$3.writeString(channel$$1.getGroupImage());

            // Same -1 convention as the flags map; each subscription is then written in full or as
            // a back-reference.
            if (channel$$1.getUsers() == null) {
                parcel$$3.writeInt(-1);
            } else {
                parcel$$3.writeInt(channel$$1.getUsers().size());
                for (Subscription subscription$$0 : channel$$1.getUsers()) {
                    Subscription$$Parcelable.write(subscription$$0, parcel$$3, flags$$1, identityMap$$1);
                }
            }

            // The nullable Long needs a marker, -1 for null and otherwise 1 followed by the value,
            // so that null and 0 stay distinct.
            if (channel$$1.getLastPodcast() == null) {
                parcel$$3.writeInt(-1);
            } else {
                parcel$$3.writeInt(1);
                parcel$$3.writeLong(channel$$1.getLastPodcast());
            }

            parcel$$3.writeString(channel$$1.getAliasLink());

            parcel$$3.writeString(channel$$1.getAdminName());

            parcel$$3.writeInt(channel$$1.getFollowers());

            // This accessor pair is separate from getIsRemoved/setIsRemoved above and has its own
            // slot in the stream.
            parcel$$3.writeInt(channel$$1.isRemoved() ? 1 : 0);

            parcel$$3.writeString(channel$$1.getName());

            parcel$$3.writeString(channel$$1.getThumb64());
        }
    }

    @Override
    public Channel getParcel() {
        return channel$$0;
    }

    public static Channel read(Parcel parcel$$4, IdentityCollection identityMap$$2) {
        int identity$$2 = parcel$$4.readInt();
        if (identityMap$$2.containsKey(identity$$2)) {
            // A reserved slot means the channel is referenced while it is still being built; this
            // reader cannot resolve that, so it stops with an error.
            if (identityMap$$2.isReserved(identity$$2)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (Channel) identityMap$$2.get(identity$$2);
        } else {
            // The slot is reserved and filled with the empty channel before any field is read, so
            // nested reads that point back here find a registered instance.
            int key$$3 = identityMap$$2.reserve();
            // The constructor sets group type to "group"; the value read just below replaces it.
            Channel channel$$2 = new Channel();
            identityMap$$2.put(key$$3, channel$$2);

            channel$$2.setIsRemoved(parcel$$4.readInt() == 1 ? true : false);

            channel$$2.setIsDialog(parcel$$4.readInt() == 1 ? true : false);

            channel$$2.setGroupType(parcel$$4.readString());

            channel$$2.setHash0(parcel$$4.readString());

            channel$$2.setSaveForwardProtect(parcel$$4.readInt());

            channel$$2.setInviteLink(parcel$$4.readString());

            channel$$2.setBackgroundImage(parcel$$4.readString());

            HashMap<String, String> map$$1;
            int size$$1 = parcel$$4.readInt();
            // A negative size restores null; otherwise MapsUtil presizes the map from the count.
            if (size$$1 < 0) {
                map$$1 = null;
            } else {
                map$$1 = new HashMap<String, String>(MapsUtil.initialHashMapCapacity(size$$1));
                for (int i$$5 = 0; i$$5 < size$$1; i$$5++) {
                    map$$1.put(/*key*/parcel$$4.readString(), /*vlu*/parcel$$4.readString());
                }
            }

            channel$$2.setFlags(map$$1);

            channel$$2.setIsOnline(parcel$$4.readInt() == 1 ? true : false);

            channel$$2.setLastMessageObject(Message$$Parcelable.read(parcel$$4, identityMap$$2));

            channel$$2.setSubscription(Subscription$$Parcelable.read(parcel$$4, identityMap$$2));

            channel$$2.setRemote(parcel$$4.readInt() == 1 ? true : false);

            channel$$2.setPosts(/*long*/parcel$$4.readLong());

            channel$$2.setPlatform(parcel$$4.readString());

            channel$$2.setOnlyAdminProtect(parcel$$4.readInt());

            channel$$2.setCreatedAt(parcel$$4.readString());

            channel$$2.setMyNotification(parcel$$4.readInt());

            channel$$2.setNotificationDontGroup(parcel$$4.readInt() == 1 ? true : false);

            channel$$2.setAdminId(parcel$$4.readString());

            channel$$2.setJoinedAtDate((Date) parcel$$4.readSerializable());

            channel$$2.setPalette(StreamPalette$$Parcelable.read(parcel$$4, identityMap$$2));

            channel$$2.setId(parcel$$4.readString());

            channel$$2.setDisclaimer(parcel$$4.readString());

            channel$$2.setLastText(parcel$$4.readString());

            channel$$2.setLastTextCipher(parcel$$4.readString());

            channel$$2.setHeaderBackgroundImage(parcel$$4.readString());

            channel$$2.setFlavour(parcel$$4.readString());

            channel$$2.setUserGroupType(parcel$$4.readString());

            channel$$2.setInviteId(parcel$$4.readString());

            channel$$2.setNumberUnread(parcel$$4.readInt());

            channel$$2.setLastMessage(parcel$$4.readString());

            channel$$2.setGroupImage(parcel$$4.readString());

            ArrayList<Subscription> list$$3;
            int size$$2 = parcel$$4.readInt();
            if (size$$2 < 0) {
                list$$3 = null;
            } else {
                // Sized to the count, so the loop adds entries without the list growing.
                list$$3 = new ArrayList<Subscription>(size$$2);
                for (int i$$6 = 0; i$$6 < size$$2; i$$6++) {
                    list$$3.add(Subscription$$Parcelable.read(parcel$$4, identityMap$$2));
                }
            }

            channel$$2.setUsers(list$$3);

            Long long$$2;
            // Only the sign of the marker matters; a non-negative marker is followed by the long
            // value.
            if (parcel$$4.readInt() < 0) {
                long$$2 = null;
            } else {
                long$$2 = parcel$$4.readLong();
            }

            channel$$2.setLastPodcast(long$$2);

            channel$$2.setAliasLink(parcel$$4.readString());

            channel$$2.setAdminName(parcel$$4.readString());

            channel$$2.setFollowers(parcel$$4.readInt());

            channel$$2.setRemoved(parcel$$4.readInt() == 1 ? true : false);

            channel$$2.setName(parcel$$4.readString());

            channel$$2.setThumb64(parcel$$4.readString());
            // Registers the channel under the number taken from the parcel, so later references in
            // this parcel resolve to it.
            identityMap$$2.put(identity$$2, channel$$2);
            return channel$$2;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Channel$$Parcelable> CREATOR = new Creator<Channel$$Parcelable>() {
        @Override
        public Channel$$Parcelable createFromParcel(Parcel parcel$$5) {
            // A new identity map per parcel, mirroring writeToParcel.
            return new Channel$$Parcelable(read(parcel$$5, new IdentityCollection()));
        }

        @Override
        public Channel$$Parcelable[] newArray(int size) {
            return new Channel$$Parcelable[size];
        }
    };
}
