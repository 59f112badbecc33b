/*
 * Turns a PacketBase into an Android Parcel and builds it back, one field at a time, in a fixed
 * order that read must follow exactly. writeToParcel and the CREATOR each start a fresh
 * IdentityCollection and then call the static write or read. The nested StreamBase is handed to
 * its own parcelable with that same collection, so an object met twice within one parcel is
 * written once and read back as the same instance. Nullable boxed values and maps are preceded by
 * an int marker or size, where -1 means null. getParcel returns the packet the wrapper was built
 * with or read into.
 */
package com.aldenix.core.model.base;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.MapsUtil;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

@SuppressWarnings("unchecked")
public class PacketBase$$Parcelable
    implements Parcelable, ParcelWrapper<com.aldenix.core.model.base.PacketBase>
{

  /**
   * Held by reference, not copied, so changes made to the packet after wrapping show up in what
   * writeToParcel writes.
   */
  private com.aldenix.core.model.base.PacketBase packetBase$$0;

  public PacketBase$$Parcelable(com.aldenix.core.model.base.PacketBase packetBase$$0) {
    this.packetBase$$0 = packetBase$$0;
  }

  public void writeToParcel(Parcel parcel$$0, int flags) {
    // A new IdentityCollection per call means identity numbers only merge repeated objects within
    // this one parcel.
    PacketBase$$Parcelable.write(packetBase$$0, parcel$$0, flags, new IdentityCollection());
  }

  /**
   * If the packet is already in the collection, only its identity int is written. Otherwise it is
   * registered, the new identity is written, and then every field follows. Callers that share the
   * collection, such as a nested StreamBase write, rely on this so that a packet is never written
   * twice and a reference cycle ends at the identity int.
   */
  public static void write(com.aldenix.core.model.base.PacketBase packetBase$$1, Parcel parcel$$1, int flags$$0, IdentityCollection identityMap$$0) {
    int identity$$0 = identityMap$$0 .getKey(packetBase$$1);
    if (identity$$0 != -1) {
      parcel$$1 .writeInt(identity$$0);
    } else {
      // Registering before the fields lets a StreamBase that points back at this packet write only
      // the identity instead of recursing into it again.
      identity$$0 = identityMap$$0 .put(packetBase$$1);
      parcel$$1 .writeInt(identity$$0);
      parcel$$1 .writeString(packetBase$$1.getStreamId());
      parcel$$1 .writeString(packetBase$$1.getHash0());
      parcel$$1 .writeString(packetBase$$1.getTweet_id());
      parcel$$1 .writeString(packetBase$$1.getAdditionalContent());
      parcel$$1 .writeString(packetBase$$1.getForwardFromRefSubId());
      parcel$$1 .writeString(packetBase$$1.getCaption());
      parcel$$1 .writeString(packetBase$$1.getForwardFrom());
      parcel$$1 .writeString(packetBase$$1.getType());
      // PacketBase.getServerTs falls back to the parsed timestamp or the current time, so a packet
      // with no stored serverTs is still written with the 1-marker and a concrete long, and it
      // comes back with serverTs set.
      if (packetBase$$1.getServerTs() == null) {
        parcel$$1 .writeInt(-1);
      } else {
        parcel$$1 .writeInt(1);
        parcel$$1 .writeLong(packetBase$$1.getServerTs());
      }
      parcel$$1 .writeLong(packetBase$$1.getLikesCount());
      parcel$$1 .writeString(packetBase$$1.getDisplayThumb());
      // The map size goes first, then each key and value string in the map's iteration order.
      // Because -1 stands for a null map, an empty map (size 0) and a null map stay distinct after
      // reading.
      if (packetBase$$1.getUserTags() == null) {
        parcel$$1 .writeInt(-1);
      } else {
        parcel$$1 .writeInt(packetBase$$1.getUserTags().size());
        for (java.util.Map.Entry<java.lang.String, java.lang.String> entry$$0: packetBase$$1.getUserTags().entrySet()) {
          parcel$$1 .writeString(entry$$0.getKey());
          parcel$$1 .writeString(entry$$0.getValue());
        }
      }
      parcel$$1 .writeString(packetBase$$1.getId());
      parcel$$1 .writeString(packetBase$$1.getMergeId());
      if (packetBase$$1.getEdited() == null) {
        parcel$$1 .writeInt(-1);
      } else {
        parcel$$1 .writeInt(1);
        parcel$$1 .writeLong(packetBase$$1.getEdited());
      }
      parcel$$1 .writeString(packetBase$$1.getLinkedForumId());
      parcel$$1 .writeString(packetBase$$1.getForwardFromType());
      parcel$$1 .writeString(packetBase$$1.getPodcastCategory());
      parcel$$1 .writeInt(packetBase$$1.getIsUploading());
      // Passing the same collection puts packet and stream in one identity space, so a stream
      // shared by several packets in this parcel is written once.
      com.aldenix.core.model.base.StreamBase$$Parcelable.write(packetBase$$1.getStreamBase(), parcel$$1, flags$$0, identityMap$$0);
      parcel$$1 .writeInt(packetBase$$1.isSender()?1:0);
      // localMediaData uses Android's own Parcelable mechanism, which records its class so that
      // read can recreate it.
      parcel$$1 .writeParcelable(packetBase$$1.getLocalMediaData(), flags$$0);
      parcel$$1 .writeString(packetBase$$1.getThumbNailUrl());
      parcel$$1 .writeString(packetBase$$1.getGroupType());
      parcel$$1 .writeString(packetBase$$1.getDisplayName());
      if (packetBase$$1.getFlags() == null) {
        parcel$$1 .writeInt(-1);
      } else {
        parcel$$1 .writeInt(packetBase$$1.getFlags().size());
        // Each Boolean value has its own marker: -1 for null, or else 1 followed by 0 or 1. After
        // its key, a flag entry therefore takes either one int or two.
        for (java.util.Map.Entry<java.lang.String, java.lang.Boolean> entry$$1: packetBase$$1.getFlags().entrySet()) {
          parcel$$1 .writeString(entry$$1.getKey());
          if (entry$$1.getValue() == null) {
            parcel$$1 .writeInt(-1);
          } else {
            parcel$$1 .writeInt(1);
            parcel$$1 .writeInt(entry$$1.getValue()?1:0);
          }
        }
      }
      parcel$$1 .writeInt(packetBase$$1.getMediaAttachmentHeight());
      parcel$$1 .writeInt(packetBase$$1.getShowTextFrom()?1:0);
      parcel$$1 .writeString(packetBase$$1.getTitle());
      parcel$$1 .writeString(packetBase$$1.getFromID());
      parcel$$1 .writeString(packetBase$$1.getContent());
      parcel$$1 .writeString(packetBase$$1.getPlatform());
      parcel$$1 .writeFloat(packetBase$$1.getDuration());
      parcel$$1 .writeInt(packetBase$$1.getMediaAttachmentWidth());
      parcel$$1 .writeLong(packetBase$$1.getPlaysCount());
      parcel$$1 .writeString(packetBase$$1.getImageUrl());
      // getNumType derives a code from type when none is cached, so a concrete number is normally
      // written. On read, setNumType runs after setType, so this stored value wins over the
      // recomputed one.
      if (packetBase$$1.getNumType() == null) {
        parcel$$1 .writeInt(-1);
      } else {
        parcel$$1 .writeInt(1);
        parcel$$1 .writeInt(packetBase$$1.getNumType());
      }
      parcel$$1 .writeInt(packetBase$$1.getMergeCount());
      parcel$$1 .writeString(packetBase$$1.getTimestamp());
      parcel$$1 .writeString(packetBase$$1.getCipher());
      parcel$$1 .writeString(packetBase$$1.getForwardFromThumb());
      parcel$$1 .writeLong(packetBase$$1.getReadsCount());
      parcel$$1 .writeString(packetBase$$1.getUserGroupType());
      parcel$$1 .writeString(packetBase$$1.getUrl());
      if (packetBase$$1.getHashTagsMap() == null) {
        parcel$$1 .writeInt(-1);
      } else {
        parcel$$1 .writeInt(packetBase$$1.getHashTagsMap().size());
        for (java.util.Map.Entry<java.lang.String, java.lang.String> entry$$2: packetBase$$1.getHashTagsMap().entrySet()) {
          parcel$$1 .writeString(entry$$2.getKey());
          parcel$$1 .writeString(entry$$2.getValue());
        }
      }
      parcel$$1 .writeString(packetBase$$1.getReply_id());
      parcel$$1 .writeString(packetBase$$1.getFeedID());
      parcel$$1 .writeLong(packetBase$$1.getCommentsCount());
      parcel$$1 .writeString(packetBase$$1.getDescriptionUrl());
      parcel$$1 .writeString(packetBase$$1.getForwardFromName());
      parcel$$1 .writeString(packetBase$$1.getForwardFromRefId());
      parcel$$1 .writeString(packetBase$$1.getForwardFromTweetId());
      parcel$$1 .writeString(packetBase$$1.getThumb64());
      parcel$$1 .writeString(packetBase$$1.getTitleUrl());
    }
  }

  public int describeContents() {
    return  0;
  }

  public com.aldenix.core.model.base.PacketBase getParcel() {
    return packetBase$$0;
  }

  /**
   * The identity int is read first. A known identity returns the instance already built from this
   * parcel. An unknown one leads to a new PacketBase, which is registered before its fields are
   * read and then filled in the same order write used.
   */
  public static com.aldenix.core.model.base.PacketBase read(Parcel parcel$$2, IdentityCollection identityMap$$1) {
    int identity$$1 = parcel$$2 .readInt();
    if (identityMap$$1 .containsKey(identity$$1)) {
      // An identity that is reserved but not yet filled cannot be returned as an object, so
      // reading stops with an exception instead of handing back nothing.
      if (identityMap$$1 .isReserved(identity$$1)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return ((com.aldenix.core.model.base.PacketBase) identityMap$$1 .get(identity$$1));
    } else {
      // Reserving and filling the slot before any field is read lets a nested StreamBase that
      // refers back to this packet receive the partly built instance.
      int key$$0 = identityMap$$1 .reserve(); 
      com.aldenix.core.model.base.PacketBase packetBase$$2 = new com.aldenix.core.model.base.PacketBase();
      identityMap$$1 .put(key$$0, packetBase$$2);
      packetBase$$2.setStreamId(parcel$$2 .readString());
      packetBase$$2.setHash0(parcel$$2 .readString());
      packetBase$$2.setTweet_id(parcel$$2 .readString());
      packetBase$$2.setAdditionalContent(parcel$$2 .readString());
      packetBase$$2.setForwardFromRefSubId(parcel$$2 .readString());
      packetBase$$2.setCaption(parcel$$2 .readString());
      packetBase$$2.setForwardFrom(parcel$$2 .readString());
      // setType also recomputes numType, but the numType read further down overwrites that result.
      packetBase$$2.setType(parcel$$2 .readString());
      java.lang.Long long$$0;
      // Any negative marker is taken as null; write emits -1 for null and 1 before a value.
      if (parcel$$2 .readInt() < 0) {
        long$$0 = null;
      } else {
        long$$0 = parcel$$2 .readLong();
      }
      packetBase$$2.setServerTs(long$$0);
      packetBase$$2.setLikesCount(parcel$$2 .readLong());
      packetBase$$2.setDisplayThumb(parcel$$2 .readString());
      java.util.Map<java.lang.String, java.lang.String> map$$0;
      int int$$0 = parcel$$2 .readInt();
      if (int$$0 <0) {
        map$$0 = null;
      } else {
        // MapsUtil sizes the HashMap from the entry count read above. A count of 0 gives an empty
        // map, not null.
        map$$0 = new java.util.HashMap<java.lang.String, java.lang.String>(MapsUtil.initialHashMapCapacity(int$$0));
        for (int i$$0=0; i$$0 < int$$0; i$$0++) {
          java.lang.String key$$1;
          key$$1 = parcel$$2 .readString();
          java.lang.String value$$0;
          value$$0 = parcel$$2 .readString();
          map$$0 .put(key$$1, value$$0);
        }
      }
      packetBase$$2.setUserTags(map$$0);
      packetBase$$2.setId(parcel$$2 .readString());
      packetBase$$2.setMergeId(parcel$$2 .readString());
      java.lang.Long long$$1;
      if (parcel$$2 .readInt() < 0) {
        long$$1 = null;
      } else {
        long$$1 = parcel$$2 .readLong();
      }
      packetBase$$2.setEdited(long$$1);
      packetBase$$2.setLinkedForumId(parcel$$2 .readString());
      packetBase$$2.setForwardFromType(parcel$$2 .readString());
      packetBase$$2.setPodcastCategory(parcel$$2 .readString());
      packetBase$$2.setIsUploading(parcel$$2 .readInt());
      // The same collection is used here, so a stream already read from this parcel comes back as
      // the existing instance.
      packetBase$$2.setStreamBase(com.aldenix.core.model.base.StreamBase$$Parcelable.read(parcel$$2, identityMap$$1));
      packetBase$$2.setSender(parcel$$2 .readInt()==1);
      // This wrapper's class loader is used to find the MediaData class named in the parcel.
      packetBase$$2.setLocalMediaData(((com.aldenix.core.managers.utils.MediaUtils.MediaData) parcel$$2 .readParcelable(com.aldenix.core.model.base.PacketBase$$Parcelable.class.getClassLoader())));
      packetBase$$2.setThumbNailUrl(parcel$$2 .readString());
      packetBase$$2.setGroupType(parcel$$2 .readString());
      packetBase$$2.setDisplayName(parcel$$2 .readString());
      java.util.Map<java.lang.String, java.lang.Boolean> map$$1;
      int int$$1 = parcel$$2 .readInt();
      if (int$$1 <0) {
        map$$1 = null;
      } else {
        map$$1 = new java.util.HashMap<java.lang.String, java.lang.Boolean>(MapsUtil.initialHashMapCapacity(int$$1));
        for (int i$$1=0; i$$1 < int$$1; i$$1++) {
          java.lang.String key$$2;
          key$$2 = parcel$$2 .readString();
          java.lang.Boolean value$$1;
          // Mirrors the per-value marker in write: after the key, a negative int means null, or
          // else one more int is read, where 1 is true and anything else is false.
          if (parcel$$2 .readInt() < 0) {
            value$$1 = null;
          } else {
            value$$1 = (parcel$$2 .readInt() == 1);
          }
          map$$1 .put(key$$2, value$$1);
        }
      }
      packetBase$$2.setFlags(map$$1);
      packetBase$$2.setMediaAttachmentHeight(parcel$$2 .readInt());
      packetBase$$2.setShowTextFrom(parcel$$2 .readInt()==1);
      packetBase$$2.setTitle(parcel$$2 .readString());
      packetBase$$2.setFromID(parcel$$2 .readString());
      packetBase$$2.setContent(parcel$$2 .readString());
      packetBase$$2.setPlatform(parcel$$2 .readString());
      packetBase$$2.setDuration(parcel$$2 .readFloat());
      packetBase$$2.setMediaAttachmentWidth(parcel$$2 .readInt());
      packetBase$$2.setPlaysCount(parcel$$2 .readLong());
      packetBase$$2.setImageUrl(parcel$$2 .readString());
      java.lang.Integer int$$2;
      if (parcel$$2 .readInt() < 0) {
        int$$2 = null;
      } else {
        int$$2 = parcel$$2 .readInt();
      }
      packetBase$$2.setNumType(int$$2);
      packetBase$$2.setMergeCount(parcel$$2 .readInt());
      packetBase$$2.setTimestamp(parcel$$2 .readString());
      packetBase$$2.setCipher(parcel$$2 .readString());
      packetBase$$2.setForwardFromThumb(parcel$$2 .readString());
      packetBase$$2.setReadsCount(parcel$$2 .readLong());
      packetBase$$2.setUserGroupType(parcel$$2 .readString());
      packetBase$$2.setUrl(parcel$$2 .readString());
      java.util.Map<java.lang.String, java.lang.String> map$$2;
      int int$$3 = parcel$$2 .readInt();
      if (int$$3 <0) {
        map$$2 = null;
      } else {
        map$$2 = new java.util.HashMap<java.lang.String, java.lang.String>(MapsUtil.initialHashMapCapacity(int$$3));
        for (int i$$2=0; i$$2 < int$$3; i$$2++) {
          java.lang.String key$$3;
          key$$3 = parcel$$2 .readString();
          java.lang.String value$$2;
          value$$2 = parcel$$2 .readString();
          map$$2 .put(key$$3, value$$2);
        }
      }
      packetBase$$2.setHashTagsMap(map$$2);
      packetBase$$2.setReply_id(parcel$$2 .readString());
      packetBase$$2.setFeedID(parcel$$2 .readString());
      packetBase$$2.setCommentsCount(parcel$$2 .readLong());
      packetBase$$2.setDescriptionUrl(parcel$$2 .readString());
      packetBase$$2.setForwardFromName(parcel$$2 .readString());
      packetBase$$2.setForwardFromRefId(parcel$$2 .readString());
      packetBase$$2.setForwardFromTweetId(parcel$$2 .readString());
      packetBase$$2.setThumb64(parcel$$2 .readString());
      packetBase$$2.setTitleUrl(parcel$$2 .readString());
      // The finished packet is stored under the identity number read from the parcel, so later
      // references in the same parcel resolve to it.
      identityMap$$1 .put(identity$$1, packetBase$$2);
      return packetBase$$2;
    }
  }

  public final static Parcelable.Creator<PacketBase$$Parcelable> CREATOR = new Parcelable.Creator<PacketBase$$Parcelable>() {


    public PacketBase$$Parcelable createFromParcel(Parcel parcel$$3) {
      // A fresh collection per parcel matches writeToParcel, so identities never carry over
      // between parcels.
      return new PacketBase$$Parcelable(read(parcel$$3, new IdentityCollection()));
    }

    public PacketBase$$Parcelable[] newArray(int size) {
      return new PacketBase$$Parcelable[size] ;
    }

    }
  ;

}
