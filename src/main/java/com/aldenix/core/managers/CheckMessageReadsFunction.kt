/*
 * Binds a base date and user to SHOperationManager.getReads, so callers pass only the entry set of
 * reader records and receive its Int result.
 */
package com.aldenix.core.managers

import com.aldenix.core.model.SeenReader
import com.aldenix.core.model.User
import com.aldenix.core.monitor.CollectionMonitor
import java.util.Date

class CheckMessageReadsFunction(private val baseDate: Date, private val user: User)
    : Function1<Set<Map.Entry<String, CollectionMonitor.Record<String, SeenReader>>>, Int> {

    override fun invoke(set: Set<Map.Entry<String, CollectionMonitor.Record<String, SeenReader>>>): Int = SHOperationManager.getReads(set, baseDate, user)
}
