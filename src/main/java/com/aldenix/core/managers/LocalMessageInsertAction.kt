/*
 * Stores a message with upsertMerge and, only when fire is set, publishes a local event: UPDATED
 * if upsertMerge returned a negative number, CREATED otherwise. The event carries msg.copy()
 * rather than msg itself; without fire the result is ignored.
 */
package com.aldenix.core.managers

import com.aldenix.core.db.dataAccess.MessageDataAccess
import com.aldenix.core.model.Message
import com.aldenix.core.monitor.Monitor
import io.reactivex.functions.Action

internal class LocalMessageInsertAction(private val fire: Boolean, private val msg: Message)
    : Action {
    override fun run() {
        if (fire)
            if (MessageDataAccess.getMessageDao().upsertMerge(msg) < 0)
                SHMessageManager.pushLocalEvent(
                        Monitor.Event(Monitor.EventType.UPDATED, msg.copy()))
            else
                SHMessageManager.pushLocalEvent(
                        Monitor.Event(Monitor.EventType.CREATED, msg.copy()))
        else MessageDataAccess.getMessageDao().upsertMerge(msg)
    }
}
