package util

/**
 * A list kept as a chain of bounded arrays, so inserts and removals in the middle move at most one
 * array's tail instead of the whole list.
 */
class GlueList<T> : AbstractMutableList<T>() {

    /**
     * No chunk is empty and none holds more than CHUNK elements after an add.
     */
    private val chunks = ArrayList<ArrayList<T>>()
    private var count = 0

    override val size: Int
        get() = count

    /** Index of the chunk holding [index] in the first slot, the offset inside it in the second. */
    private fun locate(index: Int): Pair<Int, Int> {
        // Walks chunk by chunk, so lookups cost the number of chunks. A negative index lands in
        // chunk 0, and that chunk's get or set throws.
        var rest = index
        for (c in chunks.indices) {
            val n = chunks[c].size
            if (rest < n) return Pair(c, rest)
            rest -= n
        }
        throw IndexOutOfBoundsException("Index: $index, Size: $count")
    }

    override fun get(index: Int): T {
        val (c, i) = locate(index)
        return chunks[c][i]
    }

    override fun set(index: Int, element: T): T {
        val (c, i) = locate(index)
        return chunks[c].set(i, element)
    }

    override fun add(index: Int, element: T) {
        if (index < 0 || index > count) throw IndexOutOfBoundsException("Index: $index, Size: $count")
        if (index == count) {
            // Appends fill the last chunk up to CHUNK before opening a new one.
            if (chunks.isEmpty() || chunks.last().size >= CHUNK) chunks.add(ArrayList(CHUNK))
            chunks.last().add(element)
        } else {
            val (c, i) = locate(index)
            val chunk = chunks[c]
            chunk.add(i, element)
            if (chunk.size > CHUNK) {
                // A chunk grown to 257 keeps 128 and passes 129 to a new chunk right after it.
                val tail = chunk.subList(CHUNK / 2, chunk.size)
                chunks.add(c + 1, ArrayList(tail))
                // Clears through the sublist, removing the copied tail from the original chunk.
                tail.clear()
            }
        }
        count++
        modCount++
    }

    override fun removeAt(index: Int): T {
        val (c, i) = locate(index)
        val removed = chunks[c].removeAt(i)
        // Empty chunks are dropped, which keeps the no-empty-chunk rule.
        if (chunks[c].isEmpty()) chunks.removeAt(c)
        count--
        modCount++
        return removed
    }

    override fun clear() {
        chunks.clear()
        count = 0
        modCount++
    }

    private companion object {
        const val CHUNK = 256
    }
}
