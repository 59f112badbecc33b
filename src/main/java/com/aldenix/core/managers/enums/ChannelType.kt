/*
 * Maps the three channel kinds to and from lowercase string codes and to single-bit flags, so that
 * a set of kinds can be combined into one integer mask.
 */
package com.aldenix.core.managers.enums

import kotlin.jvm.JvmStatic
import org.parceler.Parcel

@Parcel
enum class ChannelType {
    FEED, FORUM, GROUP;

    companion object {
        /**
         * Any unrecognized code falls back to GROUP rather than failing.
         */
        @JvmStatic fun fromCommonType(groupType: String): ChannelType =
            when(groupType){
                "feed"  -> FEED
                "forum" -> FORUM
                "group" -> GROUP
                else -> GROUP
            }

        @JvmStatic fun toCommonType(type: ChannelType): String =
            when(type) {
                FEED  -> "feed"
                FORUM -> "forum"
                GROUP -> "group"
            }

        @JvmStatic fun toIndexMask(type: ChannelType): Int =
            when(type) {
                FEED  -> 4
                FORUM -> 2
                GROUP -> 1
            }

        /**
         * Each kind has its own bit, so this gives 4 or 2 or 1 = 7.
         */
        @JvmStatic fun allIndexMask(): Int =
            toIndexMask(FEED) or toIndexMask(FORUM) or toIndexMask(GROUP)
    }
}
