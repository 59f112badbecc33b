/*
 * Orders streams by last podcast time, falling back to the server timestamp in milliseconds and
 * then to 0, so streams with neither sort as oldest under ASC.
 */
package com.aldenix.core.managers.utils.comparators

import com.aldenix.core.model.base.StreamBase
import java.util.Comparator

open class StreamPodcastComparator(val type: Type) : Comparator<StreamBase?> {

    override fun compare(o1: StreamBase?, o2: StreamBase?): Int {
        val time1 = o1?.lastPodcast ?: o1?.serverTimestampDate?.time ?: 0L
        val time2 = o2?.lastPodcast ?: o2?.serverTimestampDate?.time ?: 0L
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
