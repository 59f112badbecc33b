/*
 * Builds a feed-forums monitor in FEED mode for the stored key, feed id and admin flag; the invoke
 * argument is unused.
 */
package com.aldenix.core.managers

internal class WatchForFeedForumsMonitorFactory(private val key: String, private val feedId: String, private val asAdmin: Boolean) : Function1<String, SHChannelManager.FeedForumsMonitor> {

    override fun invoke(it: String): SHChannelManager.FeedForumsMonitor {
        return SHChannelManager.FeedForumsMonitor(key, feedId, SHChannelManager.FeedForumsMonitor.Mode.FEED, asAdmin)
    }
}
