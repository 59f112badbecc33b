/*
 * Lets a Subscription pass through an Android Parcel as a Parcelable wrapper for the Parceler
 * library. write puts an identity number and then the carried properties in a fixed order, and
 * read consumes them in exactly that order, so both lists must change together, position by
 * position. A fresh IdentityCollection per top-level call maps objects to numbers, so an instance
 * already seen travels as its number alone.
 */
package com.aldenix.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Subscription$$Parcelable implements Parcelable, ParcelWrapper<Subscription> {

  @SuppressWarnings("unused")
  public static final Parcelable.Creator<Subscription$$Parcelable> CREATOR = new Parcelable.Creator<Subscription$$Parcelable>() {
    @Override
    public Subscription$$Parcelable createFromParcel(Parcel parcel) {
      return new Subscription$$Parcelable(read(parcel, new IdentityCollection()));
    }

    @Override
    public Subscription$$Parcelable[] newArray(int size) {
      return new Subscription$$Parcelable[size];
    }
  };
  private Subscription subscription$$0;

  public Subscription$$Parcelable(Subscription subscription$$2) {
    subscription$$0 = subscription$$2;
  }

  @Override
  public void writeToParcel(Parcel parcel$$0, int flags) {
    write(subscription$$0, parcel$$0, flags, new IdentityCollection());
  }

  public static void write(Subscription subscription$$1, Parcel parcel$$1, int flags, IdentityCollection identityMap$$0) {
    
    // getKey gives -1 for an instance not yet written; a known instance is written as its number
    // only, and the reader hands back the object it built earlier for that number.
    int identity$$0 = identityMap$$0.getKey(subscription$$1);
    if (identity$$0 != -1) {
      parcel$$1.writeInt(identity$$0);
    } else {
      parcel$$1.writeInt(identityMap$$0.put(subscription$$1));
      parcel$$1.writeString(subscription$$1.getHash0());
      parcel$$1.writeString(subscription$$1.getThumb());
      parcel$$1.writeString(subscription$$1.getUserGroupType());
      parcel$$1.writeInt(subscription$$1.getNumberUnread());
      parcel$$1.writeString(subscription$$1.getJoinedAt());
      parcel$$1.writeString(subscription$$1.getGroupId());
      parcel$$1.writeInt(subscription$$1.getIsOnline() ? 1 : 0);
      parcel$$1.writeInt(subscription$$1.isMute() ? 1 : 0);
      parcel$$1.writeString(subscription$$1.getChannelType());
      parcel$$1.writeString(subscription$$1.getSource());
      parcel$$1.writeString(subscription$$1.getUserId());
      // getServerTs falls back to the joinedAt date, so the written value can come from joinedAt
      // when serverTs itself is null. A null result writes only the marker -1; otherwise marker 1
      // then the long, for example 1 followed by 5000.
      if (subscription$$1.getServerTs() == null) {
        parcel$$1.writeInt(-1);
      } else {
        parcel$$1.writeInt(1);
        parcel$$1.writeLong(subscription$$1.getServerTs());
      }
      parcel$$1.writeString(subscription$$1.getInviterId());
      parcel$$1.writeString(subscription$$1.getFeedId());
      parcel$$1.writeInt(subscription$$1.isReport() ? 1 : 0);
      parcel$$1.writeString(subscription$$1.getName());
      parcel$$1.writeString(subscription$$1.getThumb64());
      parcel$$1.writeString(subscription$$1.getId());
    }
  }

  @Override
  public Subscription getParcel() {
    return subscription$$0;
  }

  public static Subscription read(Parcel parcel$$3, IdentityCollection identityMap$$1) {
    int identity$$1 = parcel$$3.readInt();
    // A number already in the map means this object was built earlier in the same read and is
    // returned as is; if that number is only reserved, the reader throws ParcelerRuntimeException
    // instead.
    if (identityMap$$1.containsKey(identity$$1)) {
      if (identityMap$$1.isReserved(identity$$1)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (Subscription) identityMap$$1.get(identity$$1);
    } else {
      // The new object is registered under a reserved key before its properties are read, and
      // under the stream's own identity number once they are, so later references to that number
      // return this instance.
      int key$$0 = identityMap$$1.reserve();
      Subscription subscription$$0 = new Subscription();
      identityMap$$1.put(key$$0, subscription$$0);
      subscription$$0.setHash0(parcel$$3.readString());
      subscription$$0.setThumb(parcel$$3.readString());
      subscription$$0.setUserGroupType(parcel$$3.readString());
      subscription$$0.setNumberUnread(parcel$$3.readInt());
      subscription$$0.setJoinedAt(parcel$$3.readString());
      subscription$$0.setGroupId(parcel$$3.readString());
      subscription$$0.setIsOnline(parcel$$3.readInt() == 1);
      subscription$$0.setMute(parcel$$3.readInt() == 1);
      subscription$$0.setChannelType(parcel$$3.readString());
      subscription$$0.setSource(parcel$$3.readString());
      subscription$$0.setUserId(parcel$$3.readString());
      // A negative marker means null and no long is read; marker 1 reads the long, giving serverTs
      // 5000 for the example above. A value written from the joinedAt fallback is stored here as
      // serverTs.
      subscription$$0.setServerTs(parcel$$3.readInt() < 0 ? null : Long.valueOf(parcel$$3.readLong()));
      subscription$$0.setInviterId(parcel$$3.readString());
      subscription$$0.setFeedId(parcel$$3.readString());
      subscription$$0.setReport(parcel$$3.readInt() == 1);
      subscription$$0.setName(parcel$$3.readString());
      subscription$$0.setThumb64(parcel$$3.readString());
      subscription$$0.setId(parcel$$3.readString());
      identityMap$$1.put(identity$$1, subscription$$0);
      return subscription$$0;
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }
}
