/*
 * Orders podcasts by server timestamp, using the attached message's timestamp when the podcast has
 * none, and the current time when neither exists.
 */
package com.aldenix.core.managers.utils.comparators

import com.aldenix.core.model.Podcast
import java.util.Comparator
import java.util.Date

class PodcastComparator(val type: Type) : Comparator<Podcast?> {

    override fun compare(o1: Podcast?, o2: Podcast?): Int {
        val time1 = o1?.serverTs ?: o1?.attachedMessage?.serverTs ?: Date().time
        val time2 = o2?.serverTs ?: o2?.attachedMessage?.serverTs ?: Date().time
        // Yields exactly -1, 0 or 1 before the multiplier applies.
        return type.mul * when {
            time1 < time2 -> -1
            time1 == time2 -> 0
            else -> 1
        }
    }

    enum class Type(val mul: Int) {
        ASC(1),
        DESC(-1)
    }
}
