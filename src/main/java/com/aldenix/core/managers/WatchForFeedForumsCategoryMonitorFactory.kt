/*
 * Builds a feed-forums monitor in CATEGORY mode for the stored key, category id and admin flag,
 * ignoring the invoke argument.
 */
package com.aldenix.core.managers

import com.aldenix.core.managers.SHChannelManager.FeedForumsMonitor

internal class WatchForFeedForumsCategoryMonitorFactory(private val key: String, private val categoryId: String, private val asAdmin: Boolean) : Function1<String, FeedForumsMonitor> {

    override fun invoke(it: String): FeedForumsMonitor {
        return FeedForumsMonitor(key, categoryId, FeedForumsMonitor.Mode.CATEGORY, asAdmin)
    }
}
