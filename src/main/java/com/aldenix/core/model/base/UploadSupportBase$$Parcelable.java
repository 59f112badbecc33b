/*
 * Lets an UploadSupportBase travel through an Android Parcel using Parceler's identity tracking.
 * write emits one integer key per instance: the key already held in the shared IdentityCollection
 * for a repeat, otherwise a new one, and no fields follow it, so the uploads map is not carried.
 * read mirrors this: a known key returns the earlier instance, while an unknown key builds an
 * empty UploadSupportBase registered under both a reserved key and the key read. writeToParcel and
 * the CREATOR each start a fresh IdentityCollection, so keys are only meaningful within one parcel
 * pass.
 */
package com.aldenix.core.model.base;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class UploadSupportBase$$Parcelable implements Parcelable, ParcelWrapper<UploadSupportBase> {
    private UploadSupportBase uploadSupportBase;
    /**
     * Android looks up this static CREATOR to rebuild the wrapper, and each rebuild starts with an
     * empty IdentityCollection to match the empty one writeToParcel starts with.
     */
    public static final Creator<UploadSupportBase$$Parcelable> CREATOR = new Creator<UploadSupportBase$$Parcelable>() {
        public UploadSupportBase$$Parcelable createFromParcel(Parcel parcel) {
            return new UploadSupportBase$$Parcelable(read(parcel, new IdentityCollection()));
        }

        public UploadSupportBase$$Parcelable[] newArray(int size) {
            return new UploadSupportBase$$Parcelable[size];
        }
    };

    public UploadSupportBase$$Parcelable(UploadSupportBase uploadSupportBase) {
        this.uploadSupportBase = uploadSupportBase;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        write(this.uploadSupportBase, parcel, flags, new IdentityCollection());
    }

    public static void write(UploadSupportBase uploadSupportBase, Parcel parcel, int flags, IdentityCollection identityCollection) {
        // getKey gives -1 for an object not yet in the collection, so only a repeat writes its
        // existing key, which the reader resolves to the same instance.
        int uploadSupportBaseKey = identityCollection.getKey(uploadSupportBase);
        if (uploadSupportBaseKey != -1) {
            parcel.writeInt(uploadSupportBaseKey);
        } else {
            // put registers the instance and returns its new key, which the reader sees as unknown
            // and so builds a new object for.
            parcel.writeInt(identityCollection.put(uploadSupportBase));
        }

    }

    public int describeContents() {
        return 0;
    }

    public UploadSupportBase getParcel() {
        return this.uploadSupportBase;
    }

    public static UploadSupportBase read(Parcel parcel, IdentityCollection identityCollection) {
        int existingInstanceKey = parcel.readInt();
        if (identityCollection.containsKey(existingInstanceKey)) {
            // A reserved key belongs to an instance still being built further up this read, so
            // there is no finished object to return and reading stops.
            if (identityCollection.isReserved(existingInstanceKey)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else {
                return (UploadSupportBase) identityCollection.get(existingInstanceKey);
            }
        } else {
            // Reserving before construction marks the slot as in progress, which is what the
            // reserved check above detects.
            int uploadSupportBaseKey = identityCollection.reserve();
            UploadSupportBase uploadSupportBase = new UploadSupportBase();
            identityCollection.put(uploadSupportBaseKey, uploadSupportBase);
            // Registering under the key read lets a later repeat of that same key return this
            // object rather than a second copy.
            identityCollection.put(existingInstanceKey, uploadSupportBase);
            return uploadSupportBase;
        }
    }
}
