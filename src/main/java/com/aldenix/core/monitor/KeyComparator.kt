package com.aldenix.core.monitor

import java.util.Comparator

/***
 * <RK> type of key in Record
 * <T> type of value in Record
 */
internal class KeyComparator<RK : Comparable<RK>, T>
    : Comparator<com.aldenix.core.monitor.CollectionMonitor.Record<RK, T>> {
    /**
     * Orders by key alone. A null record or key compares equal to everything.
     */
    override fun compare(o1: com.aldenix.core.monitor.CollectionMonitor.Record<RK, T>?, o2: com.aldenix.core.monitor.CollectionMonitor.Record<RK, T>?): Int {
        val ok1 = o1?.key
        val ok2 = o2?.key
        return when {
            (ok1 == null) || (ok2 == null) -> 0
            else -> ok1.compareTo(ok2)
        }
    }
}
