/*
 * Carries a User across an Android Parcel. write flattens its bean properties in one fixed order,
 * and read builds a fresh User by calling the setters in that same order, so the two lists must
 * always change together. Both directions pass one IdentityCollection down, including into the
 * nested LocalInfo and StreamPalette wrappers, so an object reached twice in one parcel is written
 * once and then referred to by its integer key. CREATOR and writeToParcel each start a new
 * collection, so keys only mean something within a single top-level parcel.
 */
package com.aldenix.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class User$$Parcelable
    implements Parcelable, ParcelWrapper<User>
{


    /**
     * The Android framework finds this public static CREATOR field by reflection when
     * unparcelling, so nothing in the code refers to it directly.
     */
    @SuppressWarnings("UnusedDeclaration")
    public final static Parcelable.Creator<User$$Parcelable> CREATOR = new Parcelable.Creator<User$$Parcelable>() {


        @Override
        public User$$Parcelable createFromParcel(Parcel parcel) {
            // A new IdentityCollection for each unparcel matches writeToParcel, which also starts
            // empty, so the keys read here are numbered the way the writer assigned them.
            return new User$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public User$$Parcelable[] newArray(int size) {
            return new User$$Parcelable[size] ;
        }

    }
    ;
    /**
     * The wrapped instance, handed back unchanged by getParcel.
     */
    private User user$$0;

    public User$$Parcelable(User user$$2) {
        user$$0 = user$$2;
    }

    @Override
    public void writeToParcel(Parcel parcel$$0, int flags) {
        write(user$$0, parcel$$0, flags, new IdentityCollection());
    }

    public static void write(User user$$1, Parcel parcel$$1, int flags$$0, IdentityCollection identityCollection$$0) {
        // A key other than -1 means this user was already written into this parcel, so only the
        // key goes out. A user reached a second time through a nested object costs one int instead
        // of its whole field list.
        int identity$$0 = identityCollection$$0 .getKey(user$$1);
        if (identity$$0 != (- 1)) {
            parcel$$1 .writeInt(identity$$0);
        } else {
            // The key is registered before any field is written, so a nested object that points
            // back to this user finds it already known and writes just the key.
            parcel$$1 .writeInt(identityCollection$$0 .put(user$$1));
            parcel$$1 .writeString(user$$1 .getForumThumb64());
            parcel$$1 .writeString(user$$1 .getFeedSubscriptionId());
            parcel$$1 .writeString(user$$1 .getHash0());
            parcel$$1 .writeString(user$$1 .getFeedName());
            parcel$$1 .writeInt(user$$1 .getColorIndex());
            parcel$$1 .writeString(user$$1 .getGroupBackground());
            // Booleans travel as ints, 1 for true and 0 for false, to match the == 1 test in read.
            parcel$$1 .writeInt(user$$1 .isOnline() ? 1 : 0);
            parcel$$1 .writeString(user$$1 .getProfileImage());
            parcel$$1 .writeString(user$$1 .getUid());
            parcel$$1 .writeString(user$$1 .getFeedImage());
            parcel$$1 .writeInt(user$$1 .isRemoved() ? 1 : 0);
            parcel$$1 .writeString(user$$1 .getFeedId());
            com.aldenix.core.model.User$LocalInfo$$Parcelable.write(user$$1 .getLocalInfo(), parcel$$1, flags$$0, identityCollection$$0);
            parcel$$1 .writeString(user$$1 .getForumImage());
            parcel$$1 .writeString(user$$1 .getEmail());
            parcel$$1 .writeString(user$$1 .getFeedThumb64());
            parcel$$1 .writeString(user$$1 .getProfileThumb64());
            parcel$$1 .writeInt(user$$1 .isAdmin() ? 1 : 0);
            parcel$$1 .writeString(user$$1 .getUserName());
            parcel$$1 .writeString(user$$1 .getToken());
            parcel$$1 .writeString(user$$1 .getFirstName());
            com.aldenix.core.model.base.StreamPalette$$Parcelable.write(user$$1 .getGroupPalette(), parcel$$1, flags$$0, identityCollection$$0);
            parcel$$1 .writeString(user$$1 .getPhone());
            parcel$$1 .writeString(user$$1 .getInviterId());
            parcel$$1 .writeString(user$$1 .getSubscriptionId());
            parcel$$1 .writeInt(user$$1 .isContact() ? 1 : 0);
        }
    }

    @Override
    public User getParcel() {
        return user$$0;
    }

    public static User read(Parcel parcel$$2, IdentityCollection identityCollection$$1) {
        int identity$$1 = parcel$$2 .readInt();
        // A key already in the collection returns the earlier instance, so shared references come
        // back as one object rather than as copies.
        if (identityCollection$$1 .containsKey(identity$$1)) {
            // A key still marked reserved has no finished object behind it, so deserialisation
            // stops with ParcelerRuntimeException.
            if (identityCollection$$1 .isReserved(identity$$1)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return ((User) identityCollection$$1 .get(identity$$1));
        } else {
            // The empty User is stored under a fresh reservation before any field is read. This
            // mirrors the writer, which registers the user before its fields, and lets nested
            // reads that refer back to it get this partly filled instance.
            int reservation$$0 = identityCollection$$1 .reserve();
            User user$$3 = new User();
            identityCollection$$1 .put(reservation$$0, user$$3);
            user$$3 .setForumThumb64(parcel$$2 .readString());
            user$$3 .setFeedSubscriptionId(parcel$$2 .readString());
            user$$3 .setHash0(parcel$$2 .readString());
            user$$3 .setFeedName(parcel$$2 .readString());
            user$$3 .setColorIndex(parcel$$2 .readInt());
            user$$3 .setGroupBackground(parcel$$2 .readString());
            // Only exactly 1 reads as true; any other int gives false.
            user$$3 .setOnline(parcel$$2 .readInt() == 1);
            user$$3 .setProfileImage(parcel$$2 .readString());
            user$$3 .setUid(parcel$$2 .readString());
            user$$3 .setFeedImage(parcel$$2 .readString());
            user$$3 .setRemoved(parcel$$2 .readInt() == 1);
            user$$3 .setFeedId(parcel$$2 .readString());
            user$$3 .setLocalInfo(com.aldenix.core.model.User$LocalInfo$$Parcelable.read(parcel$$2, identityCollection$$1));
            user$$3 .setForumImage(parcel$$2 .readString());
            user$$3 .setEmail(parcel$$2 .readString());
            user$$3 .setFeedThumb64(parcel$$2 .readString());
            user$$3 .setProfileThumb64(parcel$$2 .readString());
            user$$3 .setAdmin(parcel$$2 .readInt() == 1);
            user$$3 .setUserName(parcel$$2 .readString());
            user$$3 .setToken(parcel$$2 .readString());
            user$$3 .setFirstName(parcel$$2 .readString());
            user$$3 .setGroupPalette(com.aldenix.core.model.base.StreamPalette$$Parcelable.read(parcel$$2, identityCollection$$1));
            user$$3 .setPhone(parcel$$2 .readString());
            user$$3 .setInviterId(parcel$$2 .readString());
            user$$3 .setSubscriptionId(parcel$$2 .readString());
            user$$3 .setContact((parcel$$2 .readInt() == 1));
            // Registering the user under the key read from the parcel lets later occurrences of
            // that key in the same parcel return this instance.
            identityCollection$$1 .put(identity$$1, user$$3);
            return user$$3;
        }
    }

    @Override
    public int describeContents() {
        // 0 states that the parcel holds no special objects such as file descriptors.
        return  0;
    }

}
