/*
 * Deletes the current user's messages from a chat. For a chat with a recognized channel type, it
 * loads stored messages on the background scheduler and keeps those sent by the cached user or by
 * the sender id "TEST". It then deletes each of them through the message manager. A chat without a
 * channel type completes at once without deleting anything.
 */
package com.aldenix.core.managers.auto.scripts

import com.aldenix.core.db.dataAccess.MessageDataAccess
import com.aldenix.core.managers.SHMessageManager
import com.aldenix.core.managers.SHUserManager
import com.aldenix.core.managers.auto.AutoScript
import com.aldenix.core.managers.executor.BackgroundExecutor
import com.aldenix.core.managers.utils.ChannelUtils
import com.aldenix.core.model.base.StreamBase

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single

class ASClear : AutoScript() {
    override fun prepare(chat: StreamBase, comment: String?):Completable {
        val messageDao = MessageDataAccess.getMessageDao()
        val curUser = SHUserManager.getCachedUser()

        if (ChannelUtils.channelType(chat) != null)
            // At most 10000 stored entries are read; when a comment id is given, its comment
            // thread is scanned instead of the chat's messages.
            return Single.fromCallable {
                    if (comment != null)
                        messageDao.getComments(chat.id, comment, 10000)
                            .filter{ curUser?.uid == it.fromID || "TEST" == it.fromID }.toList()
                    else
                        messageDao.getMessages(chat.id, 10000)
                            .filter{ curUser?.uid == it.fromID || "TEST" == it.fromID }.toList()
            }
                .subscribeOn(BackgroundExecutor.getScheduler())
                .flatMapObservable { Observable.fromIterable(it) }
                .flatMapCompletable { SHMessageManager.deleteMessage(it) }
        else
            return Completable.complete()
    }
}
