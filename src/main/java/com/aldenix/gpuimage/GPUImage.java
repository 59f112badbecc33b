/*
 * Owns one GPUImageRenderer and attaches it to either a GLSurfaceView or a GLTextureView. Each
 * view is set up for an OpenGL ES 2.0 context with 8-bit RGBA and no depth or stencil buffer, and
 * draws only on request. Each setter forwards to the renderer and then asks the attached view for
 * a frame. surfaceType records which view the last attach call chose, and requestRender goes to
 * that view. Construction throws IllegalStateException when the device does not report ES 2.0
 * support.
 */
package com.aldenix.gpuimage;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;

import com.aldenix.gpuimage.filter.GPUImageFilter;
import com.aldenix.gpuimage.resource.RenderMode;

public class GPUImage {
    final static int SURFACE_TYPE_SURFACE_VIEW = 0;
    final static int SURFACE_TYPE_TEXTURE_VIEW = 1;

    private GLSurfaceView glSurfaceView;
    private GLTextureView glTextureView;
    private final GPUImageRenderer renderer;
    private int surfaceType = SURFACE_TYPE_SURFACE_VIEW;

    /**
     * Starts as a plain GPUImageFilter, the same instance the renderer is built with.
     */
    private GPUImageFilter filter;

    /**
     * Instantiates a new GPUImage object.
     *
     * @param context the context
     */
    public GPUImage(final Context context) {
        if (!supportsOpenGLES2(context)) {
            throw new IllegalStateException("OpenGL ES 2.0 is not supported on this phone.");
        }
        filter = new GPUImageFilter();
        renderer = new GPUImageRenderer(filter);
    }

    private boolean supportsOpenGLES2(final Context context) {
        ActivityManager manager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        if(manager != null) {
            ConfigurationInfo configurationInfo = manager.getDeviceConfigurationInfo();
            // reqGlEsVersion keeps the major version in its upper 16 bits and the minor in the
            // lower 16, so 0x20000 means 2.0 and a 3.0 device (0x30000) also passes.
            return configurationInfo.reqGlEsVersion >= 0x20000;
        }
        else
        {
            // Without an ActivityManager, support counts as absent and the constructor throws.
            return false;
        }
    }


    /**
     * Sets the GLSurfaceView which will display the preview.
     *
     * @param view the GLSurfaceView
     */
    public void setGLSurfaceView(final GLSurfaceView view) {
        surfaceType = SURFACE_TYPE_SURFACE_VIEW;
        glSurfaceView = view;
        glSurfaceView.setEGLContextClientVersion(2);
        glSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 0, 0);
        glSurfaceView.getHolder().setFormat(PixelFormat.RGBA_8888);
        glSurfaceView.setRenderer(renderer);
        // With RENDERMODE_WHEN_DIRTY a frame is drawn only after requestRender, which is why every
        // setter below calls it.
        glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        glSurfaceView.requestRender();
    }

    /**
     * Sets the GLTextureView which will display the preview.
     *
     * @param view the GLTextureView
     */
    public void setGLTextureView(final GLTextureView view) {
        surfaceType = SURFACE_TYPE_TEXTURE_VIEW;
        glTextureView = view;
        glTextureView.setEGLContextClientVersion(2);
        glTextureView.setEGLConfigChooser(8, 8, 8, 8, 0, 0);
        // Non-opaque, so transparent pixels show the content behind the view.
        glTextureView.setOpaque(false);
        glTextureView.setRenderer(renderer);
        glTextureView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        glTextureView.requestRender();
    }

    public void setBackgroundColor(final float red, final float green, final float blue, final float alpha) {
        renderer.setBackgroundColor(red, green, blue, alpha);
        requestRender();
    }

    /**
     * Does nothing until the matching view has been attached.
     */
    public void requestRender()
    {
        if(surfaceType == SURFACE_TYPE_SURFACE_VIEW)
        {
            if(glSurfaceView != null)
            {
                glSurfaceView.requestRender();
            }
        }
        else if(surfaceType == SURFACE_TYPE_TEXTURE_VIEW)
        {
            if(glTextureView != null)
            {
                glTextureView.requestRender();
            }
        }
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
        renderer.setFilter(this.filter);
        requestRender();
    }

    public void setImage(final Bitmap bitmap) {
        renderer.setImageBitmap(bitmap, false);
        requestRender();
    }

    public void setScaleType(RenderMode scaleType) {
        renderer.setScaleType(scaleType);
        requestRender();
    }

    public RenderMode getScaleType()
    {
        return renderer.getScaleType();
    }

    public void setTransform(Matrix matrix)
    {
        renderer.setTransform(matrix);
        requestRender();
    }

    public GPUImageRenderer getRenderer()
    {
        return renderer;
    }

    public void deleteImage() {
        renderer.deleteImage();
        requestRender();
    }

    public void postOnGLThread(Runnable runnable)
    {
        // Queued on the renderer's GPUImageContext, whose beginDrawing drains that queue, so the
        // runnable runs at the next draw rather than now. Nothing here requests a frame.
        renderer.getGpuImageContext().postOnDraw(runnable);
    }
}
