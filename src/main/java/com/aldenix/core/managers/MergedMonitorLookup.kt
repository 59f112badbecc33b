/*
 * Adapts a monitor factory to a String-keyed function that ignores its argument and always builds
 * the monitor for the key fixed at construction.
 */
package com.aldenix.core.managers

import com.aldenix.core.model.Message
import com.aldenix.core.monitor.MergedCollectionMonitor

internal class MergedMonitorLookup(private val factory: (String) -> MergedCollectionMonitor<String, String, Message>,
                                   private val key: String) : (String) -> MergedCollectionMonitor<String, String, Message> {
    override fun invoke(it: String): MergedCollectionMonitor<String, String, Message> {
        return factory(key)
    }
}
