/*
 * Creates a channel monitor from the key and channel type given at construction; the string passed
 * to invoke is ignored.
 */
package com.aldenix.core.managers

import com.aldenix.core.managers.enums.ChannelType

internal class WatchForChannelMonitorFactory(private val key: String, private val type: ChannelType) : Function1<String, SHChannelManager.ChannelMonitor> {

    override fun invoke(it: String): SHChannelManager.ChannelMonitor {
        return SHChannelManager.ChannelMonitor(key, type)
    }
}
