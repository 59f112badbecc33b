/*
 * Converts a StreamPalette to and from an Android Parcel, wrapped in the Parcelable that Android
 * expects. writeToParcel and CREATOR each start an empty IdentityCollection and pass it to the
 * static write or read. These pass the same collection to StreamPaletteColor$$Parcelable for the
 * two color fields. Each object is preceded by an integer identity, and an object already seen in
 * the same pass is written as that identity alone. write and read must visit the fields in the
 * same order: header text flag, text flag, background, header background, then background type
 * name.
 */
package com.aldenix.core.model.base;

public class StreamPalette$$Parcelable
    implements android.os.Parcelable,
        org.parceler.ParcelWrapper<com.aldenix.core.model.base.StreamPalette>
{

  private com.aldenix.core.model.base.StreamPalette palette;

  public StreamPalette$$Parcelable(com.aldenix.core.model.base.StreamPalette palette$$2) {
    palette = palette$$2;
  }

  @Override
  public void writeToParcel(android.os.Parcel parcel$$0, int flags) {
    write(palette, parcel$$0, flags, new org.parceler.IdentityCollection());
  }

  public static void write(com.aldenix.core.model.base.StreamPalette palette$$1, android.os.Parcel parcel$$1, int flags$$0, org.parceler.IdentityCollection identityMap$$0) {
    // getKey gives -1 for an instance not yet written in this pass. Otherwise only the earlier
    // identity is written, and read resolves it back to the same instance.
    int identity$$1 = identityMap$$0.getKey(palette$$1);
    if (identity$$1 != -1) {
      parcel$$1 .writeInt(identity$$1);
    } else {
      identity$$1 = identityMap$$0.put(palette$$1);
      parcel$$1 .writeInt(identity$$1);
      // A nullable Boolean is stored as a presence int followed by the value. null gives just -1,
      // true gives 1,1 and false gives 1,0.
      if (palette$$1.getHeaderTextColorDark() == null) {
        parcel$$1 .writeInt(-1);
      } else {
        parcel$$1 .writeInt(1);
        parcel$$1 .writeInt(palette$$1 .getHeaderTextColorDark() ? 1 : 0);
      }
      if (palette$$1.getTextColorDark() == null) {
        parcel$$1 .writeInt(-1);
      } else {
        parcel$$1 .writeInt(1);
        parcel$$1 .writeInt(palette$$1 .getTextColorDark() ? 1 : 0);
      }
      com.aldenix.core.model.base.StreamPaletteColor$$Parcelable.write(palette$$1 .getBackground(), parcel$$1, flags$$0, identityMap$$0);
      com.aldenix.core.model.base.StreamPaletteColor$$Parcelable.write(palette$$1 .getHeaderBackground(), parcel$$1, flags$$0, identityMap$$0);
      // The enum travels as its constant name, or as a null string for null. read turns it back
      // with Enum.valueOf, which throws for a name BackgroundType does not declare.
      parcel$$1 .writeString((palette$$1.getBackgroundType() == null)?null:palette$$1.getBackgroundType().name());
    }
  }

  @Override
  public com.aldenix.core.model.base.StreamPalette getParcel() {
    return palette;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public static com.aldenix.core.model.base.StreamPalette read(android.os.Parcel parcel$$2, org.parceler.IdentityCollection identityMap$$1) {
    int identity$$2 = parcel$$2 .readInt();
    if (identityMap$$1.containsKey(identity$$2)) {
      if (identityMap$$1.isReserved(identity$$2)) {
        throw new org.parceler.ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (com.aldenix.core.model.base.StreamPalette)identityMap$$1.get(identity$$2);
    } else {
      // The new, still empty palette is registered under a reserved key before the nested color
      // reads. Once filled, it is stored again under its parcel identity.
      int key$$1 = identityMap$$1.reserve();
      com.aldenix.core.model.base.StreamPalette palette$$0 = new com.aldenix.core.model.base.StreamPalette();
      identityMap$$1.put(key$$1, palette$$0);
      // The condition reads the presence int first. The value int is read only when the presence
      // int is 0 or more, matching the single -1 written for null.
      palette$$0 .setHeaderTextColorDark((parcel$$2 .readInt() < 0)?null:parcel$$2 .readInt() == 1);
      palette$$0 .setTextColorDark((parcel$$2 .readInt() < 0)?null:parcel$$2 .readInt() == 1);
      palette$$0 .setBackground(com.aldenix.core.model.base.StreamPaletteColor$$Parcelable.read(parcel$$2, identityMap$$1));
      palette$$0 .setHeaderBackground(com.aldenix.core.model.base.StreamPaletteColor$$Parcelable.read(parcel$$2, identityMap$$1));
      String string$$0 = parcel$$2 .readString();
      palette$$0 .setBackgroundType((string$$0 == null)?null:Enum.valueOf(com.aldenix.core.model.base.StreamPalette.BackgroundType.class, string$$0));
      identityMap$$1.put(identity$$2, palette$$0);
      return palette$$0;
    }
  }

  public static final Creator<StreamPalette$$Parcelable> CREATOR = new Creator<StreamPalette$$Parcelable>() {


    @Override
    public StreamPalette$$Parcelable[] newArray(int size) {
      return new StreamPalette$$Parcelable[size];
    }

    @Override
    public StreamPalette$$Parcelable createFromParcel(android.os.Parcel parcel$$3) {
      // Each unparcel starts with an empty identity map, so identities only link objects within
      // one parcel.
      return new StreamPalette$$Parcelable(read(parcel$$3, new org.parceler.IdentityCollection()));
    }
  };
}
