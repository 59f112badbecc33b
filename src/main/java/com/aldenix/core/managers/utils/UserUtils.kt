/*
 * Converts channel, subscription and like records into User objects and reads their per-channel
 * fields back out. Each converter builds a fresh User, keeps the source record as its attachment,
 * and fills only the name, image and thumbnail trio that matches the channel type, except
 * likesToUser, which fills all three trios through userSetAll. getUserChannelData reads the same
 * trios back, so writers and reader must agree on which fields belong to which type. Background
 * helpers wrap a user's stored background and palette, or fixed white and black presets, into
 * UserBackgroundData.
 */
package com.aldenix.core.managers.utils

import com.aldenix.core.managers.enums.ChannelType
import com.aldenix.core.model.Likes
import com.aldenix.core.model.Subscription
import com.aldenix.core.model.User
import com.aldenix.core.model.base.StreamBase
import com.aldenix.core.model.base.StreamPalette
import com.aldenix.core.model.base.StreamPaletteColor

object UserUtils {

    @JvmStatic
    fun channelToUser(base: StreamBase): User {

        val user = User()
        user.uid = base.id
        user.attachment = base

        (ChannelUtils.channelUserType(base) ?: ChannelUtils.channelType(base))?.let {
            // The user type from ChannelUtils wins over the channel type; if both are null this
            // block is skipped and the user keeps only uid and attachment.
            when (it) {
                ChannelType.GROUP -> {
                    user.firstName = base.name ?: ""
                    // Every type takes its image from linkOptimized.groupImage, with a missing one
                    // stored as an empty string while thumb64 stays nullable.
                    user.profileImage = base.linkOptimized.groupImage ?: ""
                    user.profileThumb64 = base.thumb64
                }
                ChannelType.FORUM -> {
                    user.userName = base.name ?: ""
                    user.forumImage = base.linkOptimized.groupImage ?: ""
                    user.forumThumb64 = base.thumb64
                }
                ChannelType.FEED -> {
                    user.feedName = base.name ?: ""
                    user.feedImage = base.linkOptimized.groupImage ?: ""
                    user.feedThumb64 = base.thumb64
                }
            }
        }

        return user
    }

    @JvmStatic
    fun subscriptionToUser(sub: Subscription): User {

        val user = User()
        // A missing userId becomes an empty uid rather than null.
        user.uid = sub.userId ?: ""
        user.isOnline = sub.isOnline
        user.attachment = sub

        var type = ChannelType.fromCommonType(sub.channelType)
        val userGroupType = sub.userGroupType
        // A null or blank userGroupType keeps the type derived from channelType; any other value
        // replaces it.
        if (!userGroupType.isNullOrBlank())
            type = ChannelType.fromCommonType(userGroupType)

        when (type) {
            ChannelType.GROUP -> {
                user.firstName = sub.name ?: ""
                user.profileImage = sub.thumb ?: ""
                user.profileThumb64 = sub.thumb64
            }
            ChannelType.FORUM -> {
                user.userName = sub.name ?: ""
                user.forumImage = sub.thumb ?: ""
                user.forumThumb64 = sub.thumb64
            }
            ChannelType.FEED -> {
                user.feedName = sub.name ?: ""
                user.feedImage = sub.thumb ?: ""
                user.feedThumb64 = sub.thumb64
            }
        }

        // These are set whatever the resolved type, even when no name trio was filled.
        user.subscriptionId = sub.id
        user.inviterId = sub.inviterId

        return user
    }

    @JvmStatic
    fun likesToUser(likes: Likes): User {

        val user = User()
        user.uid = likes.user_id ?: ""
        user.attachment = likes

        // Likes carry no channel type, so the same name and thumbnail fill every trio and thumb64
        // defaults to null.
        userSetAll(user, likes.user_name, likes.user_thumb)

        return user
    }

    @JvmStatic
    fun userSetAll(
        user: User,
        name: String?,
        thumb: String?,
        thumb64: String? = null
    ): User {

        // Nulls are written as given, unlike the converters above, which substitute empty strings,
        // and any earlier values are overwritten.
        user.firstName = name
        user.userName = name
        user.feedName = name
        user.profileImage = thumb
        user.forumImage = thumb
        user.feedImage = thumb

        user.profileThumb64 = thumb64
        user.forumThumb64 = thumb64
        user.feedThumb64 = thumb64

        return user
    }

    /**
     * Name and image are non-null here; getUserChannelData turns null user fields into empty
     * strings.
     */
    data class UserChannelData(
        val user: User,
        val name: String,
        val image: String,
        val thumb64: String? = null
    )

    @JvmStatic
    fun getUserChannelData(user: User, channelType: ChannelType): UserChannelData
    {
        // For FORUM, for example, this returns userName, forumImage and forumThumb64.
        return when (channelType) {
            ChannelType.GROUP -> UserChannelData(
                user, user.firstName ?: "", user.profileImage ?: "",
                user.profileThumb64
            )
            ChannelType.FORUM -> UserChannelData(
                user, user.userName ?: "", user.forumImage ?: "",
                user.forumThumb64
            )
            ChannelType.FEED -> UserChannelData(
                user, user.feedName ?: "", user.feedImage ?: "",
                user.feedThumb64
            )
        }
    }

    data class UserBackgroundData(
        val user: User,
        val type: StreamPalette.BackgroundType,
        val background: String?,
        val palette: StreamPalette?
    )

    @JvmStatic
    fun getUserBackgroundData(user: User, channelType: ChannelType): UserBackgroundData?
    {
        /**
         * Type and string both derive from groupBackground; the string is null when
         * resolveBackground returns null.
         */
        val backgroundType = StreamPalette.getBackgroundType(user.groupBackground)
        val backgroundString = StreamPalette.resolveBackground(user.groupBackground)?.toString()
        val userPalette = user.groupPalette

        return UserBackgroundData(user, backgroundType, backgroundString, userPalette)
    }

    @JvmStatic
    fun makeUserWhiteWallpaperData(user: User): UserBackgroundData
    {
        // The white preset is a REMOTE type with neither a background string nor a palette.
        return UserBackgroundData(user, StreamPalette.BackgroundType.REMOTE, null, null)
    }

    @JvmStatic
    fun makeUserBlackWallpaperData(user: User): UserBackgroundData
    {
        val type = StreamPalette.BackgroundType.BLACK
        val background = StreamPalette.blackBackgroundUri.toString()
        val palette = StreamPalette()
        // The Long literal 0xFF000000 becomes the Int -16777216, an opaque black ARGB value with
        // alpha 0xFF.
        palette.background = StreamPaletteColor.fromRGB(0xFF000000.toInt())

        return UserBackgroundData(user, type, background, palette)
    }
}
