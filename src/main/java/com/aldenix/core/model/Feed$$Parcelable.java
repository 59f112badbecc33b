/*
 * Flattens a Feed into an Android Parcel and rebuilds it, using Parceler's IdentityCollection so
 * that an object met twice is written once and afterwards referenced by an integer key.
 * writeToParcel and CREATOR are the Parcelable entry points; each starts a fresh
 * IdentityCollection and hands off to the static write and read, which the nested Message,
 * Subscription and StreamPalette wrappers also receive along with the same collection. read
 * consumes values in exactly the order write produces them, so a field added, removed or moved in
 * one must be mirrored in the other or every later value is misread.
 */
package com.aldenix.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.aldenix.core.model.base.StreamPalette$$Parcelable;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.parceler.IdentityCollection;
import org.parceler.MapsUtil;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

/**
 * Wraps one Feed so it can be passed wherever a Parcelable is expected.
 */
public class Feed$$Parcelable
    implements Parcelable, ParcelWrapper<com.aldenix.core.model.Feed>
{

    /**
     * The wrapped Feed, set by the constructor, written out by writeToParcel and returned by
     * getParcel.
     */
    private com.aldenix.core.model.Feed feed$$0;

    public Feed$$Parcelable(com.aldenix.core.model.Feed feed)
    {
        feed$$0 = feed;
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    public int describeContents()
    {
        return 0;
    }

    /**
     * A new IdentityCollection per top-level write means identity keys are shared only within this
     * one parcel write, including every nested object it reaches.
     */
    public void writeToParcel(Parcel parcel, int i)
    {
        write(feed$$0, parcel, i, new IdentityCollection());
    }

    /**
     * Writes either a back-reference key or the full record. The first time an instance is seen it
     * is registered and its new key is written, followed by every property in a fixed order. A
     * later sighting in the same collection writes only the existing key, so shared references and
     * cycles through Message or Subscription do not recurse endlessly.
     */
    public static void write(com.aldenix.core.model.Feed instance, Parcel parcel, int i, IdentityCollection identitycollection)
    {
        // getKey answers -1 when the instance has not yet been written within this collection.
        int key = identitycollection.getKey(instance);
        if(key != -1)
            parcel.writeInt(key);
        else
        {
            parcel.writeInt(identitycollection.put(instance));
            parcel.writeString(instance.getFeedUrl());
            // Booleans travel as ints, 1 for true and 0 for false, and read turns them back by
            // comparing with 1.
            parcel.writeInt(instance.getAllowDirect() ? 1 : 0);
            parcel.writeInt(instance.getForumCategories());
            parcel.writeString(instance.getBio());
            parcel.writeInt(instance.getAllowFeedForums() ? 1 : 0);
            parcel.writeInt(instance.getAllowClaim() ? 1 : 0);
            parcel.writeInt(instance.getForumMembers());
            parcel.writeInt(instance.getPlaysUniqueCount());
            parcel.writeString(instance.getRssLink());
            parcel.writeInt(instance.getAllowPodcastCategories() ? 1 : 0);
            parcel.writeInt(instance.getPodcastCount());
            parcel.writeInt(instance.getPlaysCount());
            parcel.writeInt(instance.getFollowing());
            parcel.writeInt(instance.getForumCountPrivate());
            parcel.writeInt(instance.getForumCount());
            parcel.writeString(instance.getGroupType());
            parcel.writeString(instance.getHash0());
            parcel.writeInt(instance.getSaveForwardProtect());
            parcel.writeString(instance.getInviteLink());
            parcel.writeString(instance.getBackgroundImage());
            // A null map is marked by a size of -1, distinct from an empty map's 0, so read can
            // restore null rather than an empty map.
            if(instance.getFlags() == null)
                parcel.writeInt(-1);
            else
            {
                parcel.writeInt(instance.getFlags().size());
                Map.Entry<String, String> entry;
                // The loop's update clause writes each value after the body has written its key,
                // giving key, value pairs: flags {a=x, b=y} become 2, a, x, b, y in iteration
                // order.
                for(Iterator<Map.Entry<String, String>> iterator = instance.getFlags().entrySet().iterator(); iterator.hasNext(); parcel.writeString(entry.getValue()))
                {
                    entry = iterator.next();
                    parcel.writeString(entry.getKey());
                }

            }
            parcel.writeInt(instance.getIsOnline() ? 1 : 0);
            // Nested objects go through their own wrappers with the same collection, so a
            // Subscription also reachable from the users list is written in full only once.
            com.aldenix.core.model.Message$$Parcelable.write(instance.getLastMessageObject(), parcel, i, identitycollection);
            com.aldenix.core.model.Subscription$$Parcelable.write(instance.getSubscription(), parcel, i, identitycollection);
            parcel.writeInt(instance.isRemote() ? 1 : 0);
            parcel.writeLong(instance.getPosts());
            parcel.writeString(instance.getPlatform());
            parcel.writeInt(instance.getOnlyAdminProtect());
            parcel.writeString(instance.getCreatedAt());
            parcel.writeInt(instance.getMyNotification());
            parcel.writeInt(instance.isNotificationDontGroup() ? 1 : 0);
            parcel.writeString(instance.getAdminId());
            // The Date goes through Java serialization, which also carries a null value.
            parcel.writeSerializable(instance.getJoinedAtDate());
            StreamPalette$$Parcelable.write(instance.getPalette(), parcel, i, identitycollection);
            parcel.writeString(instance.getId());
            parcel.writeString(instance.getDisclaimer());
            parcel.writeString(instance.getLastText());
            parcel.writeString(instance.getLastTextCipher());
            parcel.writeString(instance.getHeaderBackgroundImage());
            parcel.writeString(instance.getFlavour());
            parcel.writeString(instance.getUserGroupType());
            parcel.writeString(instance.getInviteId());
            parcel.writeInt(instance.getNumberUnread());
            parcel.writeString(instance.getLastMessage());
            parcel.writeString(instance.getGroupImage());
            // Same -1 convention as the flags map, keeping a null list apart from an empty one.
            if(instance.getUsers() == null)
                parcel.writeInt(-1);
            else
            {
                parcel.writeInt(instance.getUsers().size());
                com.aldenix.core.model.Subscription subscription;
                for(Iterator<Subscription> userIterator = instance.getUsers().iterator(); userIterator.hasNext(); com.aldenix.core.model.Subscription$$Parcelable.write(subscription, parcel, i, identitycollection))
                    subscription = userIterator.next();

            }
            // The Long is written as a presence marker, -1 when null and 1 otherwise, followed by
            // the long value only when present.
            if(instance.getLastPodcast() == null)
                parcel.writeInt(-1);
            else
            {
                parcel.writeInt(1);
                parcel.writeLong(instance.getLastPodcast().longValue());
            }
            parcel.writeString(instance.getAliasLink());
            parcel.writeString(instance.getAdminName());
            parcel.writeInt(instance.getFollowers());
            parcel.writeInt(instance.isRemoved() ? 1 : 0);
            parcel.writeString(instance.getName());
            parcel.writeString(instance.getThumb64());
        }
    }

    /**
     * Android rebuilds the wrapper through this creator; each createFromParcel starts a new
     * IdentityCollection, matching writeToParcel.
     */
    public static final Parcelable.Creator<Feed$$Parcelable> CREATOR = new Parcelable.Creator<Feed$$Parcelable>() {


        public Feed$$Parcelable createFromParcel(Parcel parcel)
        {
            return new Feed$$Parcelable(com.aldenix.core.model.Feed$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public Feed$$Parcelable[] newArray(int i)
        {
            return new Feed$$Parcelable[i];
        }

    }
;

    /**
     * Returns the wrapped Feed, either the one passed in or the one rebuilt by the creator.
     */
    public com.aldenix.core.model.Feed getParcel()
    {
        return feed$$0;
    }

    /**
     * Mirrors write step for step. The leading int is the identity key: if it is already in the
     * collection the stored Feed is returned without reading anything more. Otherwise a slot is
     * reserved, an empty Feed is registered under it and its properties are read in write's order,
     * so nested objects that point back at this Feed resolve to the same instance.
     */
    public static com.aldenix.core.model.Feed read(Parcel parcel, IdentityCollection identitycollection)
    {
        int identity = parcel.readInt();
        if(identitycollection.containsKey(identity))
        {
            // A key that is still only reserved belongs to an object under construction, and this
            // case aborts with ParcelerRuntimeException instead of returning it.
            if(identitycollection.isReserved(identity))
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            return (com.aldenix.core.model.Feed)identitycollection.get(identity);
        }
        int reservation = identitycollection.reserve();
        com.aldenix.core.model.Feed feed = new com.aldenix.core.model.Feed();
        // Registering the object before reading its fields is what lets nested reads that refer
        // back to it receive this same Feed.
        identitycollection.put(reservation, feed);
        feed.setFeedUrl(parcel.readString());
        // Any marker other than 1 reads as false.
        int count = parcel.readInt();
        boolean allowDirect = false;
        if(count == 1)
            allowDirect = true;
        feed.setAllowDirect(allowDirect);
        feed.setForumCategories(parcel.readInt());
        feed.setBio(parcel.readString());
        int value;
        boolean enabled;
        ArrayList<Subscription> users;
        int index;
        if(parcel.readInt() == 1)
            enabled = true;
        else
            enabled = false;
        feed.setAllowFeedForums(enabled);
        if(parcel.readInt() == 1)
            value = 1;
        else
            value = 0;
        feed.setAllowClaim(value == 1);
        feed.setForumMembers(parcel.readInt());
        feed.setPlaysUniqueCount(parcel.readInt());
        feed.setRssLink(parcel.readString());
        if(parcel.readInt() == 1)
            value = 1;
        else
            value = 0;
        feed.setAllowPodcastCategories(value == 1);
        feed.setPodcastCount(parcel.readInt());
        feed.setPlaysCount(parcel.readInt());
        feed.setFollowing(parcel.readInt());
        feed.setForumCountPrivate(parcel.readInt());
        feed.setForumCount(parcel.readInt());
        feed.setGroupType(parcel.readString());
        feed.setHash0(parcel.readString());
        feed.setSaveForwardProtect(parcel.readInt());
        feed.setInviteLink(parcel.readString());
        feed.setBackgroundImage(parcel.readString());
        count = parcel.readInt();
        HashMap<String, String> flags = null;
        if(count >= 0)
        {
            // initialHashMapCapacity sizes the map from the entry count read above.
            flags = new HashMap<>(MapsUtil.initialHashMapCapacity(count));
            value = 0;
            for(; value < count; value++)
                flags.put(parcel.readString(), parcel.readString());

        }
        feed.setFlags(flags);
        if(parcel.readInt() == 1)
            value = 1;
        else
            value = 0;
        feed.setIsOnline(value == 1);
        // These sit in the same position as in write so the Message and Subscription data line up;
        // they share the collection and can return instances already seen.
        feed.setLastMessageObject(com.aldenix.core.model.Message$$Parcelable.read(parcel, identitycollection));
        feed.setSubscription(com.aldenix.core.model.Subscription$$Parcelable.read(parcel, identitycollection));
        if(parcel.readInt() == 1)
            value = 1;
        else
            value = 0;
        feed.setRemote(value == 1);
        feed.setPosts(parcel.readLong());
        feed.setPlatform(parcel.readString());
        feed.setOnlyAdminProtect(parcel.readInt());
        feed.setCreatedAt(parcel.readString());
        feed.setMyNotification(parcel.readInt());
        if(parcel.readInt() == 1)
            value = 1;
        else
            value = 0;
        feed.setNotificationDontGroup(value == 1);
        feed.setAdminId(parcel.readString());
        feed.setJoinedAtDate((Date)parcel.readSerializable());
        feed.setPalette(StreamPalette$$Parcelable.read(parcel, identitycollection));
        feed.setId(parcel.readString());
        feed.setDisclaimer(parcel.readString());
        feed.setLastText(parcel.readString());
        feed.setLastTextCipher(parcel.readString());
        feed.setHeaderBackgroundImage(parcel.readString());
        feed.setFlavour(parcel.readString());
        feed.setUserGroupType(parcel.readString());
        feed.setInviteId(parcel.readString());
        feed.setNumberUnread(parcel.readInt());
        feed.setLastMessage(parcel.readString());
        feed.setGroupImage(parcel.readString());
        // value now carries the users list size: -1 leaves the list null, 0 gives an empty list.
        value = parcel.readInt();
        users = null;
        if(value >= 0)
        {
            users = new ArrayList<>(value);
            index = 0;
            for(; index < value; index++)
                users.add(com.aldenix.core.model.Subscription$$Parcelable.read(parcel, identitycollection));

        }
        feed.setUsers(users);
        Long lastPodcast = null;
        // Any non-negative marker means a long follows; write only uses 1 and -1.
        if(parcel.readInt() >= 0)
            lastPodcast = Long.valueOf(parcel.readLong());
        feed.setLastPodcast(lastPodcast);
        feed.setAliasLink(parcel.readString());
        feed.setAdminName(parcel.readString());
        feed.setFollowers(parcel.readInt());
        if(parcel.readInt() == 1)
            enabled = true;
        else
            enabled = false;
        feed.setRemoved(enabled);
        feed.setName(parcel.readString());
        feed.setThumb64(parcel.readString());
        // Stores the finished Feed under the key read from the parcel, so later back-references
        // with that key return it.
        identitycollection.put(identity, feed);
        return feed;
    }
}
