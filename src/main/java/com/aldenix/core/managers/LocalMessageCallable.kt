/*
 * Reads one message by the stored id from the local message DAO each time call() runs, so the
 * lookup waits until then.
 */
package com.aldenix.core.managers

import com.aldenix.core.db.dataAccess.MessageDataAccess
import com.aldenix.core.model.Message
import java.util.concurrent.Callable

internal class LocalMessageCallable(private val messageId: String): Callable<Message?> {
    override fun call(): Message? = MessageDataAccess.getMessageDao().getMessageById(messageId)
}
