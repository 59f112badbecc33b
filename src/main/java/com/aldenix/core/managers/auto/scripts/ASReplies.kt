/*
 * Builds reply chains in group chats. A first ASAllMessages run posts messages as replyUser. Then
 * each message it posted gets its own ASAllMessages run by user that replies to it, and these runs
 * go one after another.
 */
package com.aldenix.core.managers.auto.scripts

import com.aldenix.core.managers.SHUserManager
import com.aldenix.core.managers.auto.AutoScriptMessages
import com.aldenix.core.managers.enums.ChannelType
import com.aldenix.core.managers.utils.ChannelUtils
import com.aldenix.core.model.User
import com.aldenix.core.model.base.StreamBase
import io.reactivex.Completable

class ASReplies: AutoScriptMessages() {

	companion object {

	}

	// region properties
	var replyUser: User? = null
	// endregion

	// region updateArgs
	override fun updateArgs() {
		super.updateArgs()

		// Without a tome arg the replies come from testUser; with any value, they come from the
		// cached user.
		replyUser = if (args["tome"] == null)
			testUser
		else
			SHUserManager.getCachedUser()
	}
	// endregion

	// region override: prepare
	override fun prepare(chat: StreamBase, comment: String?): Completable {
		val user = user ?: return Completable.error(Error())
		val replyUser = replyUser ?: return Completable.error(Error())

		// Non-group chats and non-blank comments finish at once without sending anything.
		if (ChannelUtils.channelType(chat) != ChannelType.GROUP || !comment.isNullOrBlank())
			return Completable.complete()

		val script = ASAllMessages()
		script.captions = captions
		script.forwardFromType = forwardFromType
		script.reply = reply
		script.user = replyUser

		// The defer makes the messages list be read only after the first script completes, so it
		// holds what that run produced.
		return script.prepare(chat, comment).andThen(Completable.defer {
			var isReceived = false
			val completables = script.messages.mapNotNull {

				// stop after the first message that has a merge id
				if (isReceived)
					return@mapNotNull null

				val mergeId = it.mergeId

				// The message carrying the merge id is still answered; only the ones after it are
				// skipped.
				if (!mergeId.isNullOrBlank())
					isReceived = true

				ASAllMessages().apply {
					captions = this@ASReplies.captions
					forwardFromType = this@ASReplies.forwardFromType
					reply = it
					this.user = user
				}.prepare(chat, comment)
			}

			return@defer Completable.concat(completables)
		})
	}
	// endregion
}
