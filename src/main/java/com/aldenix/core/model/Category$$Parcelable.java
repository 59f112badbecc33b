/*
 * Carries a Category through an Android Parcel field by field. write sends an identity number and,
 * the first time an instance is met in the IdentityCollection, its ten values. read follows the
 * same order and fills a new Category through its setters. A Category met again in the same call
 * is written as its number alone and read back as the same object.
 */
package com.aldenix.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Category$$Parcelable implements Parcelable, ParcelWrapper<Category> {

    private Category category$$0;

    public static final Creator<Category$$Parcelable> CREATOR = new Creator<Category$$Parcelable>() {
        @Override
        public Category$$Parcelable createFromParcel(Parcel parcel) {
            return new Category$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public Category$$Parcelable[] newArray(int size) {
            return new Category$$Parcelable[size];
        }
    };

    public Category$$Parcelable(Category category) {
        category$$0 = category;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(category$$0, parcel, flags, new IdentityCollection());
    }

    public static void write(Category category, Parcel parcel, int flags, IdentityCollection identityMap) {
        int mapTo = identityMap.getKey(category);
        if (mapTo != -1) {
            parcel.writeInt(mapTo);
            return;
        }
        // read takes the values in exactly this order: six strings with hash0 last among them,
        // three ints, then description. A field added here must be added at the same place in
        // read.
        parcel.writeInt(identityMap.put(category));
        parcel.writeString(category.getUid());
        parcel.writeString(category.getName());
        parcel.writeString(category.getIcon());
        parcel.writeString(category.getThumb64());
        parcel.writeString(category.getFeedId());
        parcel.writeString(category.getHash0());
        parcel.writeInt(category.getCount());
        parcel.writeInt(category.getCountPrivate());
        parcel.writeInt(category.getMembers());
        parcel.writeString(category.getDescription());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public Category getParcel() {
        return category$$0;
    }

    public static Category read(Parcel parcel, IdentityCollection identityMap) {
        int id = parcel.readInt();
        if (identityMap.containsKey(id)) {
            if (identityMap.isReserved(id)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (Category) identityMap.get(id);
        }
        // The bare Category is registered under a reserved slot before its fields are read, and
        // under the parcel's number once they are, so a later reference to that number returns
        // this instance. iconOpt is not carried, so getIconOpt falls back to icon until prepare
        // runs again.
        int reservationId = identityMap.reserve();
        Category category = new Category();
        identityMap.put(reservationId, category);
        category.setUid(parcel.readString());
        category.setName(parcel.readString());
        category.setIcon(parcel.readString());
        category.setThumb64(parcel.readString());
        category.setFeedId(parcel.readString());
        category.setHash0(parcel.readString());
        category.setCount(parcel.readInt());
        category.setCountPrivate(parcel.readInt());
        category.setMembers(parcel.readInt());
        category.setDescription(parcel.readString());
        identityMap.put(id, category);
        return category;
    }
}
