/*
 * Orders messages by server timestamp date, ascending or descending by the type's multiplier; a
 * null message or date is treated as the current time.
 */
package com.aldenix.core.managers.utils.comparators

import com.aldenix.core.model.Message
import java.util.Comparator
import java.util.Date

class MessageComparator(val type: Type) : Comparator<Message?> {

    override fun compare(o1: Message?, o2: Message?): Int {
        return type.mul * (o1?.serverTimestampDate ?: Date()).compareTo(o2?.serverTimestampDate ?: Date())
    }

    enum class Type(val mul: Int) {
        ASC(1),
        DESC(-1)
    }
}
