/*
 * Extends AutoScript for scripts that build messages. updateArgs also reads the forward and text
 * arguments. prepareMessage creates a message for the chat from the current sender and reply,
 * adding test forward metadata when not replying. Produced messages go into a synchronized list
 * that is read back as a snapshot, and the companion generates random alphanumeric text of a
 * fixed, ranged or listed length.
 */
package com.aldenix.core.managers.auto

import com.google.firebase.FirebaseApp
import com.aldenix.core.managers.SHMessageManager
import com.aldenix.core.model.Message
import com.aldenix.core.model.base.StreamBase
import java.util.Locale
import kotlin.experimental.and

open class AutoScriptMessages : AutoScript() {
    companion object {
        private val charPool : List<Char> = ('a'..'z') + ('A'..'Z') + ('0'..'9')

        /**
         * @param len generates string with exact [len] number of chars
         * @param min generates string with from [min] to [len] (inclusive) chars number
         */
        fun genText(len: Int, min: Int? = null) : String {
            // A zero or negative length gives "" before min is considered. With min below len, the
            // length is random in min..len inclusive, e.g. len 10 and min 4 give 4 to 10; a min at
            // or above len is ignored.
            if (len <= 0)
                return ""
            ((min?.takeIf { it < len }?.run { kotlin.random.Random.nextInt(this, len + 1) } ?: len)
                .run { kotlin.ByteArray(this) } ?: return "").apply {
                kotlin.random.Random.nextBytes(this)
            }. run {
                (charPool.size - 1).toByte().run {
                    // Each random byte is ANDed with the pool size minus one, a non-negative mask,
                    // so every index stays within charPool.
                    indices.map { charPool[get(it).and(this).toInt()] }.joinToString("")
                }
            }.run { return this }
        }

        /**
         * @param lens generates string with a length picked randomly from [lens]
         */
        fun genText(lens: List<Int>?) : String {
            if ( lens == null || lens.isEmpty())
                return ""
            // One length is drawn from lens; a drawn value of zero or less gives "", as does a
            // null or empty list.
            val len = lens.random()
            if (len <= 0)
                return ""
            kotlin.ByteArray(len).apply {
                kotlin.random.Random.nextBytes(this)
            }.run {
                (charPool.size - 1).toByte().run {
                    indices.map { charPool[get(it).and(this).toInt()] }.joinToString("")
                }
            }.run { return this }
        }
    }

    /**
     * Guarded by the instance lock through putMessage, putMessages and messages.
     */
    private val outMessages: MutableList<Message> = mutableListOf()

    /**
     * Caption lengths for generated text; defaults to a single 0.
     */
    var captions: List<Int> = listOf(0)

    var forwardFromType: String? = null

    override fun updateArgs() {
        // super sets user and delay only on its first call, while forward and text below are
        // reapplied on every call.
        super.updateArgs()
        // An absent forward keeps the previous value. false clears it, while true or any
        // unrecognized value becomes "feed". "group", "feed" or "forum" in any letter case are
        // kept, lowercased.
        forwardFromType = (if (args["forward"] == null) forwardFromType else args["forward"].let {
            when(it) {
                is Boolean -> if (!it) null else "feed"
                is String -> when(val lower = it.lowercase(Locale.getDefault())) {
                    "group", "feed", "forum" -> lower
                    else -> "feed"
                }
                else -> "feed"
            }
        })
        // A list keeps only its Int entries, e.g. "text=5,abc,8" gives [5, 8], and a single Int
        // becomes one entry. Anything else, including an absent or bare "text", resets to [0].
        with(args["text"]){
            when(this) {
                is List<*> -> captions = filterIsInstance<Int>()
                is Int -> captions = listOf(this)
                else -> captions = listOf(0)
            }
        }
    }

    @Synchronized fun putMessage(msg: Message): Unit {
        outMessages.add(msg)
    }

    @Synchronized fun putMessages(msgs: List<Message>): Unit {
        outMessages.addAll(msgs)
    }

    val messages: List<Message> @Synchronized get() {
        // Returns a copy, so callers iterate over it without holding the lock.
        return outMessages.toList()
    }

    fun prepareMessage(chat: StreamBase, comment: String?): Message {
        val replyId = reply?.id
        // Falls back to a freshly generated test user when no sender is set.
        var msg = SHMessageManager.prepareMessage(
            chat,
            comment,
            user?:testUser,
            replyId
        )
        if (replyId == null) { // a reply is never marked as forwarded
            forwardFromType?.also { type ->
                val prjInst= FirebaseApp.getInstance()
                val photo = "https://storage.googleapis.com/${prjInst.options.projectId}.appspot.com/test/photos/happy.png"
                msg.forwardFromType = type
                msg.forwardFrom = "TEST"
                // Any other type, set directly through forwardFromType, gets "Some stream".
                msg.forwardFromName = when (type) {
                    "feed" -> "Some feed"
                    "group" -> "Some group"
                    "forum" -> "Some forum"
                    else -> "Some stream"
                }
                msg.forwardFromThumb = photo
                msg.forwardFromRefId = "TEST"
            }
        }
        return msg
    }


}
