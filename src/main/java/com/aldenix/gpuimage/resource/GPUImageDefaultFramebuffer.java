/*
 * Describes the default framebuffer, GL name 0, as a render target. Size, render mode, flip flag
 * and transform are kept in fields, and binding selects framebuffer 0. Lock and unlock are no-ops.
 */
package com.aldenix.gpuimage.resource;

import android.graphics.Matrix;
import android.opengl.GLES20;

import com.aldenix.gpuimage.util.Size;

public class GPUImageDefaultFramebuffer implements GPUImageFramebuffer {
    private int mWidth;
    private int mHeight;
    private RenderMode mMode;
    private boolean mShouldFlip;
    private Matrix mTransform;

    public GPUImageDefaultFramebuffer(int width, int height, RenderMode mode) {
        // Flip defaults to false here, while the texture-backed framebuffer starts flipped.
        mShouldFlip = false;

        mWidth = width;
        mHeight = height;
        mMode = mode;

        mTransform = new Matrix();
    }

    public GPUImageDefaultFramebuffer(int width, int height, RenderMode mode, Matrix transform) {
        mShouldFlip = false;

        mWidth = width;
        mHeight = height;
        mMode = mode;

        // Copies the caller's matrix, so later edits to that matrix do not reach this framebuffer.
        mTransform = new Matrix(transform);
    }

    @Override
    public int getFramebufferId()
    {
        // Zero is the GL name of the default framebuffer, so there is nothing to generate or
        // delete.
        return 0;
    }

    @Override
    public int getWidth() {
        return mWidth;
    }

    @Override
    public int getHeight() {
        return mHeight;
    }

    @Override
    public Size getSize()
    {
        return new Size(getWidth(), getHeight());
    }

    @Override
    public void lock() {

    }

    @Override
    public void unlock() {

    }

    @Override
    public void bindFramebuffer() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    @Override
    public boolean shouldFlip() {
        return mShouldFlip;
    }

    @Override
    public void setShouldFlip(boolean shouldFlip) {
        mShouldFlip = shouldFlip;
    }

    @Override
    public RenderMode getRenderMode() {
        return mMode;
    }

    @Override
    public void setRenderMode(RenderMode mode) {
        mMode = mode;
    }

    @Override
    public void setTransform(Matrix matrix) {
        // Copies the values into the owned matrix instead of keeping the caller's reference.
        mTransform.set(matrix);
    }

    @Override
    public Matrix getTransform() {
        // Returns the live matrix, so edits to it change this framebuffer's transform.
        return mTransform;
    }
}
