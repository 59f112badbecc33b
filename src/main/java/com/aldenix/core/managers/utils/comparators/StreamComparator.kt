/*
 * Orders streams by last timestamp date, with DESC negating the result and a null stream or date
 * counting as the current time.
 */
package com.aldenix.core.managers.utils.comparators

import com.aldenix.core.model.base.StreamBase
import java.util.Comparator
import java.util.Date

open class StreamComparator(val type: Type) : Comparator<StreamBase?> {

    override fun compare(o1: StreamBase?, o2: StreamBase?): Int {
        return type.mul * (o1?.lastTimestampDate ?: Date())
            .compareTo(o2?.lastTimestampDate ?: Date())
    }

    enum class Type(val mul: Int) {
        ASC(1),
        DESC(-1)
    }


}
