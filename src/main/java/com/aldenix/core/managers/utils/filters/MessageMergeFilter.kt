/*
 * Passes only messages whose merge id is null, empty or whitespace, so messages merged into a
 * parent are dropped.
 */
package com.aldenix.core.managers.utils.filters

import com.aldenix.core.model.Message
import com.aldenix.core.monitor.CollectionMonitorProxy

open class MessageMergeFilter : CollectionMonitorProxy.Filter<Message> {
    override fun test(value: Message): Boolean {
        return value.mergeId.isNullOrBlank()
    }
}
