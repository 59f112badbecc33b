/*
 * Moves a PodcastCategory through an Android Parcel. The first time an instance is met in the
 * IdentityCollection, write sends an identity number, the public fields, and hash0 through its
 * accessor. read builds a new PodcastCategory and fills it in the same order. An instance met
 * again within one write is sent as its number alone, and read returns the object already built
 * under that number. Each writeToParcel and createFromParcel call uses a fresh IdentityCollection.
 */
package com.aldenix.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class PodcastCategory$$Parcelable implements Parcelable, ParcelWrapper<PodcastCategory> {

    private PodcastCategory podcastCategory$$0;

    public static final Creator<PodcastCategory$$Parcelable> CREATOR = new Creator<PodcastCategory$$Parcelable>() {
        @Override
        public PodcastCategory$$Parcelable createFromParcel(Parcel parcel) {
            return new PodcastCategory$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public PodcastCategory$$Parcelable[] newArray(int size) {
            return new PodcastCategory$$Parcelable[size];
        }
    };

    public PodcastCategory$$Parcelable(PodcastCategory podcastCategory) {
        podcastCategory$$0 = podcastCategory;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(podcastCategory$$0, parcel, flags, new IdentityCollection());
    }

    public static void write(PodcastCategory podcastCategory, Parcel parcel, int flags, IdentityCollection identityMap) {
        int mapTo = identityMap.getKey(podcastCategory);
        if (mapTo != -1) {
            parcel.writeInt(mapTo);
            return;
        }
        // Order in the parcel: uid, name, thumb, thumb64, feedId and category as strings, count as
        // an int, then description and hash0. read depends on exactly this sequence, so both
        // methods must change together.
        parcel.writeInt(identityMap.put(podcastCategory));
        parcel.writeString(podcastCategory.uid);
        parcel.writeString(podcastCategory.name);
        parcel.writeString(podcastCategory.thumb);
        parcel.writeString(podcastCategory.thumb64);
        parcel.writeString(podcastCategory.feedId);
        parcel.writeString(podcastCategory.category);
        parcel.writeInt(podcastCategory.count);
        parcel.writeString(podcastCategory.description);
        // hash0 is private, so it goes through getHash0, while the other values are read straight
        // from the public fields.
        parcel.writeString(podcastCategory.getHash0());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public PodcastCategory getParcel() {
        return podcastCategory$$0;
    }

    public static PodcastCategory read(Parcel parcel, IdentityCollection identityMap) {
        int id = parcel.readInt();
        if (identityMap.containsKey(id)) {
            if (identityMap.isReserved(id)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (PodcastCategory) identityMap.get(id);
        }
        // The empty object is placed under a reserved slot before its fields are read. The
        // containsKey and isReserved check above throws ParcelerRuntimeException if the number
        // read still refers to such an unfinished slot.
        int reservationId = identityMap.reserve();
        PodcastCategory podcastCategory = new PodcastCategory();
        identityMap.put(reservationId, podcastCategory);
        podcastCategory.uid = parcel.readString();
        podcastCategory.name = parcel.readString();
        podcastCategory.thumb = parcel.readString();
        podcastCategory.thumb64 = parcel.readString();
        podcastCategory.feedId = parcel.readString();
        podcastCategory.category = parcel.readString();
        podcastCategory.count = parcel.readInt();
        podcastCategory.description = parcel.readString();
        podcastCategory.setHash0(parcel.readString());
        identityMap.put(id, podcastCategory);
        return podcastCategory;
    }
}
