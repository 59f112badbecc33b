/*
 * Offscreen render target made of a 2D texture from the parent class with a framebuffer object
 * attached to it. init creates both names. allocate sizes the texture and attaches it as colour
 * attachment 0, after which bindFramebuffer sends drawing into the texture. lock and unlock toggle
 * a held flag, and both set a dirty flag that callers clear with unsetDirty.
 */
package com.aldenix.gpuimage.resource;

import android.graphics.Matrix;
import android.opengl.GLES20;

import com.aldenix.gpuimage.util.Size;

import java.nio.IntBuffer;

public class GPUImageTextureFramebuffer extends GPUImageTexture implements GPUImageFramebuffer {

    protected static int INVALID_FRAMEBUFFER = -1;

    protected boolean mLocked;
    protected boolean mDirty;

    protected boolean mShouldFlip;
    protected RenderMode mMode;
    private final Matrix mTransform;

    protected int glFramebufferId;


    public GPUImageTextureFramebuffer() {
        glFramebufferId = INVALID_FRAMEBUFFER;
        mLocked = false;
        mDirty = false;

        // Starts flipped and in FIT_XY mode, unlike the default framebuffer, which starts
        // unflipped.
        mShouldFlip = true;
        mMode = RenderMode.FIT_XY;
        mTransform = new Matrix();
    }

    @Override
    public void init()
    {
        super.init();

        int[] ids = new int[1];
        GLES20.glGenFramebuffers(1, IntBuffer.wrap(ids));
        glFramebufferId = ids[0];
    }

    @Override
    public void release() {
        // The parent frees the texture first, then the framebuffer name is deleted.
        super.release();

        if (glFramebufferId != INVALID_FRAMEBUFFER) {
            int[] ids = new int[]{glFramebufferId};
            GLES20.glDeleteFramebuffers(1, IntBuffer.wrap(ids));
            glFramebufferId = INVALID_FRAMEBUFFER;
        }
    }

    @Override
    public void allocate(Size sz)
    {
        super.allocate(sz);

        if (glFramebufferId == INVALID_FRAMEBUFFER)
            return;

        // Bind the FBO
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, glFramebufferId);
        // Level 0 of the texture becomes colour attachment 0, so drawing into this FBO writes the
        // texture's pixels.
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, glTextureId, 0);
    }

    public void bindFramebuffer()
    {
        if (glFramebufferId == INVALID_FRAMEBUFFER)
            return;

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, glFramebufferId);
    }

    public int getFramebufferId()
    {
        return  glFramebufferId;
    }

    /**
     * Both lock and unlock set mDirty, so every change of lock state shows in isDirty until
     * unsetDirty clears it.
     */
    @Override
    public void lock()
    {
        mLocked = true;
        mDirty = true;
    }

    @Override
    public void unlock()
    {
        mLocked = false;
        mDirty = true;
    }

    public void unsetDirty()
    {
        mDirty = false;
    }

    public boolean isDirty()
    {
        return mDirty;
    }

    public boolean isLocked() {
        return mLocked;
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
        mTransform.set(matrix);
    }

    @Override
    public Matrix getTransform() {
        // Returns the live matrix, so edits to it change this target's transform.
        return mTransform;
    }
}
