/*
 * Owns one GL texture name and the size of the image last placed in it. init generates the name
 * and sets linear filtering with edge clamping on the target from getTarget, which subclasses
 * override. allocate reserves empty RGBA storage; setBitmap and setData upload pixels and scale
 * down anything wider or taller than GL_MAX_TEXTURE_SIZE. Each upload method returns silently
 * while no texture exists, so init must run first with a current GL context.
 */
package com.aldenix.gpuimage.resource;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.aldenix.gpuimage.util.Size;

import java.nio.IntBuffer;

public class GPUImageTexture implements GPUImageResource, GPUImage2Dim {
    /**
     * -1 marks that no texture name is held.
     */
    protected static int INVALID_TEXTURE = -1;

    protected Size mSize;
    protected int glTextureId;

    public GPUImageTexture() {
        glTextureId = INVALID_TEXTURE;
        mSize = new Size(0, 0);
    }

    @Override
    public void init()
    {
        // Frees any earlier texture first, so calling init again does not leave the old name
        // allocated.
        release();

        int[] ids = new int[1];
        GLES20.glGenTextures(1, IntBuffer.wrap(ids));
        glTextureId = ids[0];

        // getTarget can be overridden, so a subclass gets its own target bound and configured
        // here.
        int textureType = getTarget();
        GLES20.glBindTexture(textureType, glTextureId);
        GLES20.glTexParameteri(textureType, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(textureType, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(textureType, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(textureType, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    }

    @Override
    public void release() {
        if (glTextureId != INVALID_TEXTURE) {
            int[] ids = new int[]{glTextureId};
            GLES20.glDeleteTextures(1, IntBuffer.wrap(ids));
            glTextureId = INVALID_TEXTURE;
        }
    }

    public void bindTexture()
    {
        if (glTextureId == INVALID_TEXTURE)
            return;

        GLES20.glBindTexture(getTarget(), glTextureId);
    }

    public void allocate(Size sz)
    {
        if (glTextureId == INVALID_TEXTURE)
            return;

        int textureType = getTarget();
        GLES20.glBindTexture(textureType, glTextureId);

        // Null data makes GL reserve memory only, so the recorded size describes storage whose
        // contents are undefined.
        mSize = sz;
        GLES20.glTexImage2D(textureType, 0, GLES20.GL_RGBA, sz.getWidth(), sz.getHeight(), 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
    }

    public void setBitmap(Bitmap bitmap) {
        if (glTextureId == INVALID_TEXTURE)
            return;

        // A recycled bitmap has no pixels to upload, so it is skipped like null.
        if (bitmap == null || bitmap.isRecycled())
            return;

        int textureType = getTarget();
        GLES20.glBindTexture(textureType, glTextureId);
        // Get the maximum texture size
        final int[] textureMax = new int[1];
        GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, textureMax, 0);

        // If it's greater than the maximum size, resize it to the max
        int maxDimension = Math.max(bitmap.getWidth(), bitmap.getHeight());
        // Example: an 8192x4096 bitmap with a 4096 limit gives percent 0.5 and uploads 4096x2048.
        if (maxDimension > textureMax[0]) {
            float percent = 1f * textureMax[0] / maxDimension;
            Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * percent), (int) (bitmap.getHeight() * percent), true);
            // mSize follows the scaled bitmap, so getWidth can be smaller than the source width.
            mSize = new Size(resizedBitmap.getWidth(), resizedBitmap.getHeight());
            GLUtils.texImage2D(textureType, 0, resizedBitmap, 0);
            // GL has taken its own copy of the pixels, so the temporary scaled bitmap can be
            // recycled at once.
            resizedBitmap.recycle();
        } else {
            mSize = new Size(bitmap.getWidth(), bitmap.getHeight());
            GLUtils.texImage2D(textureType, 0, bitmap, 0);
        }
    }

    public void setData(int[] data, int width, int height) {
        if (glTextureId == INVALID_TEXTURE)
            return;

        int textureType = getTarget();
        GLES20.glBindTexture(textureType, glTextureId);

        // Get the maximum texture size
        final int[] textureMax = new int[1];
        GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, textureMax, 0);

        // If it's greater than the maximum size, resize it to the max
        int maxDimension = Math.max(width, height);
        if (maxDimension > textureMax[0]) {
            float percent = 1f * textureMax[0] / maxDimension;
            // Scaling needs a Bitmap, so the int pixels are first copied into a full-size
            // ARGB_8888 bitmap.
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.copyPixelsFromBuffer(IntBuffer.wrap(data));
            Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * percent), (int) (bitmap.getHeight() * percent), true);
            bitmap.recycle();
            mSize = new Size(resizedBitmap.getWidth(), resizedBitmap.getHeight());
            GLUtils.texImage2D(textureType, 0, resizedBitmap, 0);
            resizedBitmap.recycle();
        } else {
            mSize = new Size(width, height);
            // glTexSubImage2D writes into existing storage, so allocate must already have reserved
            // at least width by height; the scaled branch defines new storage instead.
            GLES20.glTexSubImage2D(textureType, 0, 0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, IntBuffer.wrap(data));
        }
    }

    public int getTextureId() {
        return glTextureId;
    }

    @Override
    public int getWidth() {
        return mSize.getWidth();
    }

    @Override
    public int getHeight() {
        return mSize.getHeight();
    }

    @Override
    public Size getSize()
    {
        // Returns a fresh Size rather than mSize itself.
        return new Size(getWidth(), getHeight());
    }

    public int getTarget()
    {
        // Plain 2D textures use this target; subclasses override it for other targets.
        return GLES20.GL_TEXTURE_2D;
    }
}
