/*
 * Gives the length limit for text, captions, replies and comments for each ChannelType, and holds
 * fixed length limits for names, descriptions, URLs, categories and media counts. Each lookup is
 * an exhaustive `when` over GROUP, FORUM and FEED with no else branch. A new ChannelType value
 * therefore makes all four lookups fail to compile until each one handles it.
 */
package com.aldenix.core.config

import com.aldenix.core.managers.enums.ChannelType

object Limits {

    @JvmStatic
    fun getTextLimitForType(type: ChannelType): Int {
        return when (type) {
            ChannelType.GROUP -> GROUP_TEXT_LIMIT
            ChannelType.FORUM -> FORUM_TEXT_LIMIT
            ChannelType.FEED  -> FEED_TEXT_LIMIT
        }
    }

    @JvmStatic
    fun getCaptionLimitForType(type: ChannelType): Int {
        return when (type) {
            ChannelType.GROUP -> GROUP_CAPTION_LIMIT
            ChannelType.FORUM -> FORUM_CAPTION_LIMIT
            ChannelType.FEED  -> FEED_CAPTION_LIMIT
        }
    }

    /**
     * Only GROUP has a reply limit. FORUM and FEED return 0.
     */
    @JvmStatic
    fun getReplyLimitForType(type: ChannelType): Int {
        return when (type) {
            ChannelType.GROUP -> GROUP_REPLY_LIMIT
            ChannelType.FORUM -> 0
            ChannelType.FEED  -> 0
        }
    }

    /**
     * This is the mirror of the reply lookup: GROUP returns 0, while FORUM and FEED return their
     * comment limits.
     */
    @JvmStatic
    fun getCommentLimitForType(type: ChannelType): Int {
        return when (type) {
            ChannelType.GROUP -> 0
            ChannelType.FORUM -> FORUM_COMMENT_LIMIT
            ChannelType.FEED  -> FEED_COMMENT_LIMIT
        }
    }

    const val GROUP_NAME_LIMIT = 40
    const val GROUP_PROFILE_NAME_LIMIT = 25
    const val GROUP_TEXT_LIMIT = 10000
    const val GROUP_CAPTION_LIMIT = 2000
    const val GROUP_REPLY_LIMIT = 10000

    const val FORUM_NAME_LIMIT = 65
    const val FORUM_PROFILE_NAME_LIMIT = 25
    const val FORUM_DESCRIPTION_LIMIT = 500
    const val FORUM_TEXT_LIMIT = 5000
    const val FORUM_COMMENT_LIMIT = 5000
    const val FORUM_CAPTION_LIMIT = 2000

    const val FEED_DESCRIPTION_LIMIT = 250
    const val FEED_URL_LIMIT = 100
    const val FEED_NAME_LIMIT = 35
    const val FEED_PROFILE_NAME_LIMIT = 35
    const val FEED_RSS_LIMIT = 150
    const val FEED_TEXT_LIMIT = 2000
    const val FEED_COMMENT_LIMIT = 2000
    const val FEED_CAPTION_LIMIT = 2000

    /**
     * These limits are shared by all channel types and are not chosen by ChannelType.
     */
    const val TIMESTAMP_NAME_LIMIT = 15
    const val FORWARD_NAME_LIMIT = 25
    const val REPLY_NAME_LIMIT = 15
    const val REPLY_TEXT_LIMIT = 150
    const val READMORE_LIMIT = 150

    const val CATEGORY_NAME = 50
    const val CATEGORY_DESCRIPTION = 160

    const val MEDIA_MESSAGE_LIMIT = 10
}
