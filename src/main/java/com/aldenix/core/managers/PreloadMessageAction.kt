/*
 * Inserts a message locally and, only when insert returns a non-negative result, publishes a
 * CREATED event carrying the same msg instance, not a copy.
 */
package com.aldenix.core.managers

import com.aldenix.core.db.dataAccess.MessageDataAccess
import com.aldenix.core.model.Message
import com.aldenix.core.monitor.Monitor
import io.reactivex.functions.Action

internal class PreloadMessageAction(private val msg: Message)
    : Action {
    override fun run() {
        if (MessageDataAccess.getMessageDao().insert(msg) >= 0)
            SHMessageManager.pushLocalEvent(
                    Monitor.Event(Monitor.EventType.CREATED, msg))
    }
}
