/*
 * Lets an UploadSupportBase.Upload travel through an Android Parcel with Parceler's identity
 * tracking. The first time an instance is written, its key string, uri and temp flag follow its
 * integer key; a repeat writes only the key. read takes the same order, rebuilding through the
 * three-argument constructor and registering the result so later repeats return the same object.
 * Both sides keep the order key, uri, temp, so changing one side breaks the other.
 */
package com.aldenix.core.model.base;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class UploadSupportBase$Upload$$Parcelable implements Parcelable, ParcelWrapper<UploadSupportBase.Upload> {
    private UploadSupportBase.Upload upload;
    public static final Creator<UploadSupportBase$Upload$$Parcelable> CREATOR = new Creator<UploadSupportBase$Upload$$Parcelable>() {
        public UploadSupportBase$Upload$$Parcelable createFromParcel(Parcel parcel) {
            // Each rebuild starts with an empty IdentityCollection, matching the fresh one
            // writeToParcel uses.
            return new UploadSupportBase$Upload$$Parcelable(read(parcel, new IdentityCollection()));
        }

        public UploadSupportBase$Upload$$Parcelable[] newArray(int size) {
            return new UploadSupportBase$Upload$$Parcelable[size];
        }
    };

    public UploadSupportBase$Upload$$Parcelable(UploadSupportBase.Upload upload) {
        this.upload = upload;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        write(this.upload, parcel, flags, new IdentityCollection());
    }

    public static void write(UploadSupportBase.Upload upload, Parcel parcel, int flags, IdentityCollection identityCollection) {
        // getKey gives -1 for an upload not yet written in this pass.
        int uploadKey = identityCollection.getKey(upload);
        if (uploadKey != -1) {
            parcel.writeInt(uploadKey);
        } else {
            // Fields follow only on first sight; their order here must match the reads in read.
            parcel.writeInt(identityCollection.put(upload));
            parcel.writeString(upload.key);
            parcel.writeParcelable(upload.uri, flags);
            // Parcel has no boolean write here, so true goes out as 1 and false as 0; read treats
            // only 1 as true.
            parcel.writeInt(upload.temp ? 1 : 0);
        }

    }

    public int describeContents() {
        return 0;
    }

    public UploadSupportBase.Upload getParcel() {
        return this.upload;
    }

    public static UploadSupportBase.Upload read(Parcel parcel, IdentityCollection identityCollection) {
        int existingInstanceKey = parcel.readInt();
        if (identityCollection.containsKey(existingInstanceKey)) {
            // A reserved key points to an upload still being built further up this read, so
            // reading stops.
            if (identityCollection.isReserved(existingInstanceKey)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else {
                return (UploadSupportBase.Upload) identityCollection.get(existingInstanceKey);
            }
        } else {
            // The slot is reserved before the fields are read so any nested read that points back
            // here trips the reserved check.
            int uploadKey = identityCollection.reserve();
            String key = parcel.readString();
            // The Uri is read with this class's class loader, since readParcelable needs one to
            // find the Uri's CREATOR.
            Uri uri = (Uri) parcel.readParcelable(UploadSupportBase$Upload$$Parcelable.class.getClassLoader());
            boolean temp = parcel.readInt() == 1;
            // key is final, so the upload is built through the constructor instead of setting
            // fields after creation.
            UploadSupportBase.Upload upload = new UploadSupportBase.Upload(key, uri, temp);
            identityCollection.put(uploadKey, upload);
            identityCollection.put(existingInstanceKey, upload);
            return upload;
        }
    }
}
