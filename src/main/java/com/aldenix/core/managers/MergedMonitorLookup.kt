package com.aldenix.core.managers

import com.aldenix.core.monitor.MergedCollectionMonitor

internal class MergedMonitorLookup(private val factory: (String) -> MergedCollectionMonitor,
                                   private val key: String) : (String) -> MergedCollectionMonitor {
    override fun invoke(it: String): MergedCollectionMonitor {
        // The argument is ignored; the factory always receives the key given at construction.
        return factory(key)
    }
}
