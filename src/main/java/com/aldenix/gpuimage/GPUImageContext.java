/*
 * Keeps the GL resources of one drawing context. These are a pool of texture framebuffers matched
 * by size and lock state, per-filter storage objects, and two runnable queues that other threads
 * may fill. A draw pass calls beginDrawing, which runs the start queue, then requests and locks
 * framebuffers. It ends with endDrawing, which runs the end queue, waits for the GPU and unlocks
 * every pooled buffer. The release methods free the pooled buffers and storage and empty both
 * collections.
 */
package com.aldenix.gpuimage;

import android.opengl.GLES20;

import com.aldenix.gpuimage.filter.GPUImageFilter;
import com.aldenix.gpuimage.resource.GPUImageFilterStorage;
import com.aldenix.gpuimage.resource.GPUImageTextureFramebuffer;
import com.aldenix.gpuimage.util.Size;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class GPUImageContext {
    /**
     * Number of buffers created freely before requestFramebuffer starts reusing; the pool can
     * still grow past it.
     */
    private static final int POOL_SIZE = 12;

    private List<GPUImageTextureFramebuffer> fbPool = new ArrayList<>();
    private HashMap<GPUImageFilter, GPUImageFilterStorage> storage = new HashMap<>();

    private final Queue<Runnable> runOnDraw;
    private final Queue<Runnable> runOnDrawEnd;
    private final Object syncObject = new Object();

    {
        runOnDraw = new LinkedList<>();
        runOnDrawEnd = new LinkedList<>();
    }

    public final Object getSyncObject()
    {
        return syncObject;
    }

    /**
     * Below POOL_SIZE a new buffer is always made. After that the search prefers an unlocked clean
     * buffer of the same size, then an unlocked same-size one (waiting for the GPU if it is
     * dirty), then any unlocked buffer resized to size, and only then allocates again. Example:
     * with 12 buffers all locked, a request adds a 13th. The caller must lock the result; nothing
     * here does.
     */
    public GPUImageTextureFramebuffer requestFramebuffer(Size size) {
        if(fbPool.size() < POOL_SIZE)
            return allocNew(size);
        for(GPUImageTextureFramebuffer fb: fbPool) {
            if(!fb.isLocked() && !fb.isDirty() && fb.getSize().equals(size))
                return fb;
        }
        for(GPUImageTextureFramebuffer fb: fbPool) {
            if(!fb.isLocked() && fb.getSize().equals(size)) {
                checkDirty(fb);
                return fb;
            }
        }
        for(GPUImageTextureFramebuffer fb: fbPool) {
            if(!fb.isLocked()) {
                checkDirty(fb);
                fb.allocate(size);
                return fb;
            }
        }
        return allocNew(size);
    }

    public GPUImageFilterStorage findFilterStorage(GPUImageFilter filter) {
        return storage.get(filter);
    }

    public void putFilterStorage(GPUImageFilter filter, GPUImageFilterStorage storage) {
        this.storage.put(filter, storage);
    }

    public void releaseStorage() {
        for(GPUImageFilterStorage st: storage.values()) {
            st.release();
        }
        storage.clear();
    }

    public void releaseFramebuffers() {
        for(GPUImageTextureFramebuffer fb: fbPool) {
            fb.release();
        }
        fbPool.clear();
    }

    public void release() {
        releaseFramebuffers();
        releaseStorage();
    }

    private GPUImageTextureFramebuffer allocNew(Size size) {
        GPUImageTextureFramebuffer fb = new GPUImageTextureFramebuffer();
        fb.init();
        fb.allocate(size);
        fbPool.add(fb);
        return fb;
    }

    /**
     * Pays for a glFinish only when the chosen buffer is dirty.
     */
    private void checkDirty(GPUImageTextureFramebuffer fb) {
        if(fb.isDirty())
            unsetDirty();
    }

    private void unsetDirty() {
        // glFinish blocks until every issued GL command completes, so the dirty flag can be
        // cleared on every pooled buffer, not only the one requested.
        GLES20.glFinish();
        for(GPUImageTextureFramebuffer fb: fbPool) {
            fb.unsetDirty();
        }
    }

    public void unlockFramebuffers() {
        for(GPUImageTextureFramebuffer fb: fbPool) {
            fb.unlock();
            fb.unsetDirty();
        }
    }

    public void beginDrawing()
    {
        runOnDraw();
    }

    public void endDrawing()
    {
        // The end queue runs before glFinish, so its GL work is also complete before the buffers
        // are unlocked for the next pass.
        runOnDrawEnd();
        GLES20.glFinish();
        unlockFramebuffers();
    }

    public void postOnDraw(final Runnable runnable) {
        // Guarded by syncObject so any thread may post while the drawing thread drains the queue.
        synchronized (syncObject) {
            runOnDraw.add(runnable);
        }
    }

    public void postOnDrawEnd(final Runnable runnable) {
        synchronized (syncObject) {
            runOnDrawEnd.add(runnable);
        }
    }

    private void runOnDraw() {
        // The lock is held while runnables execute. Posts from other threads wait, and a runnable
        // that posts again on this thread re-enters the lock and is run in the same loop.
        synchronized (syncObject) {
            while (!runOnDraw.isEmpty()) {
                Runnable runnable = runOnDraw.poll();
                if(runnable != null)
                    runnable.run();
                else
                    break;
            }
        }
    }

    private void runOnDrawEnd() {
        synchronized (syncObject) {
            while (!runOnDrawEnd.isEmpty()) {
                Runnable runnable = runOnDrawEnd.poll();
                if(runnable != null)
                    runnable.run();
                else
                    break;
            }
        }
    }
}
