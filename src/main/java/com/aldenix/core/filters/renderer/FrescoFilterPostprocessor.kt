/*
 * Runs a GPU image filter over a Fresco bitmap by posting the render to the shared offscreen
 * renderer thread and blocking until it finishes. The filter sizes the output bitmap, the caller
 * waits on a condition, and a cloned reference is returned on success; any exception, including a
 * failed render, falls back to the base postprocessor.
 */
package com.aldenix.core.filters.renderer

import android.graphics.Bitmap
import com.facebook.common.references.CloseableReference
import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory
import com.facebook.imagepipeline.request.BasePostprocessor
import com.aldenix.gpuimage.GPUImageCreator
import com.aldenix.gpuimage.filter.GPUImageFilter
import com.aldenix.gpuimage.util.Size
import java.util.concurrent.locks.ReentrantLock

class FrescoFilterPostprocessor(val filter: GPUImageFilter?) : BasePostprocessor() {

    private val lock = ReentrantLock()
    private val condition = lock.newCondition()
    override fun process(sourceBitmap: Bitmap, bitmapFactory: PlatformBitmapFactory): CloseableReference<Bitmap> {
        if (filter == null) return super.process(sourceBitmap, bitmapFactory)
        // Target dimensions come from the filter, not the source bitmap.
        val size = filter.getOutputSize(Size(sourceBitmap.width, sourceBitmap.height))
        val reference = bitmapFactory.createBitmap(size.width, size.height)
        try {
            // Locking before submitting means the worker cannot signal until await releases the
            // lock, so the signal is never missed.
            lock.lock()
            try {
                var rendered = false
                // Rendering runs on the GL thread; this thread waits until it signals completion.
                OffscreenImageRenderer.executor.execute {
                    try {
                        val creator = GPUImageCreator()
                        creator.begin()
                        creator.setFilter(filter)
                        creator.setBitmap(sourceBitmap)
                        creator.render(reference.get())
                        creator.end()
                        rendered = true
                    } finally {
                        lock.lock()
                        try {
                            condition.signalAll()
                        }
                        finally{
                            lock.unlock()
                        }
                    }
                }
                condition.await()
                if (rendered) {
                    // Returns a clone because the outer finally closes the original reference.
                    return CloseableReference.cloneOrNull(reference)!!
                }
                else {
                    // Reached when rendering threw; the catch below then uses the base fallback.
                    throw RuntimeException()
                }
            } finally {
                lock.unlock()
            }
        } catch (e: Exception) {
            return super.process(sourceBitmap, bitmapFactory)
        } finally {
            CloseableReference.closeSafely(reference)
        }
    }
}
