/*
 * Parcels a lone BackgroundType value that is wrapped on its own rather than inside a palette.
 * write stores an identity int and then the constant's name, or a null string for null. read turns
 * the name back into the constant with Enum.valueOf. The IdentityCollection passed through lets a
 * value repeated within one pass be written as its identity only.
 */
package com.aldenix.core.model.base;

public class StreamPalette$BackgroundType$$Parcelable
    implements android.os.Parcelable,
        org.parceler.ParcelWrapper<com.aldenix.core.model.base.StreamPalette.BackgroundType>
{

  private com.aldenix.core.model.base.StreamPalette.BackgroundType backgroundType;

  public StreamPalette$BackgroundType$$Parcelable(com.aldenix.core.model.base.StreamPalette.BackgroundType backgroundType$$2) {
    backgroundType = backgroundType$$2;
  }

  @Override
  public void writeToParcel(android.os.Parcel parcel$$0, int flags) {
    write(backgroundType, parcel$$0, flags, new org.parceler.IdentityCollection());
  }

  public static void write(com.aldenix.core.model.base.StreamPalette.BackgroundType backgroundType$$1, android.os.Parcel parcel$$1, int i, org.parceler.IdentityCollection identityMap$$0) {
    // If this value was already written in the current pass, only its earlier identity goes into
    // the parcel and no name follows.
    int identity$$1 = identityMap$$0.getKey(backgroundType$$1);
    if (identity$$1 != -1) {
      parcel$$1 .writeInt(identity$$1);
    } else {
      identity$$1 = identityMap$$0.put(backgroundType$$1);
      parcel$$1 .writeInt(identity$$1);
      parcel$$1 .writeString((backgroundType$$1 == null)?null:backgroundType$$1.name());
    }
  }

  @Override
  public com.aldenix.core.model.base.StreamPalette.BackgroundType getParcel() {
    return backgroundType;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public static com.aldenix.core.model.base.StreamPalette.BackgroundType read(android.os.Parcel parcel$$2, org.parceler.IdentityCollection identityMap$$1) {
    int identity$$2 = parcel$$2 .readInt();
    if (identityMap$$1.containsKey(identity$$2)) {
      if (identityMap$$1.isReserved(identity$$2)) {
        throw new org.parceler.ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (com.aldenix.core.model.base.StreamPalette.BackgroundType)identityMap$$1.get(identity$$2);
    } else {
      // No key is reserved before reading, unlike the palette and color readers. The name string
      // is the whole payload, so nothing nested can refer back to this value.
      String x$$5 = parcel$$2 .readString();
      // Enum.valueOf throws IllegalArgumentException for a name BackgroundType lacks. A parcel
      // holding "GREY" would fail here.
      com.aldenix.core.model.base.StreamPalette.BackgroundType value$$0 = (x$$5 == null)?null:Enum.valueOf(com.aldenix.core.model.base.StreamPalette.BackgroundType.class, x$$5);
      identityMap$$1.put(identity$$2, value$$0);
      return value$$0;
    }
  }

  public static final Creator<StreamPalette$BackgroundType$$Parcelable> CREATOR = new Creator<StreamPalette$BackgroundType$$Parcelable>() {


    @Override
    public StreamPalette$BackgroundType$$Parcelable[] newArray(int size) {
      return new StreamPalette$BackgroundType$$Parcelable[size];
    }

    @Override
    public StreamPalette$BackgroundType$$Parcelable createFromParcel(android.os.Parcel parcel$$3) {
      // Uses a fresh identity map, matching the fresh map that writeToParcel uses on the writing
      // side.
      return new StreamPalette$BackgroundType$$Parcelable(read(parcel$$3, new org.parceler.IdentityCollection()));
    }
  };
}
