/*
 * Carries a User.LocalInfo across an Android Parcel as eight booleans, two ints and a Date, with
 * read consuming them in exactly the order write produces them. The identity key scheme is the
 * same as in the User wrapper. The key goes first, a repeated instance is written as its key
 * alone, and read returns the registered instance for a known key.
 */
package com.aldenix.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class User$LocalInfo$$Parcelable implements Parcelable, ParcelWrapper<User.LocalInfo> {
    @SuppressWarnings("UnusedDeclaration")
    public static final Creator<User$LocalInfo$$Parcelable> CREATOR = new Creator<User$LocalInfo$$Parcelable>() {
        public User$LocalInfo$$Parcelable createFromParcel(Parcel parcel$$2) {
            return new User$LocalInfo$$Parcelable(User$LocalInfo$$Parcelable.read(parcel$$2, new IdentityCollection()));
        }

        public User$LocalInfo$$Parcelable[] newArray(int size) {
            return new User$LocalInfo$$Parcelable[size];
        }
    };
    private User.LocalInfo localInfo$$0;

    public User$LocalInfo$$Parcelable(User.LocalInfo localInfo$$2) {
        this.localInfo$$0 = localInfo$$2;
    }

    public void writeToParcel(Parcel parcel$$0, int flags) {
        write(this.localInfo$$0, parcel$$0, flags, new IdentityCollection());
    }

    public static void write(User.LocalInfo localInfo$$1, Parcel parcel$$1, int flags$$0, IdentityCollection identityCollection$$0) {
        int identity$$0 = identityCollection$$0.getKey(localInfo$$1);
        // This instance was already written in this parcel, so only its key is emitted and the
        // fields are skipped.
        if (identity$$0 != -1) {
            parcel$$1.writeInt(identity$$0);
            return;
        }
        parcel$$1.writeInt(identityCollection$$0.put(localInfo$$1));
        parcel$$1.writeInt(localInfo$$1.isVideoAutoplayEnabled() ? 1 : 0);
        parcel$$1.writeInt(localInfo$$1.isNotifiedAboutDialogWp() ? 1 : 0);
        parcel$$1.writeInt(localInfo$$1.isFeedOnboardingSkipped() ? 1 : 0);
        parcel$$1.writeInt(localInfo$$1.isNotifiedAboutForum() ? 1 : 0);
        parcel$$1.writeInt(localInfo$$1.getDashboardMode());
        parcel$$1.writeInt(localInfo$$1.isNotifiedAboutLeave() ? 1 : 0);
        parcel$$1.writeInt(localInfo$$1.getShouldShowHelpPopup());
        parcel$$1.writeInt(localInfo$$1.isForumOnboardingSkipped() ? 1 : 0);
        parcel$$1.writeInt(localInfo$$1.isNotifiedAboutFeed() ? 1 : 0);
        parcel$$1.writeInt(localInfo$$1.isSoundEnabled() ? 1 : 0);
        // The Date goes through Java serialization, and a null date comes back as null from
        // readSerializable.
        parcel$$1.writeSerializable(localInfo$$1.getAlertLastDate());
    }

    public User.LocalInfo getParcel() {
        return this.localInfo$$0;
    }

    public static User.LocalInfo read(Parcel parcel$$2, IdentityCollection identityCollection$$1) {
        // The two locals start with opposite defaults but end up applying the same rule: a flag is
        // true only when the int read is exactly 1.
        boolean soundEnabled = true;
        boolean value = false;
        int identity$$1 = parcel$$2.readInt();
        if (identityCollection$$1.containsKey(identity$$1)) {
            if (!identityCollection$$1.isReserved(identity$$1)) {
                return (User.LocalInfo) identityCollection$$1.get(identity$$1);
            }
            throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
        }
        // The instance is stored under a reservation before its fields are read. This mirrors the
        // writer, which registers the key before writing the fields.
        int reservation$$0 = identityCollection$$1.reserve();
        User.LocalInfo local$$0 = new User.LocalInfo();
        identityCollection$$1.put(reservation$$0, local$$0);
        if (parcel$$2.readInt() == 1) {
            value = true;
        }
        local$$0.setVideoAutoplayEnabled(value);
        value = parcel$$2.readInt() == 1;
        local$$0.setNotifiedAboutDialogWp(value);
        value = parcel$$2.readInt() == 1;
        local$$0.setFeedOnboardingSkipped(value);
        value = parcel$$2.readInt() == 1;
        local$$0.setNotifiedAboutForum(value);
        local$$0.setDashboardMode(parcel$$2.readInt());
        value = parcel$$2.readInt() == 1;
        local$$0.setNotifiedAboutLeave(value);
        // setShouldShowHelpPopup ORs its argument into the current value. It restores the written
        // value here only because a new LocalInfo starts at 0, e.g. 0 | 5 = 5.
        local$$0.setShouldShowHelpPopup(parcel$$2.readInt());
        value = parcel$$2.readInt() == 1;
        local$$0.setForumOnboardingSkipped(value);
        value = parcel$$2.readInt() == 1;
        local$$0.setNotifiedAboutFeed(value);
        if (parcel$$2.readInt() != 1) {
            soundEnabled = false;
        }
        local$$0.setSoundEnabled(soundEnabled);
        local$$0.setAlertLastDate((Date) parcel$$2.readSerializable());
        // Registering under the parcel's key lets later references in the same parcel resolve to
        // this instance.
        identityCollection$$1.put(identity$$1, local$$0);
        return local$$0;
    }

    public int describeContents() {
        return 0;
    }
}
