/*
 * Writes a StreamPaletteColor into an Android Parcel as three channel ints and rebuilds it. This
 * happens either on its own through writeToParcel and CREATOR, or nested inside
 * StreamPalette$$Parcelable, which hands down its IdentityCollection. Each color is preceded by an
 * identity int. A color object used twice in one pass, such as one object set as both background
 * and header background, is written once and read back as one shared instance.
 */
package com.aldenix.core.model.base;

public class StreamPaletteColor$$Parcelable
    implements android.os.Parcelable,
        org.parceler.ParcelWrapper<com.aldenix.core.model.base.StreamPaletteColor>
{

  private com.aldenix.core.model.base.StreamPaletteColor color;

  public StreamPaletteColor$$Parcelable(com.aldenix.core.model.base.StreamPaletteColor color$$2) {
    color = color$$2;
  }

  @Override
  public void writeToParcel(android.os.Parcel parcel$$0, int flags) {
    write(color, parcel$$0, flags, new org.parceler.IdentityCollection());
  }

  public static void write(com.aldenix.core.model.base.StreamPaletteColor color$$1, android.os.Parcel parcel$$1, int flags$$0, org.parceler.IdentityCollection identityMap$$0) {
    int identity$$1 = identityMap$$0.getKey(color$$1);
    // A color already written in this pass is stored as its identity alone, with no channel ints
    // after it.
    if (identity$$1 != -1) {
      parcel$$1 .writeInt(identity$$1);
    } else {
      identity$$1 = identityMap$$0.put(color$$1);
      parcel$$1 .writeInt(identity$$1);
      // The channel order is B, R, G, and read must take them in that same order. For example,
      // color (10,20,30) is written as 30, 10, 20 after its identity.
      parcel$$1 .writeInt(color$$1.getB());
      parcel$$1 .writeInt(color$$1.getR());
      parcel$$1 .writeInt(color$$1.getG());
    }
  }

  @Override
  public com.aldenix.core.model.base.StreamPaletteColor getParcel() {
    return color;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public static com.aldenix.core.model.base.StreamPaletteColor read(android.os.Parcel parcel$$2, org.parceler.IdentityCollection identityMap$$1) {
    int identity$$2 = parcel$$2 .readInt();
    if (identityMap$$1.containsKey(identity$$2)) {
      if (identityMap$$1.isReserved(identity$$2)) {
        throw new org.parceler.ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (com.aldenix.core.model.base.StreamPaletteColor)identityMap$$1.get(identity$$2);
    } else {
      // The empty color is registered under a reserved key before its ints are read, then stored
      // again under its parcel identity once filled.
      int key$$1 = identityMap$$1.reserve();
      com.aldenix.core.model.base.StreamPaletteColor color$$0 = new com.aldenix.core.model.base.StreamPaletteColor();
      identityMap$$1.put(key$$1, color$$0);
      // The setters store the ints exactly as read, without the 0–255 masking that the
      // three-argument constructor applies.
      color$$0 .setB((parcel$$2 .readInt()));
      color$$0 .setR((parcel$$2 .readInt()));
      color$$0 .setG((parcel$$2 .readInt()));
      identityMap$$1.put(identity$$2, color$$0);
      return color$$0;
    }
  }

  public static final Creator<StreamPaletteColor$$Parcelable> CREATOR = new Creator<StreamPaletteColor$$Parcelable>() {


    @Override
    public StreamPaletteColor$$Parcelable[] newArray(int size) {
      return new StreamPaletteColor$$Parcelable[size];
    }

    @Override
    public StreamPaletteColor$$Parcelable createFromParcel(android.os.Parcel parcel$$3) {
      // Each unparcel uses a fresh identity map, so identities resolve only within one parcel.
      return new StreamPaletteColor$$Parcelable(read(parcel$$3, new org.parceler.IdentityCollection()));
    }
  };
}
