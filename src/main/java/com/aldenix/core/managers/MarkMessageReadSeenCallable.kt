package com.aldenix.core.managers

import java.util.Date
import java.util.concurrent.Callable

/**
 * True when no seen record is stored for readerName, or the stored one predates baseDate.
 */
internal class MarkMessageReadSeenCallable(private val monitor: SHSeenReaderManager.SeenReaderMonitor,
                                          private val readerName: String?,
                                          private val baseDate: Date) : Callable<Boolean> {
    override fun call(): Boolean =
            monitor.getStoredById(readerName!!)?.value.let { value ->
                value == null || value.timestamp < baseDate.time
            }
}
