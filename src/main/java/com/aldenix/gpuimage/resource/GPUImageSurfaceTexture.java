/*
 * Texture on the external OES target, wrapped in an Android SurfaceTexture so that a producer can
 * stream frames into it. Its size comes from setSize, not from uploads.
 */
package com.aldenix.gpuimage.resource;

import android.graphics.SurfaceTexture;

import com.aldenix.gpuimage.util.Size;

public class GPUImageSurfaceTexture extends GPUImageTexture {
    public static final int GL_TEXTURE_EXTERNAL_OES = 36197;
    private SurfaceTexture surfaceTexture;

    public GPUImageSurfaceTexture()
    {

    }

    public void init()
    {
        super.init();
        // Created after super.init, so glTextureId already names a texture set up on the external
        // target.
        surfaceTexture = new SurfaceTexture(glTextureId);
    }

    public SurfaceTexture getSurfaceTexture()
    {
        return surfaceTexture;
    }

    public void setSize(Size sz)
    {
        mSize = sz;
    }

    /**
     * Frees only the SurfaceTexture; the GL texture remains until release.
     */
    public void invalidate()
    {
        if (surfaceTexture != null)
        {
            surfaceTexture.release();
            surfaceTexture = null;
        }

    }

    @Override
    public int getTarget()
    {
        return  GL_TEXTURE_EXTERNAL_OES;
    }
}
