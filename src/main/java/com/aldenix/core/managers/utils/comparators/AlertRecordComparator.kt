/*
 * Orders alert records by relevant date, with the type's multiplier setting direction and a null
 * record or date counting as the current time.
 */
package com.aldenix.core.managers.utils.comparators

import com.aldenix.core.model.AlertRecord
import java.util.Comparator
import java.util.Date

class AlertRecordComparator(val type: Type) : Comparator<AlertRecord?> {

    override fun compare(o1: AlertRecord?, o2: AlertRecord?): Int {
        return type.mul * (o1?.relevantDate ?: Date()).compareTo(o2?.relevantDate ?: Date())
    }

    /**
     * DESC's -1 flips every comparison result, so later dates come first.
     */
    enum class Type(val mul: Int) {
        ASC(1),
        DESC(-1)
    }
}
