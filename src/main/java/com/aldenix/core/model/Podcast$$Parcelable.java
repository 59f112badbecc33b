/*
 * Moves a Podcast through an Android Parcel with the same scheme as the Message wrapper: first an
 * identity key, then the fields in a fixed order that read must consume identically. The attached
 * PodcastCategory and Message go through their own wrappers with the shared IdentityCollection, so
 * a Message already placed in the same parcel is stored only as its key. writeToParcel and CREATOR
 * each open a new identity scope.
 */
package com.aldenix.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Podcast$$Parcelable implements Parcelable, ParcelWrapper<Podcast> {

    private Podcast podcast$$0;

    public static final Creator<Podcast$$Parcelable> CREATOR = new Creator<Podcast$$Parcelable>() {
        @Override
        public Podcast$$Parcelable createFromParcel(Parcel parcel) {
            return new Podcast$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public Podcast$$Parcelable[] newArray(int size) {
            return new Podcast$$Parcelable[size];
        }
    };

    public Podcast$$Parcelable(Podcast podcast) {
        podcast$$0 = podcast;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(podcast$$0, parcel, flags, new IdentityCollection());
    }

    public static void write(Podcast podcast, Parcel parcel, int flags, IdentityCollection identityMap) {
        // getKey gives -1 for a podcast not yet written in this parcel; any other value means only
        // that key is written.
        int mapTo = identityMap.getKey(podcast);
        if (mapTo != -1) {
            parcel.writeInt(mapTo);
            return;
        }
        parcel.writeInt(identityMap.put(podcast));
        // getServerTs falls back to the current clock when the field is unset and so never returns
        // null here; the -1 branch is not reached, and a Podcast read back holds the time of
        // writing as a fixed ts.
        if (podcast.getServerTs() == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(1);
            parcel.writeLong(
                    podcast.getServerTs());
        }
        parcel.writeString(podcast.getCategory2Feed());
        PodcastCategory$$Parcelable.write(podcast.getAttachedCategory(), parcel, flags, identityMap);
        Message$$Parcelable.write(podcast.getAttachedMessage(), parcel, flags, identityMap);
        parcel.writeString(podcast.getFeedId());
        parcel.writeString(podcast.getHash0());
        parcel.writeString(podcast.getId());
        parcel.writeString(podcast.getCategory());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public Podcast getParcel() {
        return podcast$$0;
    }

    public static Podcast read(Parcel parcel, IdentityCollection identityMap) {
        // The first int is the identity key; a known key returns the podcast already built from
        // this parcel.
        int id = parcel.readInt();
        if (identityMap.containsKey(id)) {
            if (identityMap.isReserved(id)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (Podcast) identityMap.get(id);
        }
        int reservationId = identityMap.reserve();
        Podcast podcast = new Podcast();
        // The podcast is stored before its fields are read, so any back-reference met while
        // reading the nested category or message resolves to this instance.
        identityMap.put(reservationId, podcast);
        Long serverTs;
        if (parcel.readInt() < 0) {
            serverTs = null;
        } else {
            serverTs = parcel.readLong();
        }
        podcast.setServerTs(serverTs);
        podcast.setCategory2Feed(parcel.readString());
        podcast.setAttachedCategory(PodcastCategory$$Parcelable.read(parcel, identityMap));
        // The message must be read after the category because write emits them in that order.
        podcast.setAttachedMessage(Message$$Parcelable.read(parcel, identityMap));
        podcast.setFeedId(parcel.readString());
        podcast.setHash0(parcel.readString());
        podcast.setId(parcel.readString());
        podcast.setCategory(parcel.readString());
        identityMap.put(id, podcast);
        return podcast;
    }
}
