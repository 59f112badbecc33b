/*
 * Holds pools keyed by their class's simple name, so getPool finds one by class and release frees
 * each of them.
 */
package com.aldenix.core.shared.storage

class PoolStorage(vararg pools:Pool) {
    private val pools = HashMap<String, Pool>()

    init {
        for (p in pools) {
            // A second pool of the same class replaces the first.
            this.pools[p.javaClass.simpleName] = p
        }
    }

    fun <T:Pool>getPool(clazz: Class<T>): T? {
        @Suppress("UNCHECKED_CAST")
        return pools[clazz.simpleName] as? T
    }

    fun release() {
        pools.values.forEach{ it.release() }
    }
}
