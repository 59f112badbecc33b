/*
 * Wraps SHOperationManager.getReads as a one-argument function: the base date and user are bound
 * at construction, so only the set of reader-record entries is supplied per call.
 */
package com.aldenix.core.managers

import com.aldenix.core.model.SeenReader
import com.aldenix.core.model.User
import com.aldenix.core.monitor.CollectionMonitor
import java.util.Date

class BindToMessageReadsFunction(private val baseDate: Date, private val user: User)
    : Function1<Set<Map.Entry<String, CollectionMonitor.Record<String, SeenReader>>>, Int> {

    /**
     * The result is whatever Int getReads returns for this set, date and user.
     */
    override fun invoke(set: Set<Map.Entry<String, CollectionMonitor.Record<String, SeenReader>>>): Int = SHOperationManager.getReads(set, baseDate, user)
}
