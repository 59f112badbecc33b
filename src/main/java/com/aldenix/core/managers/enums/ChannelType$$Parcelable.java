/*
 * Wraps a ChannelType so Android can pass it in a Parcel, and the static write and read routines
 * do the work. write puts an identity number first and then the constant's name. When the same
 * instance was already written through the same IdentityCollection, it writes only the number.
 * read takes the number and returns the instance already seen under it, or else rebuilds the
 * constant from the name. Each writeToParcel and createFromParcel call starts a fresh
 * IdentityCollection, so instances are shared only within one call.
 */
package com.aldenix.core.managers.enums;

public class ChannelType$$Parcelable
    implements android.os.Parcelable,
        org.parceler.ParcelWrapper<com.aldenix.core.managers.enums.ChannelType>
{

  private com.aldenix.core.managers.enums.ChannelType channelType;

  public ChannelType$$Parcelable(com.aldenix.core.managers.enums.ChannelType channelType$$2) {
    channelType = channelType$$2;
  }

  @Override
  public void writeToParcel(android.os.Parcel parcel$$0, int flags) {
    write(channelType, parcel$$0, flags, new org.parceler.IdentityCollection());
  }

  /**
   * A null channel type still gets an identity and is then written as a null name, which read
   * turns back into null.
   */
  public static void write(com.aldenix.core.managers.enums.ChannelType channelType$$1, android.os.Parcel parcel$$1, int i, org.parceler.IdentityCollection identityMap$$0) {
    int identity$$1 = identityMap$$0.getKey(channelType$$1);
    if (identity$$1 != -1) {
      parcel$$1 .writeInt(identity$$1);
    } else {
      identity$$1 = identityMap$$0.put(channelType$$1);
      parcel$$1 .writeInt(identity$$1);
      parcel$$1 .writeString((channelType$$1 == null)?null:channelType$$1.name());
    }
  }

  @Override
  public com.aldenix.core.managers.enums.ChannelType getParcel() {
    return channelType;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public static com.aldenix.core.managers.enums.ChannelType read(android.os.Parcel parcel$$2, org.parceler.IdentityCollection identityMap$$1) {
    int identity$$2 = parcel$$2 .readInt();
    if (identityMap$$1.containsKey(identity$$2)) {
      if (identityMap$$1.isReserved(identity$$2)) {
        throw new org.parceler.ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (com.aldenix.core.managers.enums.ChannelType)identityMap$$1.get(identity$$2);
    } else {
      String x$$5 = parcel$$2 .readString();
      // Enum.valueOf throws IllegalArgumentException when the name matches no ChannelType
      // constant, so renaming a constant breaks parcels written with the old name.
      com.aldenix.core.managers.enums.ChannelType value$$0 = (x$$5 == null)?null:Enum.valueOf(com.aldenix.core.managers.enums.ChannelType.class, x$$5);
      identityMap$$1.put(identity$$2, value$$0);
      return value$$0;
    }
  }

  public static final Creator<ChannelType$$Parcelable> CREATOR = new Creator<ChannelType$$Parcelable>() {


    @Override
    public ChannelType$$Parcelable[] newArray(int size) {
      return new ChannelType$$Parcelable[size];
    }

    @Override
    public ChannelType$$Parcelable createFromParcel(android.os.Parcel parcel$$3) {
      return new ChannelType$$Parcelable(read(parcel$$3, new org.parceler.IdentityCollection()));
    }
  };
}
