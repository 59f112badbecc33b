/*
 * Base for test scripts that post into a chat. setArguments stores parsed command arguments and
 * calls updateArgs, which picks the sender and a start delay. launch then waits that delay and
 * runs prepare, wrapped in an upload task titled with getName. Subclasses override prepare to do
 * the work and may extend updateArgs.
 */
package com.aldenix.core.managers.auto

import com.google.firebase.FirebaseApp
import com.aldenix.core.managers.SHUserManager
import com.aldenix.core.model.Message
import com.aldenix.core.model.User
import com.aldenix.core.model.base.StreamBase
import com.aldenix.core.service.RxTaskService
import io.reactivex.Completable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

/**
 * Template class for auto script
 */
open class AutoScript {
    companion object {
        private val names = listOf(
            "Alex Craig",
            "Ricky Shaffer",
            "Dale Fletcher",
            "Charles Acosta",
            "James Fitzpatrick",
            "Hashim Nash",
            "Aidan Mcgowan",
            "Jeremiah Wade",
            "Fraser Morris"
        )
        /**
         * Upper bound for delay, which launch treats as seconds.
         */
        private const val MAX_DELAY = 10 * 60 // 10 minutes

        /**
         * Takes given count random elements with duplicates.
         * In case [count] is null, takes all elements as a list
         */
        fun<T>takeRandom(list: List<T>, count: Int? = null): List<T> {
            // With no count, the result has as many items as the list.
            val cnt = count ?: list.size
            val order = list.indices.shuffled()
            val range = (0 until cnt).shuffled()
            // Indices are shuffled once, and positions wrap around them, so with count at least
            // size every element appears and extras repeat; e.g. size 3, count 5 picks order[0],
            // order[1], order[2], order[0], order[1] in shuffled sequence. An empty list with a
            // positive count throws ArithmeticException from the modulo.
            return range.map { list[ order[it % order.size] ] }
        }
    }

    private var delay: Int = 0

    var reply: Message? = null

    protected var args: Map<String, Any> = mapOf()

    private var sendUser: User? = null

    fun setArguments(args: Map<String, Any>) {
        this.args = args
        updateArgs()
    }

    open protected fun updateArgs() {
        // Once a sender exists, later calls return here, so delay is read only on the first call;
        // setting user before setArguments also skips reading it.
        if (sendUser == null) {
            // Any "other" key, whatever its value, selects a freshly generated test user.
            sendUser = if (args["other"] != null) testUser else SHUserManager.getCachedUser()
        } else {
            return
        }
        delay = args["delay"] as? Int ?: 0
        // Negative values become 0, and anything above 600 seconds is capped.
        delay = delay.coerceIn(0, MAX_DELAY)
    }

    /**
     * Builds a new user with a random name on every access; FirebaseApp.getInstance requires the
     * default Firebase app to be initialized.
     */
    protected val testUser: User get() =
        User().apply {
            val name = names.random()
            val prjInst= FirebaseApp.getInstance()
            val photo = "https://storage.googleapis.com/${prjInst.options.projectId}.appspot.com/test/photos/happy.png"
            firstName = name
            userName = name
            feedName = name
            profileImage = photo
            forumImage = photo
            feedImage = photo
            uid = "TEST"
        }

    var user: User?
        get() = sendUser
        set(user) {
            sendUser = user
        }

    protected fun getUploadTask() : RxTaskService.RxTask {
        return RxTestTask(getName())
    }

    open fun getName(): String {
        return this::class.java.simpleName
    }

    open fun prepare(chat: StreamBase, comment: String?): Completable {
        // To implement
        return Completable.complete()
    }

    fun launch(chat: StreamBase, comment: String?): Disposable {
        // prepare is called at once in both branches; only the subscription to its Completable
        // waits for the delay.
        return (if (delay > 0) {
            Completable.complete()
                .delay(delay.toLong(), TimeUnit.SECONDS)
                .andThen(prepare(chat, comment))
        } else {
            prepare(chat, comment)
        })
            .compose(RxTaskService.stickCompletable(getUploadTask()))
            .subscribe()
    }
}
