package com.aldenix.core.managers

import java.util.concurrent.Callable

/**
 * True only when nothing is stored yet under readName, so each message is marked read once.
 */
internal class MarkMessageReadReadsCallable( private val readsMonitor: SHReadsManager.ReadsMonitor,
                                            private val readName: String?) : Callable<Boolean> {

    override fun call(): Boolean = readsMonitor.getStoredById(readName!!)?.value == null
}
