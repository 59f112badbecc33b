/*
 * Orders podcast categories by name or by count, chosen by the mode, with the type's multiplier
 * reversing the result for DESC.
 */
package com.aldenix.core.managers.utils.comparators

import com.aldenix.core.model.PodcastCategory
import java.util.Comparator

class PodcastCategoryComparator(
    val mode: Mode = Mode.NAME,
    val type: Type) : Comparator<PodcastCategory?> {

    override fun compare(o1: PodcastCategory?, o2: PodcastCategory?) =
        when (mode) {
            Mode.NAME -> compareName(o1, o2)
            Mode.COUNT -> compareCount(o1, o2)
        }

    private fun compareName(o1: PodcastCategory?, o2: PodcastCategory?) =
        type.mul * (o1?.name ?: "").compareTo(o2?.name ?: "")

    /**
     * Null categories or counts count as 0; for example, counts 3 and 5 give -1 under ASC and 1
     * under DESC.
     */
    private fun compareCount(o1: PodcastCategory?, o2: PodcastCategory?) =
        type.mul * (o1?.count ?: 0).compareTo((o2?.count ?: 0))

    enum class Type(val mul: Int) {
        ASC(1),
        DESC(-1)
    }

    enum class Mode {
        NAME,
        COUNT
    }
}
