/*
 * Sends count generated text messages to a chat, one after another. updateArgs reads count from
 * args. prepare fixes up captions and clamps each to the channel's reply, comment or text limit.
 * It then generates all texts and sends each one as a prepared message, recording it with
 * putMessage once sent.
 */
package com.aldenix.core.managers.auto.scripts

import com.aldenix.core.config.Limits
import com.aldenix.core.managers.SHMessageManager
import com.aldenix.core.managers.auto.AutoScriptMessages
import com.aldenix.core.managers.utils.ChannelUtils
import com.aldenix.core.model.base.StreamBase
import io.reactivex.Completable
import io.reactivex.Single

/** Sends simple text messages **/
class ASTexts: AutoScriptMessages() {

	companion object {
		private const val DEFAULT_COUNT = 10
		private const val MAX_COUNT = 100

		private const val DEFAULT_CAPTION = 40
	}

	// region properties
	var count: Int

	init {
		count =	DEFAULT_COUNT
	}
	// endregion

	// region updateArgs
	override fun updateArgs() {
		super.updateArgs()

		count = (args["count"] as? Int)
			?: DEFAULT_COUNT
		// A count of 0 becomes 1, and 500 becomes 100.
		count = count.coerceIn(1, MAX_COUNT)
	}
	// endregion

	private fun validate() {
		// validate captions
		if (captions.isEmpty()) {
			captions = listOf(DEFAULT_CAPTION)
		}

		captions = captions.map {
			// Non-positive entries fall back to 40, so [0, 25] becomes [40, 25].
			if (it <= 0) DEFAULT_CAPTION else it.coerceAtLeast(1)
		}
	}

	// region override: prepare
	override fun prepare(chat: StreamBase, comment: String?): Completable {
		val type = ChannelUtils.channelType(chat) ?: return Completable.error(Error())
		val reply = reply
		val replyId = reply?.id
		val count = count

		validate()

		// A reply limit wins over a comment limit, which wins over the plain text limit.
		val boundariesCaptions = if (replyId != null)
			captions.map { it.coerceIn(0, Limits.getReplyLimitForType(type)) }
		else if (!comment.isNullOrBlank())
			captions.map { it.coerceIn(0, Limits.getCommentLimitForType(type)) }
		else
			captions.map { it.coerceIn(0, Limits.getTextLimitForType(type)) }

		// Texts are generated on subscription, not when prepare is called, and each comes from
		// genText with the same clamped caption list.
		return Single.fromCallable {
			return@fromCallable (0 until count).shuffled().map {
				genText(boundariesCaptions)
			}
		}.flatMapCompletable {
			it.map {
				Single.fromCallable {
					prepareMessage(chat, comment).apply {
						content = it
					}
				}.flatMapCompletable {
					// putMessage runs only after a successful send; a failed send ends the concat,
					// so later texts are not sent.
					SHMessageManager.sendTextMessage(it).doOnComplete {
						putMessage(it)
					}
				}
			}.let { completables ->
				return@let Completable.concat(completables)
			}
		}
	}
	// endregion
}
