/*
 * Runs a Renderer on a dedicated thread with its own EGL context, whose window surface is the
 * view's SurfaceTexture. onSurfaceTextureAvailable starts a GLThread; size changes, render
 * requests and mode changes set fields under one shared lock and notify it, and destroying the
 * texture sets exit and joins the thread, which tears EGL down on its way out. The client version
 * and config sizes are read when the thread builds EGL, and the renderer is called from the
 * thread, so all three must be set before the texture becomes available.
 */
package com.aldenix.gpuimage;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.util.AttributeSet;
import android.util.Log;
import android.view.TextureView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

/**
 * A TextureView that draws with a {@link Renderer} on its own GL thread, like GLSurfaceView. The
 * thread lives from the moment the view's SurfaceTexture is available until it is destroyed.
 */
public class GLTextureView extends TextureView implements TextureView.SurfaceTextureListener {
    private static final String TAG = "GLTextureView";

    public static final int RENDERMODE_WHEN_DIRTY = 0;
    public static final int RENDERMODE_CONTINUOUSLY = 1;

    public interface Renderer {
        void onSurfaceCreated(GL10 gl, EGLConfig config);

        void onSurfaceChanged(GL10 gl, int width, int height);

        void onDrawFrame(GL10 gl);
    }

    /**
     * Monitor shared by the view's callbacks and the GL thread: it guards renderMode, glThread and
     * the thread's size and flag fields, and it is what the thread waits on.
     */
    private final Object lock = new Object();
    private Renderer renderer;
    private GLThread glThread;
    private int eglContextClientVersion = 2;
    /**
     * Red, green, blue, alpha, depth and stencil bit sizes, in the order createEgl reads them.
     */
    private int[] configSizes = {8, 8, 8, 8, 16, 0};
    private int renderMode = RENDERMODE_CONTINUOUSLY;

    public GLTextureView(Context context) {
        super(context);
        setSurfaceTextureListener(this);
    }

    public GLTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public void setEGLContextClientVersion(int version) {
        eglContextClientVersion = version;
    }

    public void setEGLConfigChooser(int redSize, int greenSize, int blueSize, int alphaSize,
                                    int depthSize, int stencilSize) {
        configSizes = new int[]{redSize, greenSize, blueSize, alphaSize, depthSize, stencilSize};
    }

    public void setRenderer(Renderer renderer) {
        this.renderer = renderer;
    }

    /**
     * notifyAll wakes a waiting thread so a switch to continuous mode starts drawing without a
     * render request.
     */
    public void setRenderMode(int renderMode) {
        synchronized (lock) {
            this.renderMode = renderMode;
            lock.notifyAll();
        }
    }

