/*
 * Moves stream objects (feeds, group channels, forums) through Android Intents and Bundles, and
 * answers questions about dialog channels. Packing stores a Parceler wrapper under one key and the
 * type's string code under another. Unpacking reads the code back through
 * ChannelType.fromCommonType, unwraps the parcel, and on any failure returns null or passes nulls
 * to a callback. The dialog helpers find the other member of a two-person Channel, either from its
 * user list or from its id, and copy that user's name and image onto the channel.
 */
package com.aldenix.core.managers.utils

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import com.aldenix.core.helper.Base64Util
import com.aldenix.core.managers.enums.ChannelType
import com.aldenix.core.model.Channel
import com.aldenix.core.model.Feed
import com.aldenix.core.model.Forum
import com.aldenix.core.model.Subscription
import com.aldenix.core.model.base.StreamBase
import org.parceler.Parcels

object ChannelUtils {

    const val INTENT_EXTRA_STREAM = "EXTRA_STREAM"
    const val BUNDLE_STREAM_BASE_KEY = "BUNDLE_STREAM_BASE_KEY"
    const val BUNDLE_CHANNEL_TYPE_KEY = "BUNDLE_CHANNEL_TYPE_KEY"

    /**
     * Picks the Parceler wrapper by concrete class; anything that is not a Feed, Channel or Forum,
     * including null, yields null.
     */
    @JvmStatic
    fun pack(base: StreamBase?): Parcelable? =
         when(base) {
            is Feed    -> Parcels.wrap(Feed::class.java, base)
            is Channel -> Parcels.wrap(Channel::class.java, base)
            is Forum   -> Parcels.wrap(Forum::class.java, base)
            else -> null
        }


    /**
     * A Channel counts as GROUP here, and this is the type code that pack writes to bundles.
     */
    @JvmStatic
    fun channelType(base: StreamBase?): ChannelType? =
        when(base) {
            is Feed    -> ChannelType.FEED
            is Channel -> ChannelType.GROUP
            is Forum   -> ChannelType.FORUM
            else -> null
        }

    @JvmStatic
    fun isDialog(base: StreamBase?): Boolean =
            if(base is Channel)
                base.isDialog
            else
                false

    /**
     * Prefers the userGroupType code when it is non-blank; otherwise it falls back to the
     * class-based type, so a null base gives null.
     */
    @JvmStatic
    fun channelUserType(base: StreamBase?): ChannelType? {
        val userGroupType = base?.userGroupType
        return if(userGroupType.isNullOrBlank())
            channelType(base)
        else
            ChannelType.fromCommonType( userGroupType)
    }

    @JvmStatic
    fun unpack(parcelable: Parcelable?, channelType: ChannelType): StreamBase? {
        if(parcelable==null) return null
        // Any unwrap exception is swallowed and reported as null.
        return try {
            when(channelType) {
                ChannelType.FEED  -> Parcels.unwrap(parcelable)
                ChannelType.FORUM -> Parcels.unwrap(parcelable)
                ChannelType.GROUP -> Parcels.unwrap(parcelable)
            }
        } catch(ex: Exception) {
            null
        }
    }

    @JvmStatic
    fun pack(base: StreamBase?, intent: Intent): Boolean {
        val bundle = Bundle()
        val res =  pack(base, bundle)
        // The intent gains the extra only when the base had a recognized type.
        if(res) intent.putExtra(INTENT_EXTRA_STREAM, bundle)
        return res
    }

    @JvmStatic
    fun pack(base: StreamBase?, bundle: Bundle): Boolean {
        val type = channelType(base)
        if(type!=null) {
            bundle.putParcelable(BUNDLE_STREAM_BASE_KEY,  pack(base))
            bundle.putString(BUNDLE_CHANNEL_TYPE_KEY, ChannelType.toCommonType(type))
            return true
        }
        return false
    }

    @JvmStatic
    fun pack(channelType: ChannelType, bundle: Bundle): Bundle =
            bundle.apply {
                putString(BUNDLE_CHANNEL_TYPE_KEY, ChannelType.toCommonType(channelType))
            }

    @JvmStatic
    fun unpack(intent: Intent?): StreamBase? {
        intent?.getBundleExtra(INTENT_EXTRA_STREAM)?.let {
            return unpack(it)
        }
        return null
    }

