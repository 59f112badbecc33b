/*
 * Orders messages by their local timestamp date rather than the server one; a null message or date
 * counts as the current time.
 */
package com.aldenix.core.managers.utils.comparators

import com.aldenix.core.model.Message
import java.util.Comparator
import java.util.Date

class MessageLocalComparator(val type: Type) : Comparator<Message?> {

    override fun compare(o1: Message?, o2: Message?): Int {
        return type.mul * (o1?.timestampDate ?: Date()).compareTo(o2?.timestampDate ?: Date())
    }

    enum class Type(val mul: Int) {
        ASC(1),
        DESC(-1)
    }
}
