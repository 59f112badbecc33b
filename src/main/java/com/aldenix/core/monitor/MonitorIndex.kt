package com.aldenix.core.monitor

import java.util.Collections
import util.GlueList

class MonitorIndex<RK, T>(val comparator: Comparator<CollectionMonitor.Record<RK, T>>) {

    val index: GlueList<CollectionMonitor.Record<RK, T>> = GlueList()

    /**
     * Stores [record] to position indicated by comparator.
     *
     * @return index position the record stored in.
     */
    fun store(record: CollectionMonitor.Record<RK, T>): Int {
        // On an exact comparator match the new record is inserted before the existing equal one;
        // otherwise at the insertion point decoded from the negative result.
        var pos = search(record)
        if (pos >= 0)
            index.add(pos, record)
        else
            pos = (-1 - pos).also {
                index.add(it, record)
            }
        return pos
    }

    /**
     * Linear scan over the whole index, independent of comparator order.
     */
    fun search(key: String): Int {
        for (i in 0 until index.size) {
            if (index[i].key == key)
                return i
        }
        return -1
    }

    fun search(needle: CollectionMonitor.Record<RK, T>, ensureKey: Boolean = false): Int {
        val binarySearch = Collections.binarySearch(index, needle, comparator)
        // With ensureKey, records that compare equal but carry another key are not a match; the
        // scan checks both sides of the hit.
        if (ensureKey && binarySearch >= 0) {

            // Search the block of equally ordered records for the same key
            for (i in binarySearch until index.size) {
                if (index[i].key == needle.key)
                    return i
                if (comparator.compare(index[i], needle) != 0)
                    break
            }

            for (i in binarySearch - 1 downTo 0) {
                if (comparator.compare(index[i], needle) != 0)
                    break
                if (index[i].key == needle.key)
                    return i
            }

            // No same-key record in the equal block: returns a negative value encoding the hit
            // position as an insertion point, matching binarySearch's convention.
            return -1 - binarySearch
        }
        return binarySearch
    }

    /**
     * Removes element from position [pos].
     * Negative [pos] is allowed just for convenience and does nothing on that case.
     *
     * @return same value specified by [pos] parameter
     */
    fun remove(pos: Int): Int {
        if (pos >= 0)
            index.removeAt(pos)
        return pos
    }

    fun remove(record: CollectionMonitor.Record<RK, T>): Int {
        // Removes only the entry with the same key, not merely an equally ordered one.
        var pos = search(record, true)
        if (pos >= 0)
            index.removeAt(pos)
        return pos
    }

    fun clear() {
        index.clear()
    }

    val size: Int
        get() = index.size

    operator fun get(index: Int): CollectionMonitor.Record<RK, T> {
        return this.index[index]
    }
}
