/*
 * Turns a StreamBase into an Android Parcel and rebuilds it from one, wrapping the instance so it
 * can go wherever a Parcelable is required. write and read walk one fixed field order. The parcel
 * carries no field names, so any change to one side must be mirrored in the other at the same
 * position. An IdentityCollection is shared through one top-level write or read, including the
 * nested Message, Subscription and StreamPalette writers and readers. It gives each object an
 * integer id, so an object reached twice is written in full once and afterwards only by id.
 */
package com.aldenix.core.model.base;

import android.os.Parcel;
import android.os.Parcelable;

import com.aldenix.core.model.Message$$Parcelable;
import com.aldenix.core.model.Subscription;
import com.aldenix.core.model.Subscription$$Parcelable;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.parceler.IdentityCollection;
import org.parceler.MapsUtil;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class StreamBase$$Parcelable
    implements Parcelable, ParcelWrapper<StreamBase>
{

    /**
     * The wrapped instance; getParcel hands back this same reference.
     */
    private StreamBase streamBase$$0;
    /**
     * Android's Parcel machinery looks up this static CREATOR field by name when it rebuilds
     * wrappers from a parcel.
     */
    public static final Parcelable.Creator<StreamBase$$Parcelable> CREATOR = new Parcelable.Creator<StreamBase$$Parcelable>() {


        @Override
        public StreamBase$$Parcelable createFromParcel(Parcel parcel) {
            // Each top-level read gets a fresh IdentityCollection, so ids from one parcel never
            // resolve against objects from another.
            return new StreamBase$$Parcelable(StreamBase$$Parcelable.read(parcel, new IdentityCollection()));
        }

        @Override
        public StreamBase$$Parcelable[] newArray(int size) {
            // The array comes back filled with nulls, which is what the Creator contract expects.
            return new StreamBase$$Parcelable[size] ;
        }

    }
    ;

    public StreamBase$$Parcelable(StreamBase streamBase$$2) {
        streamBase$$0 = streamBase$$2;
    }

    @Override
    public void writeToParcel(Parcel parcel$$2, int flags) {
        // A fresh collection per top-level write matches the fresh one CREATOR uses when reading.
        write(streamBase$$0, parcel$$2, flags, new IdentityCollection() );
    }

    /**
     * Writes the identity id first and then, only the first time the object is seen in this
     * collection, all of its fields. Nested writers receive the same collection, so objects they
     * share are emitted once.
     */
    public static void write(StreamBase streamBase$$1, Parcel parcel$$3, int flags, IdentityCollection identityMap$$0) {
        int identity$$0 = identityMap$$0 .getKey(streamBase$$1) ;
        // getKey gives -1 for an object not yet seen. An object already written gets only its id
        // here, and read resolves that id from its own map.
        if (identity$$0 != (-1)) {
            parcel$$3 .writeInt(identity$$0) ;
        }
         else {
            // The id is assigned before any field is written. A nested Message or Subscription
            // that refers back to this stream then writes just the id instead of recursing without
            // end.
            int i$$0 = identityMap$$0 .put(streamBase$$1) ;
            parcel$$3 .writeInt(i$$0) ;
            parcel$$3 .writeString(streamBase$$1 .getGroupType()) ;
            parcel$$3 .writeString(streamBase$$1 .getHash0()) ;
            parcel$$3 .writeInt(streamBase$$1 .getSaveForwardProtect()) ;
            parcel$$3 .writeString(streamBase$$1 .getInviteLink()) ;
            parcel$$3 .writeString(streamBase$$1 .getBackgroundImage()) ;
            // A null map is written as count -1, so read can restore null apart from an empty map
            // with count 0. For example, {a=b} is written as 1, "a", "b".
            if (streamBase$$1 .getFlags() == (null)) {
                parcel$$3 .writeInt((-1)) ;
            }
             else {
                parcel$$3 .writeInt(streamBase$$1 .getFlags().size()) ;
                for (Map.Entry<String, String> entry$$0 : streamBase$$1 .getFlags().entrySet()) {
                    parcel$$3 .writeString(entry$$0 .getKey()) ;
                    parcel$$3 .writeString(entry$$0 .getValue()) ;
                }
            }
            // Booleans are written as int 1 or 0. read treats exactly 1 as true.
            parcel$$3 .writeInt(((streamBase$$1 .getIsOnline())?1 :0)) ;
            Message$$Parcelable .write(streamBase$$1 .getLastMessageObject(), parcel$$3, flags, identityMap$$0) ;
            Subscription$$Parcelable .write(streamBase$$1 .getSubscription(), parcel$$3, flags, identityMap$$0) ;
            parcel$$3 .writeInt(((streamBase$$1 .isRemote())?1 :0)) ;
            parcel$$3 .writeLong(streamBase$$1 .getPosts()) ;
            parcel$$3 .writeString(streamBase$$1 .getPlatform()) ;
            parcel$$3 .writeInt(streamBase$$1 .getOnlyAdminProtect()) ;
            parcel$$3 .writeString(streamBase$$1 .getCreatedAt()) ;
            parcel$$3 .writeInt(streamBase$$1 .getMyNotification()) ;
            parcel$$3 .writeInt(((streamBase$$1 .isNotificationDontGroup())?1 :0)) ;
            parcel$$3 .writeString(streamBase$$1 .getAdminId()) ;
            // The Date goes through Java serialization and read casts it back; null round-trips as
            // null.
            parcel$$3 .writeSerializable(streamBase$$1 .getJoinedAtDate()) ;
            StreamPalette$$Parcelable .write(streamBase$$1 .getPalette(), parcel$$3, flags, identityMap$$0) ;
            parcel$$3 .writeString(streamBase$$1 .getId()) ;
            parcel$$3 .writeString(streamBase$$1 .getDisclaimer()) ;
            parcel$$3 .writeString(streamBase$$1 .getLastText()) ;
            parcel$$3 .writeString(streamBase$$1 .getLastTextCipher()) ;
            parcel$$3 .writeString(streamBase$$1 .getHeaderBackgroundImage()) ;
            parcel$$3 .writeString(streamBase$$1 .getFlavour()) ;
            parcel$$3 .writeString(streamBase$$1 .getUserGroupType()) ;
            parcel$$3 .writeString(streamBase$$1 .getInviteId()) ;
            parcel$$3 .writeInt(streamBase$$1 .getNumberUnread()) ;
            parcel$$3 .writeString(streamBase$$1 .getLastMessage()) ;
            parcel$$3 .writeString(streamBase$$1 .getGroupImage()) ;
            // Uses the same -1 marker for a null list; each element is delegated to the
            // Subscription writer with the shared collection.
            if (streamBase$$1 .getUsers() == (null)) {
                parcel$$3 .writeInt((-1)) ;
            }
             else {
                parcel$$3 .writeInt(streamBase$$1 .getUsers().size()) ;
                for (Subscription subscription$$4 : streamBase$$1 .getUsers()) {
                    Subscription$$Parcelable .write(subscription$$4, parcel$$3, flags, identityMap$$0) ;
                }
            }
            // A null Long is written as marker -1 alone, otherwise as marker 1 followed by the
            // value. For example, 42 becomes 1, 42.
            if (streamBase$$1 .getLastPodcast() == (null)) {
                parcel$$3 .writeInt((-1)) ;
            }
             else {
                parcel$$3 .writeInt(1) ;
                parcel$$3 .writeLong(streamBase$$1 .getLastPodcast()) ;
            }
            parcel$$3 .writeString(streamBase$$1 .getAliasLink()) ;
            parcel$$3 .writeString(streamBase$$1 .getAdminName()) ;
            parcel$$3 .writeInt(streamBase$$1 .getFollowers()) ;
            parcel$$3 .writeInt(((streamBase$$1 .isRemoved())?1 :0)) ;
            parcel$$3 .writeString(streamBase$$1 .getName()) ;
            parcel$$3 .writeString(streamBase$$1 .getThumb64()) ;
        }
    }

    @Override
    public int describeContents() {
        // 0 tells Android the parcel holds no file descriptors.
        return  0;
    }

    @Override
    public StreamBase getParcel() {
        return streamBase$$0;
    }

    /**
     * Mirrors write. It reads the identity id and returns the already-built object if that id is
     * known. Otherwise it builds a new StreamBase, calling the setters in exactly the order write
     * emitted the fields.
     */
    public static StreamBase read(Parcel parcel$$4, IdentityCollection identityMap$$1) {
        int identity$$1 = parcel$$4 .readInt() ;
        if (identityMap$$1 .containsKey(identity$$1)) {
            // A slot that is reserved but not yet filled cannot be handed out. Here the new
            // instance is stored right after reserve, so back-references to this stream resolve to
            // the partly filled object instead.
            if (identityMap$$1 .isReserved(identity$$1)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.") ;
            }
            return ((StreamBase) identityMap$$1 .get(identity$$1)) ;
        }
        // Registering the empty instance before reading any field lets nested reads that point
        // back to this stream get this same object.
        int i$$1 = identityMap$$1 .reserve() ;
        StreamBase streamBase$$4 = new StreamBase();
        identityMap$$1 .put(i$$1, streamBase$$4) ;
        streamBase$$4 .setGroupType(parcel$$4 .readString()) ;
        streamBase$$4 .setHash0(parcel$$4 .readString()) ;
        streamBase$$4 .setSaveForwardProtect(parcel$$4 .readInt()) ;
        streamBase$$4 .setInviteLink(parcel$$4 .readString()) ;
        streamBase$$4 .setBackgroundImage(parcel$$4 .readString()) ;
        // A negative count restores a null map. Otherwise the map is sized from the count and
        // filled with that many key/value string pairs.
        int int$$6 = parcel$$4 .readInt() ;
        HashMap<String, String> map$$2 ;
        if (int$$6 < 0) {
            map$$2 = null;
        }
         else {
            map$$2 = new HashMap< String, String>(MapsUtil.initialHashMapCapacity(int$$6));
            for (int int$$7 = 0; (int$$7 < int$$6); int$$7++) {
                String key$$18 = parcel$$4 .readString() ;
                String value$$18 = parcel$$4 .readString() ;
                map$$2 .put(key$$18, value$$18) ;
            }
        }
        streamBase$$4 .setFlags(map$$2);
        // Any int other than 1 reads as false.
        streamBase$$4 .setIsOnline((((parcel$$4 .readInt()) == (1))?true :false)) ;
        streamBase$$4 .setLastMessageObject(Message$$Parcelable .read(parcel$$4, identityMap$$1)) ;
        streamBase$$4 .setSubscription(Subscription$$Parcelable .read(parcel$$4, identityMap$$1)) ;
        streamBase$$4 .setRemote((((parcel$$4 .readInt()) == (1))?true :false)) ;
        streamBase$$4 .setPosts(parcel$$4 .readLong()) ;
        streamBase$$4 .setPlatform(parcel$$4 .readString()) ;
        streamBase$$4 .setOnlyAdminProtect(parcel$$4 .readInt()) ;
        streamBase$$4 .setCreatedAt(parcel$$4 .readString()) ;
        streamBase$$4 .setMyNotification(parcel$$4 .readInt()) ;
        streamBase$$4 .setNotificationDontGroup((((parcel$$4 .readInt()) == (1))?true :false)) ;
        streamBase$$4 .setAdminId(parcel$$4 .readString()) ;
        streamBase$$4 .setJoinedAtDate(((Date) parcel$$4 .readSerializable()));
        streamBase$$4 .setPalette(StreamPalette$$Parcelable .read(parcel$$4, identityMap$$1)) ;
        streamBase$$4 .setId(parcel$$4 .readString()) ;
        streamBase$$4 .setDisclaimer(parcel$$4 .readString()) ;
        streamBase$$4 .setLastText(parcel$$4 .readString()) ;
        streamBase$$4 .setLastTextCipher(parcel$$4 .readString()) ;
        streamBase$$4 .setHeaderBackgroundImage(parcel$$4 .readString()) ;
        streamBase$$4 .setFlavour(parcel$$4 .readString()) ;
        streamBase$$4 .setUserGroupType(parcel$$4 .readString()) ;
        streamBase$$4 .setInviteId(parcel$$4 .readString()) ;
        streamBase$$4 .setNumberUnread(parcel$$4 .readInt()) ;
        streamBase$$4 .setLastMessage(parcel$$4 .readString()) ;
        streamBase$$4 .setGroupImage(parcel$$4 .readString()) ;
        // Restores the users list with the same negative-means-null rule, reading each element
        // through the shared identity map.
        int int$$7 = parcel$$4 .readInt() ;
        ArrayList<Subscription> list$$6 ;
        if (int$$7 < 0) {
            list$$6 = null;
        }
         else {
            list$$6 = new ArrayList< Subscription>(int$$7);
            for (int int$$8 = 0; (int$$8 < int$$7); int$$8++) {
                Subscription subscription$$5 = Subscription$$Parcelable .read(parcel$$4, identityMap$$1) ;
                list$$6 .add(subscription$$5) ;
            }
        }
        streamBase$$4 .setUsers(list$$6);
        // The marker is read before the long, and the long is read only when the marker is not
        // negative. A marker of -1 yields null and consumes nothing more.
        streamBase$$4 .setLastPodcast(((parcel$$4 .readInt()) < 0 ?null:parcel$$4 .readLong()));
        streamBase$$4 .setAliasLink(parcel$$4 .readString()) ;
        streamBase$$4 .setAdminName(parcel$$4 .readString()) ;
        streamBase$$4 .setFollowers(parcel$$4 .readInt()) ;
        streamBase$$4 .setRemoved((((parcel$$4 .readInt()) == (1))?true :false)) ;
        streamBase$$4 .setName(parcel$$4 .readString()) ;
        streamBase$$4 .setThumb64(parcel$$4 .readString()) ;
        // Stores the finished object under the id the writer assigned, so later references in this
        // parcel carrying that id return this instance.
        identityMap$$1 .put(identity$$1, streamBase$$4) ;
        return streamBase$$4;
    }

}
