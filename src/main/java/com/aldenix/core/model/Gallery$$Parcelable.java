/*
 * Carries a Gallery across an Android Parcel in Parceler's identity-tracked format. The static
 * write emits a key and then the stream base, media list, playing-info map, selected id, position,
 * resolved-link map, message id and caption. read consumes these in exactly that order and
 * rebuilds the Gallery through setters. StreamBase and PlayingInfo values go through their own
 * wrappers with the shared identity map, while MediaData and Uri values are written as plain
 * Parcelables. The Parcelable entry points each start a fresh IdentityCollection.
 */
package com.aldenix.core.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.aldenix.core.managers.utils.MediaUtils;
import com.aldenix.core.model.base.StreamBase$$Parcelable;
import com.aldenix.core.viewholders.cells.items.player.PlayerSupport;
import com.aldenix.core.viewholders.cells.items.player.PlayerSupport$PlayingInfo$$Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.parceler.IdentityCollection;
import org.parceler.MapsUtil;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Gallery$$Parcelable implements Parcelable, ParcelWrapper<Gallery> {

    private Gallery gallery$$0;

    public Gallery$$Parcelable(Gallery gallery$$2) {
        gallery$$0 = gallery$$2;
    }

    @Override
    public void writeToParcel(Parcel parcel$$0, int flags) {
        write(gallery$$0, parcel$$0, flags, new IdentityCollection());
    }

    /**
     * A Gallery already written in this graph is emitted as its bare key. Otherwise a new key from
     * put comes before the full field list.
     */
    public static void write(Gallery gallery$$1, Parcel parcel$$1, int flags, IdentityCollection identityMap$$0) {
        int identity$$0 = identityMap$$0.getKey(gallery$$1);
        if (identity$$0 != -1) {
            parcel$$1.writeInt(identity$$0);
        } else {
            parcel$$1.writeInt(identityMap$$0.put(gallery$$1));
            StreamBase$$Parcelable.write(gallery$$1.getStreamBase(), parcel$$1, flags, identityMap$$0);
            // Null lists and maps are written as count -1 so read can return null instead of an
            // empty collection. A list of 3 media writes 3 and then three parcelables.
            if (gallery$$1.getMedias() == null) {
                parcel$$1.writeInt(-1);
            } else {
                parcel$$1.writeInt(gallery$$1.getMedias().size());
                for (MediaUtils.MediaData mediaData$$0 : gallery$$1.getMedias()) {
                    // writeParcelable records each MediaData with its class name and bypasses the
                    // identity map. The same MediaData appearing twice is therefore read back as
                    // two separate objects.
                    parcel$$1.writeParcelable(mediaData$$0, flags);
                }
            }
            if (gallery$$1.getPlayingInfos() == null) {
                parcel$$1.writeInt(-1);
            } else {
                parcel$$1.writeInt(gallery$$1.getPlayingInfos().size());
                for (Map.Entry<String, PlayerSupport.PlayingInfo> entry$$0 : gallery$$1.getPlayingInfos().entrySet()) {
                    parcel$$1.writeString(entry$$0.getKey());
                    // Each PlayingInfo value follows its string key and goes through its wrapper
                    // with the same identity map as this Gallery.
                    PlayerSupport$PlayingInfo$$Parcelable.write(entry$$0.getValue(), parcel$$1, flags, identityMap$$0);
                }
            }
            parcel$$1.writeString(gallery$$1.getSelectedId());
            parcel$$1.writeInt(gallery$$1.getPos());
            // A null resolved-link map uses the same -1 count. Each Uri is written as a Parcelable
            // after its key.
            if (gallery$$1.getResolvedLinks() == null) {
                parcel$$1.writeInt(-1);
            } else {
                parcel$$1.writeInt(gallery$$1.getResolvedLinks().size());
                for (Map.Entry<String, Uri> entry$$1 : gallery$$1.getResolvedLinks().entrySet()) {
                    parcel$$1.writeString(entry$$1.getKey());
                    parcel$$1.writeParcelable(entry$$1.getValue(), flags);
                }
            }
            parcel$$1.writeString(gallery$$1.getMessageId());
            parcel$$1.writeString(gallery$$1.getMediaCaption());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public Gallery getParcel() {
        return gallery$$0;
    }

    public static final Parcelable.Creator<Gallery$$Parcelable> CREATOR = new Creator<Gallery$$Parcelable>() {
        @Override
        public Gallery$$Parcelable createFromParcel(Parcel parcel$$3) {
            return new Gallery$$Parcelable(read(parcel$$3, new IdentityCollection()));
        }

        @Override
        public Gallery$$Parcelable[] newArray(int size$$0) {
            return new Gallery$$Parcelable[size$$0];
        }
    };

    /**
     * Mirrors write. An already-known key returns the existing Gallery, a reserved but unfilled
     * key throws, and a new key reads the full record.
     */
    public static Gallery read(Parcel parcel$$4, IdentityCollection identityMap$$1) {
        int identity$$1 = parcel$$4.readInt();
        if (identityMap$$1.containsKey(identity$$1)) {
            if (identityMap$$1.isReserved(identity$$1)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (Gallery) identityMap$$1.get(identity$$1);
        } else {
            // The Gallery is stored under the reserved key before its fields are read, so nested
            // references back to it can resolve to this instance.
            int key$$0 = identityMap$$1.reserve();
            Gallery gallery$$3 = new Gallery();
            identityMap$$1.put(key$$0, gallery$$3);
            gallery$$3.setStreamBase(StreamBase$$Parcelable.read(parcel$$4, identityMap$$1));
            int size$$1 = parcel$$4.readInt();
            ArrayList<MediaUtils.MediaData> arrayList$$0;
            if (size$$1 < 0) {
                arrayList$$0 = null;
            } else {
                arrayList$$0 = new ArrayList<MediaUtils.MediaData>(size$$1);
                for (int i$$0 = 0; i$$0 < size$$1; i$$0++) {
                    // Items are read with this wrapper's class loader, which resolves the
                    // Parcelable class name recorded by writeParcelable.
                    arrayList$$0.add(parcel$$4.readParcelable(Gallery$$Parcelable.class.getClassLoader()));
                }
            }
            gallery$$3.setMedias(arrayList$$0);
            int size$$2 = parcel$$4.readInt();
            HashMap<String, PlayerSupport.PlayingInfo> hashMap$$0;
            if (size$$2 < 0) {
                hashMap$$0 = null;
            } else {
                hashMap$$0 = new HashMap<String, PlayerSupport.PlayingInfo>(MapsUtil.initialHashMapCapacity(size$$2));
                for (int i$$1 = 0; i$$1 < size$$2; i$$1++) {
                    String key$$1 = parcel$$4.readString();
                    PlayerSupport.PlayingInfo value$$0;
                    value$$0 = PlayerSupport$PlayingInfo$$Parcelable.read(parcel$$4, identityMap$$1);
                    hashMap$$0.put(key$$1, value$$0);
                }
            }
            gallery$$3.setPlayingInfos(hashMap$$0);
            gallery$$3.setSelectedId(parcel$$4.readString());
            gallery$$3.setPos(parcel$$4.readInt());
            // The resolved links come after selectedId and pos, matching the write order. A
            // negative count gives null.
            int size$$3 = parcel$$4.readInt();
            HashMap<String, Uri> hashMap$$1;
            if (size$$3 < 0) {
                hashMap$$1 = null;
            } else {
                hashMap$$1 = new HashMap<String, Uri>(MapsUtil.initialHashMapCapacity(size$$3));
                for (int i$$2 = 0; i$$2 < size$$3; i$$2++) {
                    String key$$2 = parcel$$4.readString();
                    Uri value$$1;
                    value$$1 = parcel$$4.readParcelable(Gallery$$Parcelable.class.getClassLoader());
                    hashMap$$1.put(key$$2, value$$1);
                }
            }
            gallery$$3.setResolvedLinks(hashMap$$1);
            gallery$$3.setMessageId(parcel$$4.readString());
            gallery$$3.setMediaCaption(parcel$$4.readString());
            // Registers the finished Gallery under the key read from the parcel.
            identityMap$$1.put(identity$$1, gallery$$3);
            return gallery$$3;
        }
    }

}
