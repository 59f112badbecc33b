/*
 * Renders one input texture through a filter into the screen framebuffer for both GLSurfaceView
 * and GLTextureView. A bitmap given on any thread is stored under the context's sync object, then
 * a runnable handed to postOnDraw turns it into a GPUImageTexture, optionally recycling it. Each
 * frame clears to the background colour, lets an optional RendererComponent replace the input
 * texture, and has the filter draw it into the default framebuffer between beginDrawing and
 * endDrawing. onSurfaceCreated drops old GL resources and re-uploads any held bitmap, and
 * onSurfaceChanged rebuilds the default framebuffer before waking waiters.
 */
package com.aldenix.gpuimage;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.aldenix.gpuimage.filter.GPUImageFilter;
import com.aldenix.gpuimage.resource.GPUImageDefaultFramebuffer;
import com.aldenix.gpuimage.resource.GPUImageFramebuffer;
import com.aldenix.gpuimage.resource.GPUImageTexture;
import com.aldenix.gpuimage.resource.RenderMode;
import com.aldenix.gpuimage.util.Size;

import java.lang.ref.WeakReference;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Surface 与 TextureView 都使用了该渲染器
 */
public class GPUImageRenderer implements GLSurfaceView.Renderer, GLTextureView.Renderer {
    /**
     * Four x,y corners spanning all of clip space, ordered bottom-left, bottom-right, top-left,
     * top-right as a triangle strip expects.
     */
    public static final float CUBE[] = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,
    };

    /**
     * Gets notifyAll at the end of each onSurfaceChanged, after the new default framebuffer
     * exists, so threads waiting on it can go on.
     */
    public final Object surfaceChangedWaiter = new Object();

    private GPUImageContext gpuImageContext;
    private GPUImageFilter filter;

    private GPUImageTexture inputTexture;
    private GPUImageDefaultFramebuffer defaultFramebuffer;

    private int outputWidth;
    private int outputHeight;
    /**
     * Dimensions of the last bitmap passed to setImageBitmap, or 0 when it was null; set at once,
     * before the texture upload runs.
     */
    private int imageWidth;
    private int imageHeight;

    /**
     * Bitmap still to upload, or kept for re-upload when the surface is recreated; cleared after
     * upload when recycling was requested.
     */
    private Bitmap bitmap;

    /**
     * Owned copy: setTransform copies values into it with Matrix.set, so the caller's matrix is
     * not kept.
     */
    private Matrix transform = new Matrix();
    private RenderMode scaleType = RenderMode.ASPECT_FILL;

    /**
     * Clear colour used at the start of every frame, opaque black by default.
     */
    private float backgroundRed = 0;
    private float backgroundGreen = 0;
    private float backgroundBlue = 0;
    private float backgroundAlpha = 1;

    @Nullable
    private RendererComponent rendererComponent = null;

    private boolean hasSurface;

    /**
     * Weak so the renderer does not keep the requester alive; while it is empty, requestRender and
     * notifySizeChanged do nothing.
     */
    @NonNull
    private WeakReference<RendererRequest> rendererRequestWeakReference = new WeakReference<>(null);

    public interface RendererRequest {
        void onRequestRender();

        void onRendererSizeChanged();
    }

    /**
     * renderer component 的回调依次为：
     * <p>
     * 1. {@link RendererComponent#onRendererSurfaceCreated(GPUImageRenderer, GL10, EGLConfig)}
     * 2. {@link RendererComponent#onRendererSurfaceChanged(GPUImageRenderer, GL10, int, int)}
     * 3. {@link RendererComponent#onRenderFrame(GPUImageRenderer, GPUImageTexture, GPUImageFramebuffer)}
     */
    public interface RendererComponent {

        Size getInputSize(GPUImageRenderer renderer);

        void onRendererAttach(GPUImageRenderer renderer);

        void onRendererDetach(GPUImageRenderer renderer);

        void onRendererSurfaceCreated(GPUImageRenderer renderer, GL10 gl, EGLConfig config);

        void onRendererSurfaceChanged(GPUImageRenderer renderer, GL10 gl, int width, int height);

        /**
         * The returned texture is what the filter draws, so a component may pass the given one
         * through or substitute its own.
         */
        @WorkerThread
        GPUImageTexture onRenderFrame(GPUImageRenderer renderer, GPUImageTexture inputTexture, GPUImageFramebuffer destinationFramebuffer);
    }

    public GPUImageRenderer(GPUImageFilter filter) {
        this.filter = filter;
        this.gpuImageContext = new GPUImageContext();
    }

    public GPUImageContext getGpuImageContext() {
        return gpuImageContext;
    }

    public void setRendererRequest(@Nullable RendererRequest rendererRequest) {
        this.rendererRequestWeakReference = new WeakReference<>(rendererRequest);
    }

    /**
     * Passing the current component again fires no callbacks; otherwise the old one is detached
     * before the new one is attached.
     */
    public void setRendererComponent(@Nullable RendererComponent rendererComponent) {
        if (this.rendererComponent != rendererComponent) {
            if (this.rendererComponent != null) {
                this.rendererComponent.onRendererDetach(this);
            }

            this.rendererComponent = rendererComponent;

            if (this.rendererComponent != null) {
                this.rendererComponent.onRendererAttach(this);
            }
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        // Surface creation may come with a new EGL context, which leaves earlier GL objects
        // invalid, so the context's resources are dropped first.
        gpuImageContext.release();

        synchronized (gpuImageContext.getSyncObject()) {
            hasSurface = true;

            // A held bitmap means the texture must be rebuilt in this context: an existing texture
            // is released, then initialized again and filled.
            if (bitmap != null && !bitmap.isRecycled()) {
                if (inputTexture == null) {
                    inputTexture = new GPUImageTexture();
                } else {
                    inputTexture.release();
                }

                inputTexture.init();
                inputTexture.setBitmap(bitmap);
            }

            if (rendererComponent != null) {
                rendererComponent.onRendererSurfaceCreated(this, gl, config);
            }
        }
    }

    public void requestRender() {
        RendererRequest rendererRequest = rendererRequestWeakReference.get();
        if (rendererRequest != null) {
            rendererRequest.onRequestRender();
        }
    }

    public void notifySizeChanged() {
        RendererRequest rendererRequest = rendererRequestWeakReference.get();
        if (rendererRequest != null) {
            rendererRequest.onRendererSizeChanged();
        }
    }

    public boolean hasSurface() {
        synchronized (gpuImageContext.getSyncObject()) {
            return hasSurface;
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        outputWidth = width;
        outputHeight = height;

        // A new framebuffer is built for every size change, using the scale type stored by
        // setScaleType; the transform is copied under the lock because setTransform writes it from
        // other threads.
        this.defaultFramebuffer = new GPUImageDefaultFramebuffer(width, height, scaleType);
        synchronized (gpuImageContext.getSyncObject()) {
            this.defaultFramebuffer.setTransform(transform);
        }

        synchronized (surfaceChangedWaiter) {
            surfaceChangedWaiter.notifyAll();
        }

        synchronized (gpuImageContext.getSyncObject()) {
            if (rendererComponent != null) {
                rendererComponent.onRendererSurfaceChanged(this, gl, width, height);
            }
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GPUImageFilter filter;
        RendererComponent rendererComponent;

        synchronized (gpuImageContext.getSyncObject()) {
            filter = this.filter;
            rendererComponent = this.rendererComponent;
        }

        GLES20.glClearColor(backgroundRed, backgroundGreen, backgroundBlue, backgroundAlpha);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        gpuImageContext.beginDrawing();

        // Without a bitmap and without a component supplying one, this is null when passed to the
        // filter.
        GPUImageTexture inputTexture = this.inputTexture;
        if (rendererComponent != null) {
            inputTexture = rendererComponent.onRenderFrame(this, inputTexture, defaultFramebuffer);
        }

        // draw
        filter.onDraw(gpuImageContext, inputTexture, defaultFramebuffer);

        gpuImageContext.endDrawing();
    }

    /**
     * Not synchronized; the values apply from the next frame, and glClearColor clamps each to
     * 0..1.
     */
    public void setBackgroundColor(float red, float green, float blue, float alpha) {
        backgroundRed = red;
        backgroundGreen = green;
        backgroundBlue = blue;
        backgroundAlpha = alpha;
    }

    public void setFilter(GPUImageFilter filter) {
        synchronized (gpuImageContext.getSyncObject()) {
            this.filter = filter;
        }
    }

    public GPUImageFilter getFilter() {
        return filter;
    }

    /**
     * Only the texture is released; a bitmap still held in the field is uploaded again if the
     * surface is later recreated.
     */
    public void deleteImage() {
        gpuImageContext.postOnDraw(new Runnable() {
            @Override
            public void run() {
                if (inputTexture != null) {
                    inputTexture.release();
                    inputTexture = null;
                }
            }
        });
    }

    public void setImageBitmap(final Bitmap bitmap) {
        setImageBitmap(bitmap, true);
    }

    /**
     * Size and the size-changed notice are updated right away, while the upload is deferred; the
     * runnable reads the bitmap field when it runs, not the argument, so it sees the latest value
     * set.
     */
    public void setImageBitmap(final Bitmap bitmap, final boolean recycle) {
        synchronized (gpuImageContext.getSyncObject()) {
            this.bitmap = bitmap;
        }

        if (bitmap == null) {
            imageWidth = 0;
            imageHeight = 0;
        } else {
            imageWidth = bitmap.getWidth();
            imageHeight = bitmap.getHeight();
        }
        notifySizeChanged();

        gpuImageContext.postOnDraw(new Runnable() {
            @Override
            public void run() {
                synchronized (gpuImageContext.getSyncObject()) {
                    Bitmap tempBitmap = GPUImageRenderer.this.bitmap;
                    if (tempBitmap == null) {
                        if (inputTexture != null) {
                            inputTexture.release();
                            inputTexture = null;
                        }
                    } else {
                        if (inputTexture == null) {
                            inputTexture = new GPUImageTexture();
                            inputTexture.init();
                        }
                        inputTexture.setBitmap(tempBitmap);
                        // After recycling, the field is cleared, so onSurfaceCreated has nothing
                        // to upload again.
                        if (recycle) {
                            tempBitmap.recycle();
                            GPUImageRenderer.this.bitmap = null;
                        }
                    }
                }
            }
        });
    }

    /**
     * Stored at once so the next framebuffer from onSurfaceChanged uses it, and applied to the
     * current framebuffer through postOnDraw.
     */
    public void setScaleType(final RenderMode scaleType) {
        this.scaleType = scaleType;

        gpuImageContext.postOnDraw(new Runnable() {
            @Override
            public void run() {
                defaultFramebuffer.setRenderMode(scaleType);
            }
        });
    }

    public RenderMode getScaleType() {
        return scaleType;
    }

    public void setTransform(Matrix transform) {
        synchronized (gpuImageContext.getSyncObject()) {
            this.transform.set(transform);
        }

        // The runnable reads the field when it runs, so after several quick calls the last matrix
        // set is the one applied.
        gpuImageContext.postOnDraw(new Runnable() {
            @Override
            public void run() {
                synchronized (gpuImageContext.getSyncObject()) {
                    defaultFramebuffer.setTransform(GPUImageRenderer.this.transform);
                }
            }
        });
    }

    /**
     * Returns the live internal matrix; editing it changes what the next onSurfaceChanged applies,
     * but nothing pushes it to the framebuffer sooner.
     */
    public Matrix getTransform() {
        return transform;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    /**
     * An attached component decides the input size; otherwise the bitmap size is used, which is 0
     * by 0 when there is no bitmap.
     */
    public Size getInputSize() {
        RendererComponent rendererComponent = this.rendererComponent;
        if (rendererComponent != null) {
            return rendererComponent.getInputSize(this);
        }

        return new Size(imageWidth, imageHeight);
    }

    /**
     * Surface size from the last onSurfaceChanged, 0 before the first one.
     */
    public int getFrameWidth() {
        return outputWidth;
    }

    public int getFrameHeight() {
        return outputHeight;
    }
}
