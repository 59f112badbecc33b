/*
 * Removes a message from the local message table by id, optionally deleting its stored media
 * first, then pushes a REMOVED local event for it.
 */
package com.aldenix.core.managers

import com.aldenix.core.db.dataAccess.MessageDataAccess
import com.aldenix.core.managers.utils.MediaUtils
import com.aldenix.core.model.Message
import com.aldenix.core.monitor.Monitor
import io.reactivex.functions.Action

class RemoveLocalMessageAction(private val deleteTemp: Boolean, private val msg: Message) : Action {
    override fun run() {
        if(deleteTemp) {
            msg.localMediaData?.let { MediaUtils.deleteMedia(it) }
        }
        MessageDataAccess.getMessageDao().deleteMessageById(msg.id)
        SHMessageManager.pushLocalEvent(Monitor.Event(Monitor.EventType.REMOVED, msg.copy()))
    }
}
