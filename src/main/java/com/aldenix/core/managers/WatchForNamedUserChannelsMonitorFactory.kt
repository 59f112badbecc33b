/*
 * Creates a merged stream monitor keyed by the string passed to invoke, for use as a map-entry
 * factory.
 */
package com.aldenix.core.managers

import com.aldenix.core.model.base.StreamBase
import com.aldenix.core.monitor.MergedMonitor

internal object WatchForNamedUserChannelsMonitorFactory : Function1<String, MergedMonitor<String, StreamBase>> {

    override fun invoke(it: String): MergedMonitor<String, StreamBase> {
        return MergedMonitor(it)
    }
}
