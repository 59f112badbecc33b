/*
 * Provides a single-thread executor whose worker owns an EGL context, so GL rendering jobs
 * submitted to it run one at a time on a thread with a current context.
 */
package com.aldenix.core.filters.renderer

import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import com.aldenix.gpuimage.GPUImageEGLContext

object OffscreenImageRenderer {
    /**
     * Core and max size are both 1 with an unbounded queue, so jobs wait and run in submission
     * order; the 60-second keep-alive does not retire the core thread unless core timeout is
     * enabled.
     */
    val executor = ThreadPoolExecutor(1, 1, 60, TimeUnit.SECONDS,
            LinkedBlockingQueue(), Factory())

    private class Factory : ThreadFactory {

        private val count = AtomicInteger(1)

        override fun newThread(runnable: Runnable): Thread {
            return object : Thread(runnable, "OffscreenImageRenderer Thread #" + count.getAndIncrement()) {

                private var gpuImageEGLContext: GPUImageEGLContext? = null

                // Each worker thread owns an EGL context made current before running tasks.
                override fun run() {
                    val context = GPUImageEGLContext()
                    context.makeCurrent()
                    gpuImageEGLContext = context
                    try {
                        super.run()
                    } catch (e: Exception) {
                        context.destroy()
                        throw e
                    }
                }
            }
        }
    }
}
