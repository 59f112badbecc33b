/*
 * Holds one shared thread pool for background work and exposes it as an RxJava Scheduler, so Rx
 * subscriptions and direct executor submissions run on the same threads.
 */
package com.aldenix.core.managers.executor

import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

object BackgroundExecutor {

    @JvmStatic
    val executor: ThreadPoolExecutor = ThreadPoolExecutor(4, Math.max(8 * 2, Runtime.getRuntime().availableProcessors() * 4), 60L, TimeUnit.SECONDS, LinkedBlockingQueue(), Factory())
    @JvmStatic
    @get:JvmName("scheduler")
    val scheduler: Scheduler = Schedulers.from(executor)

    @JvmStatic
    fun getScheduler() = scheduler

    private class Factory : ThreadFactory {
        private val count = AtomicInteger(1)
        /**
         * Numbering starts at 1, so the first thread is "BackgroundExecutor Thread #1".
         */
        override fun newThread(runnable: Runnable): Thread =
                object : Thread(runnable, "BackgroundExecutor Thread #" + count.andIncrement) {}
    }

}
