/*
 * Provides one shared thread pool and an RxJava scheduler over it, on which monitors observe
 * dependency update events.
 */
package com.aldenix.core.monitor.executor

import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import kotlin.jvm.JvmStatic

object MonitorExecutor {
    @JvmStatic
    @get:JvmName("executor")
    val executor: ThreadPoolExecutor =
        ThreadPoolExecutor(
            4,
            Math.max(16, Runtime.getRuntime().availableProcessors() * 4),
            60L, TimeUnit.SECONDS,
            LinkedBlockingQueue(),
            Factory()
        )

    @JvmStatic
    @get:JvmName("scheduler")
    val scheduler: Scheduler =
        Schedulers.from(executor)

    @JvmStatic
    fun getScheduler() = scheduler

    @JvmStatic
    fun getExecutor() = executor

    private class Factory : ThreadFactory {
        private val count = AtomicInteger(1)
        override fun newThread(runnable: Runnable): Thread {
            // Threads are numbered from 1 in creation order, for example MonitorExecutor Thread
            // #1, then #2.
            return object: Thread(runnable, "MonitorExecutor Thread #${count.getAndIncrement()}") {}
        }
    }
}
