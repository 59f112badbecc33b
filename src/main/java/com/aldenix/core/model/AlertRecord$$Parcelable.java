/*
 * Wraps an AlertRecord so Android can pass it through a Parcel, writing and reading its fields in
 * one fixed order. writeToParcel and CREATOR each start a fresh IdentityCollection and hand off to
 * the static write and read. Those methods also handle the attached channel, message and actor
 * through their own wrappers, using that same map. The map numbers each object the first time it
 * is seen; a later sighting writes only the number, so shared objects come back as one instance.
 */
package com.aldenix.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.aldenix.core.model.base.StreamBase$$Parcelable;

import java.util.Date;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class AlertRecord$$Parcelable implements Parcelable, ParcelWrapper<AlertRecord> {

    private AlertRecord alertRecord$$0;

    public AlertRecord$$Parcelable(AlertRecord alertRecord$$1) {
        alertRecord$$0 = alertRecord$$1;
    }

    @Override
    public void writeToParcel(Parcel parcel$$2, int flags) {
        // A new identity map per top-level write means numbering restarts with each parcel,
        // matching the new map CREATOR builds on the read side.
        write(alertRecord$$0, parcel$$2, flags, new IdentityCollection());
    }

    public static void write(AlertRecord alertRecord$$1, Parcel parcel$$3, int flags$$1, IdentityCollection identityMap$$1) {
        // getKey returns -1 for a record not yet written to this parcel; any other value is its
        // earlier number, and only that number is written.
        int identity$$1 = identityMap$$1.getKey(alertRecord$$1);
        if (identity$$1 != -1) {
            parcel$$3.writeInt(identity$$1);
        } else {
            // put assigns the next number, which is written first so read can register the record
            // under it. Every field after this must be written in exactly the order read consumes
            // them, since the parcel holds no names; moving one on only one side shifts every
            // later value.
            parcel$$3.writeInt(identityMap$$1.put(alertRecord$$1));

            parcel$$3.writeString(alertRecord$$1.getUserChannelType());

            parcel$$3.writeString(alertRecord$$1.getHash0());

            parcel$$3.writeString(alertRecord$$1.getMessageId());

            parcel$$3.writeInt(alertRecord$$1.getSummaryIndex());

            parcel$$3.writeString(alertRecord$$1.getChannelType());

            parcel$$3.writeString(alertRecord$$1.getType());

            parcel$$3.writeString(alertRecord$$1.getUserId());

            // Nested objects share the identity map, so one already written elsewhere in this
            // parcel costs only its number.
            StreamBase$$Parcelable.write(alertRecord$$1.getAttachedChannel(), parcel$$3, flags$$1, identityMap$$1);

            // Dates go through Java serialization, which also carries null; read casts the result
            // back to Date.
            parcel$$3.writeSerializable(alertRecord$$1.getSummaryTimestamp());

            parcel$$3.writeString(alertRecord$$1.getLocalSummaryId());

            Message$$Parcelable.write(alertRecord$$1.getAttachedMessage(), parcel$$3, flags$$1, identityMap$$1);

            parcel$$3.writeString(alertRecord$$1.getActorId());

            User$$Parcelable.write(alertRecord$$1.getAttachedActor(), parcel$$3, flags$$1, identityMap$$1);

            parcel$$3.writeString(alertRecord$$1.getHint());

            parcel$$3.writeString(alertRecord$$1.getCommentId());

            parcel$$3.writeString(alertRecord$$1.getSummaryId());

            parcel$$3.writeInt(alertRecord$$1.getSummaryCount());

            parcel$$3.writeString(alertRecord$$1.getId());

            parcel$$3.writeString(alertRecord$$1.getChannelId());

            parcel$$3.writeSerializable(alertRecord$$1.getTimestamp());
        }
    }

    @Override
    public AlertRecord getParcel() {
        return alertRecord$$0;
    }

    public static AlertRecord read(Parcel parcel$$4, IdentityCollection identityMap$$2) {
        int identity$$2 = parcel$$4.readInt();
        // A known number means this record was met earlier in the parcel; if its slot is still
        // only reserved, it is still being built, so an error is thrown.
        if (identityMap$$2.containsKey(identity$$2)) {
            if (identityMap$$2.isReserved(identity$$2)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (AlertRecord) identityMap$$2.get(identity$$2);
        } else {
            // The slot is reserved and then filled with the empty record before any field is read,
            // so nested reads that refer back here find a registered instance.
            int key$$3 = identityMap$$2.reserve();
            AlertRecord alertRecord$$2 = new AlertRecord();
            identityMap$$2.put(key$$3, alertRecord$$2);

            // Going through the setter derives userChannelTypeEnum along with the string.
            alertRecord$$2.setUserChannelType(parcel$$4.readString());

            alertRecord$$2.setHash0(parcel$$4.readString());

            alertRecord$$2.setMessageId(parcel$$4.readString());

            alertRecord$$2.setSummaryIndex(parcel$$4.readInt());

            alertRecord$$2.setChannelType(parcel$$4.readString());

            alertRecord$$2.setType(parcel$$4.readString());

            alertRecord$$2.setUserId(parcel$$4.readString());

            alertRecord$$2.setAttachedChannel(StreamBase$$Parcelable.read(parcel$$4, identityMap$$2));

            alertRecord$$2.setSummaryTimestamp((Date) parcel$$4.readSerializable());

            alertRecord$$2.setLocalSummaryId(parcel$$4.readString());

            alertRecord$$2.setAttachedMessage(Message$$Parcelable.read(parcel$$4, identityMap$$2));

            alertRecord$$2.setActorId(parcel$$4.readString());

            alertRecord$$2.setAttachedActor(User$$Parcelable.read(parcel$$4, identityMap$$2));

            alertRecord$$2.setHint(parcel$$4.readString());

            alertRecord$$2.setCommentId(parcel$$4.readString());

            alertRecord$$2.setSummaryId(parcel$$4.readString());

            alertRecord$$2.setSummaryCount(parcel$$4.readInt());

            alertRecord$$2.setId(parcel$$4.readString());

            alertRecord$$2.setChannelId(parcel$$4.readString());

            alertRecord$$2.setTimestamp((Date) parcel$$4.readSerializable());
            // Stores the record under the number read from the parcel, so later references in this
            // parcel resolve to it.
            identityMap$$2.put(identity$$2, alertRecord$$2);
            return alertRecord$$2;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AlertRecord$$Parcelable> CREATOR = new Creator<AlertRecord$$Parcelable>() {
        @Override
        public AlertRecord$$Parcelable createFromParcel(Parcel parcel$$5) {
            // A fresh map, so numbers read here line up with the ones writeToParcel assigned.
            return new AlertRecord$$Parcelable(read(parcel$$5, new IdentityCollection()));
        }

        @Override
        public AlertRecord$$Parcelable[] newArray(int size) {
            return new AlertRecord$$Parcelable[size];
        }
    };
}
