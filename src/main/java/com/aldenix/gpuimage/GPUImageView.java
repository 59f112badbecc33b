/*
 * Puts a filtered bitmap on screen through a GPUImage. The view builds one GLTextureView that
 * fills the frame, gives it to the GPUImage as its drawing surface, and registers itself as the
 * renderer's request listener. The setters only forward to the GPUImage. Both renderer callbacks
 * come back here and become a render request on that same GPUImage.
 */
package com.aldenix.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.aldenix.gpuimage.filter.GPUImageFilter;
import com.aldenix.gpuimage.resource.RenderMode;

/**
 * Shows a bitmap through a filter: a frame holding one {@link GLTextureView} that a
 * {@link GPUImage} draws into.
 */
public class GPUImageView extends FrameLayout implements GPUImageRenderer.RendererRequest {
    /**
     * Created once in init and never replaced, so getGPUImage always returns the instance wired to
     * this view's surface.
     */
    protected GPUImage gpuImage;
    private GLTextureView surfaceView;

    public GPUImageView(Context context) {
        super(context);
        init();
    }

    public GPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        surfaceView = new GLTextureView(getContext());
        // Match-parent in both directions makes the surface take the whole frame, so the
        // renderer's size follows the view's size.
        addView(surfaceView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        gpuImage = new GPUImage(getContext());
        gpuImage.setGLTextureView(surfaceView);
        // From here on the renderer can ask this view to draw again; the two overrides below
        // answer those requests.
        gpuImage.getRenderer().setRendererRequest(this);
    }

    public GPUImage getGPUImage() {
        return gpuImage;
    }

    public void requestRender() {
        gpuImage.requestRender();
    }

    public void setFilter(GPUImageFilter filter) {
        gpuImage.setFilter(filter);
    }

    public void setImage(final Bitmap bitmap) {
        gpuImage.setImage(bitmap);
    }

    public void setScaleType(RenderMode scaleType) {
        gpuImage.setScaleType(scaleType);
    }

    public void setBackgroundColor(float red, float green, float blue, float alpha) {
        gpuImage.setBackgroundColor(red, green, blue, alpha);
    }

    @Override
    public void onRequestRender() {
        requestRender();
    }

    /**
     * Draws again after the surface size changes, so the picture is placed for the new size.
     */
    @Override
    public void onRendererSizeChanged() {
        requestRender();
    }
}