    @JvmStatic
    fun unpack(bundle: Bundle?): StreamBase? {
        if(bundle==null) return null
        return try {
            // A missing type key becomes an unrecognized code, which fromCommonType turns into
            // GROUP.
            val channelTypeString = bundle.getString(BUNDLE_CHANNEL_TYPE_KEY) ?: ""
            val channelType = ChannelType.fromCommonType(channelTypeString)
            unpack(bundle.getParcelable(BUNDLE_STREAM_BASE_KEY), channelType)
        } catch(ex: Exception) {
            null
        }
    }

    @JvmStatic
    inline fun unpack(intent: Intent?, completion: (StreamBase?, ChannelType?) -> Boolean): Boolean {
        intent?.getBundleExtra(INTENT_EXTRA_STREAM)?.let {
            return unpack(it, completion)
        }
        return completion(null, null)
    }

    @JvmStatic
    inline fun unpack(bundle: Bundle?, completion: (StreamBase?, ChannelType?) -> Boolean): Boolean {
        return try {
            // Any exception while reading or unwrapping becomes completion(null, null), and the
            // completion's result is returned in every case.
            if(bundle==null) return completion(null, null)
            val channelTypeString = bundle.getString(BUNDLE_CHANNEL_TYPE_KEY) ?: ""
            val channelType = ChannelType.fromCommonType(channelTypeString)
            completion( unpack(bundle.getParcelable(BUNDLE_STREAM_BASE_KEY), channelType), channelType)
        } catch(ex: Exception) {
            completion(null, null)
        }

    }

    /**
     * Decodes in place: only the cipher tag "v1" triggers Base64 decoding of lastText, any other
     * or null tag leaves it untouched, and the same object is returned.
     */
    @JvmStatic
    fun decode(base: StreamBase?): StreamBase? {
        if(base != null)
            when (base.lastTextCipher) {
                "v1" -> decodeV1(base)
            }
        return base;
    }

    private fun decodeV1(base: StreamBase) {
        base.lastText = Base64Util.decBase64(base.lastText);
    }

    @JvmStatic
    fun getDialogUser(base: StreamBase): Subscription? {

        if(base is Channel) {

            val subs =  base.users
            val me   =  base.subscription

            // Only a dialog with exactly two users and a known own subscription qualifies; the
            // first user whose id differs from the own id is returned.
            if(me!=null && subs!=null && subs.size == 2 && base.isDialog)
                for (sub in subs)
                    if(sub.userId != me.userId)
                        return sub
        }

        return null
    }

    fun getDialogUserId(base: StreamBase): String? {
        val chId   = base.id;
        val me     = base.subscription;
        val meId   = me?.userId;

        // Dialog ids have the form "d_<userA>_<userB>"; return the part that is not the current user
        if(meId!=null && base is Channel && base.isDialog && chId.startsWith("d_")) {
            // Example: id "d_u1_u2" with own id "u1" gives "u1_u2", a match at 0, and the text
            // after "u1_", which is "u2"; with own id "u2" the match is at 3, and the text before
            // "_u2" is "u1".
            val substring = chId.substring(2)
            val indexOf = substring.indexOf(meId)
            if (indexOf < 0) return null
            return if (indexOf == 0) substring.substring(indexOf + meId.length + 1) else substring.substring(0, indexOf - 1);

        }
        return null
    }

    /**
     * Makes a dialog channel display like its other member; the image and thumb64 are replaced
     * only when that user has a thumb, and non-dialogs are left unchanged.
     */
    fun fixDialog(base: StreamBase) {
        getDialogUser(base)?.let {
            base.name = it.name
            if(it.thumb!=null) {
                base.groupImage = it.thumb;
                base.thumb64 = it.thumb64;
            }
        }
    }

    @JvmStatic
    fun flavourIsFeed(base: StreamBase?): Boolean {
        if(base==null) return false
        return base.getFlag("flavour_hint") == "feed"
    }

    @JvmStatic
    fun dialogWithFeedAdmin(base: StreamBase?): Boolean {
        if(base==null) return false
        if(base is Channel && base.isDialog) {
              getDialogUser(base)?.let {
                  return flavourIsFeed(base) && it.feedId == base.flavour
              }
        }
        return false
    }

    @JvmStatic
    fun numberUnreads(iterable: Iterable<StreamBase>): Int =
        iterable.sumBy { it.numberUnread }

}