    /**
     * Does nothing before the texture is available or after it is destroyed, since no thread
     * exists then.
     */
    public void requestRender() {
        synchronized (lock) {
            if (glThread != null) {
                glThread.renderRequested = true;
                lock.notifyAll();
            }
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        synchronized (lock) {
            // Assigned under the lock because the other callbacks read glThread there; the thread
            // is started once it is published.
            glThread = new GLThread(surface, width, height);
        }
        glThread.start();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        synchronized (lock) {
            if (glThread != null) {
                glThread.width = width;
                glThread.height = height;
                // Both flags are set, so even in when-dirty mode the thread wakes, passes the new
                // size to onSurfaceChanged and redraws.
                glThread.sizeChanged = true;
                glThread.renderRequested = true;
                lock.notifyAll();
            }
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        GLThread thread;
        synchronized (lock) {
            thread = glThread;
            // Cleared first so later render requests and size callbacks find no thread.
            glThread = null;
            if (thread != null) {
                thread.exit = true;
                lock.notifyAll();
            }
        }
        if (thread != null) {
            try {
                // Blocks until the thread has left its loop and destroyed the EGL surface;
                // returning true then lets TextureView release the SurfaceTexture.
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    private class GLThread extends Thread {
        private final SurfaceTexture surfaceTexture;
        // guarded by lock
        int width;
        int height;
        /**
         * Both start true so the first pass calls onSurfaceChanged and draws a frame even in
         * when-dirty mode.
         */
        boolean sizeChanged = true;
        boolean renderRequested = true;
        boolean exit;

        private EGL10 egl;
        private EGLDisplay display;
        private EGLContext context;
        private EGLSurface surface;

        GLThread(SurfaceTexture surfaceTexture, int width, int height) {
            super("GLTextureView");
            this.surfaceTexture = surfaceTexture;
            this.width = width;
            this.height = height;
        }

        @Override
        public void run() {
            try {
                EGLConfig config = createEgl();
                // When EGL setup fails the thread ends without calling the renderer, and the
                // finally block still releases what was created.
                if (config == null) {
                    return;
                }
                GL10 gl = (GL10) context.getGL();
                renderer.onSurfaceCreated(gl, config);

                while (true) {
                    int w, h;
                    boolean changed;
                    synchronized (lock) {
                        // Waits only in when-dirty mode with no pending request; in continuous
                        // mode frames are drawn back to back.
                        while (!exit && !renderRequested && renderMode != RENDERMODE_CONTINUOUSLY) {
                            lock.wait();
                        }
                        if (exit) {
                            break;
                        }
                        // Flags and size are copied under the lock and the renderer runs outside
                        // it, so view callbacks are not held up by a frame.
                        renderRequested = false;
                        changed = sizeChanged;
                        sizeChanged = false;
                        w = width;
                        h = height;
                    }
                    if (changed) {
                        renderer.onSurfaceChanged(gl, w, h);
                    }
                    renderer.onDrawFrame(gl);
                    // A failed swap is only logged; the loop goes on to the next frame.
                    if (!egl.eglSwapBuffers(display, surface)) {
                        Log.w(TAG, "eglSwapBuffers failed: " + egl.eglGetError());
                    }
                }
            } catch (InterruptedException ignored) {
            } finally {
                destroyEgl();
            }
        }

        private EGLConfig createEgl() {
            egl = (EGL10) EGLContext.getEGL();
            display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
            // The version numbers EGL reports go into an array that is not read.
            egl.eglInitialize(display, new int[2]);

            // Key and value pairs ended by EGL_NONE, asking for ES 2 renderable configs with these
            // channel, depth and stencil sizes.
            int[] attributes = {
                    EGL10.EGL_RED_SIZE, configSizes[0],
                    EGL10.EGL_GREEN_SIZE, configSizes[1],
                    EGL10.EGL_BLUE_SIZE, configSizes[2],
                    EGL10.EGL_ALPHA_SIZE, configSizes[3],
                    EGL10.EGL_DEPTH_SIZE, configSizes[4],
                    EGL10.EGL_STENCIL_SIZE, configSizes[5],
                    EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                    EGL10.EGL_NONE
            };
            EGLConfig[] configs = new EGLConfig[1];
            int[] count = new int[1];
            // Only the first matching config is used; none at all makes setup fail.
            if (!egl.eglChooseConfig(display, attributes, configs, 1, count) || count[0] == 0) {
                Log.e(TAG, "No EGL config matches");
                return null;
            }
            // The context is created with the client version from setEGLContextClientVersion, 2
            // unless changed.
            context = egl.eglCreateContext(display, configs[0], EGL10.EGL_NO_CONTEXT,
                    new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, eglContextClientVersion, EGL10.EGL_NONE});
            surface = egl.eglCreateWindowSurface(display, configs[0], surfaceTexture, null);
            if (surface == null || surface == EGL10.EGL_NO_SURFACE
                    || !egl.eglMakeCurrent(display, surface, surface, context)) {
                Log.e(TAG, "EGL surface not usable: " + egl.eglGetError());
                return null;
            }
            return configs[0];
        }

        private void destroyEgl() {
            if (egl == null) {
                return;
            }
            // Unbinds the context and surface from this thread before they are destroyed.
            egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
            if (surface != null && surface != EGL10.EGL_NO_SURFACE) {
                egl.eglDestroySurface(display, surface);
            }
            if (context != null) {
                egl.eglDestroyContext(display, context);
            }
            // Reached only once createEgl has obtained EGL, since a null egl returns early.
            egl.eglTerminate(display);
        }
    }
}
