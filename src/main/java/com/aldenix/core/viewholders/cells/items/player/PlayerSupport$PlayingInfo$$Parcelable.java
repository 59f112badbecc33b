/*
 * Carries a PlayerSupport.PlayingInfo through an Android Parcel by writing its video URI, video
 * type, position, duration and mute flag in a fixed order and reading them back in that same
 * order. Within one top-level write or read, write and read share an IdentityCollection. The first
 * time an instance is met, its identity is written followed by its fields. Each later reference is
 * written as the identity alone, and read returns the object it already built for that identity.
 */
package com.aldenix.core.viewholders.cells.items.player;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class PlayerSupport$PlayingInfo$$Parcelable implements Parcelable, ParcelWrapper<PlayerSupport.PlayingInfo> {
    private PlayerSupport.PlayingInfo playingInfo$$0;
    public static final Parcelable.Creator<PlayerSupport$PlayingInfo$$Parcelable> CREATOR = new Parcelable.Creator<PlayerSupport$PlayingInfo$$Parcelable>() {
        public PlayerSupport$PlayingInfo$$Parcelable createFromParcel(Parcel parcel) {
            // A fresh IdentityCollection per parcel keeps identities from one parcel from
            // resolving to objects built for another.
            return new PlayerSupport$PlayingInfo$$Parcelable(read(parcel, new IdentityCollection()));
        }

        public PlayerSupport$PlayingInfo$$Parcelable[] newArray(int size) {
            return new PlayerSupport$PlayingInfo$$Parcelable[size];
        }
    };

    public PlayerSupport$PlayingInfo$$Parcelable(PlayerSupport.PlayingInfo playingInfo) {
        this.playingInfo$$0 = playingInfo;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        write(this.playingInfo$$0, parcel, flags, new IdentityCollection());
    }

    public static void write(PlayerSupport.PlayingInfo playingInfo, Parcel parcel, int flags, IdentityCollection identityMap) {
        int key = identityMap.getKey(playingInfo);
        // A key other than -1 means this instance was already written in this pass, so only the
        // key goes out and read resolves it through identityMap.get.
        if (key != -1) {
            parcel.writeInt(key);
        } else {
            parcel.writeInt(identityMap.put(playingInfo));
            parcel.writeString(playingInfo.getVideoUri());
            parcel.writeString(playingInfo.getVideoType());
            // Position is written before duration, matching the read order and the constructor's
            // argument order, although the fields are declared the other way round.
            parcel.writeLong(playingInfo.getPosition());
            parcel.writeLong(playingInfo.getDuration());
            // The flag is encoded as 1 or 0, and read treats only 1 as true.
            parcel.writeInt(playingInfo.isMute() ? 1 : 0);
        }
    }

    public int describeContents() {
        return 0;
    }

    public PlayerSupport.PlayingInfo getParcel() {
        return this.playingInfo$$0;
    }

    public static PlayerSupport.PlayingInfo read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel.readInt();
        if (identityMap.containsKey(identity)) {
            // A reserved identity has a slot but no object yet, so the reference was met while
            // that same object was still being built. Returning here would yield no instance.
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (PlayerSupport.PlayingInfo) identityMap.get(identity);
        } else {
            // The slot is reserved before the fields are read, so a nested reference back to this
            // identity hits the reserved check above. The finished object is then stored under
            // both keys.
            int reservedKey = identityMap.reserve();
            String videoUri = parcel.readString();
            String videoType = parcel.readString();
            long position = parcel.readLong();
            long duration = parcel.readLong();
            boolean mute = parcel.readInt() == 1;
            PlayerSupport.PlayingInfo playingInfo = new PlayerSupport.PlayingInfo(videoUri, videoType, position, duration, mute);
            identityMap.put(reservedKey, playingInfo);
            identityMap.put(identity, playingInfo);
            return playingInfo;
        }
    }
}
