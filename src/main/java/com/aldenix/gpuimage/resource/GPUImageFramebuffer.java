/*
 * Render-target contract that drawing code consults: a GL framebuffer id plus size, lock calls,
 * flip flag, render mode and a transform matrix.
 */
package com.aldenix.gpuimage.resource;

import android.graphics.Matrix;

public interface GPUImageFramebuffer extends GPUImage2Dim {

    int getFramebufferId();

    void lock();

    void unlock();

    void bindFramebuffer();

    boolean shouldFlip();

    void setShouldFlip(boolean shouldFlip);

    RenderMode getRenderMode();

    void setRenderMode(RenderMode mode);

    void setTransform(Matrix matrix);

    Matrix getTransform();
}
