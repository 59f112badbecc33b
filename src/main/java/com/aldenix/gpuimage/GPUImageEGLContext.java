/*
 * Sets up an off-screen EGL context for OpenGL ES 2.0 on the default display, with an 8-bit RGBA
 * config and a 1x1 pbuffer surface, so GL work can run without a window. The constructor does all
 * the setup, and makeCurrent binds the context and surface to the calling thread. unsetCurrent
 * unbinds them. destroy unbinds before it destroys the surface and context and terminates the
 * display.
 */
package com.aldenix.gpuimage;

import android.opengl.EGL14;
import android.util.Log;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class GPUImageEGLContext {
    /**
     * When true, the constructor logs the channel sizes of every matching config.
     */
    private static final boolean LIST_CONFIGS = false;
    private static final String TAG = "GPUImageEGLContext";
    private EGL10 egl10;
    private EGLDisplay eglDisplay;
    private EGLSurface eglSurface;
    private EGLConfig eglConfig;
    private EGLContext eglContext;
    private EGLConfig[] eglConfigs;

    public GPUImageEGLContext() {
        int[] curVersion = new int[2];
        egl10 = (EGL10) EGLContext.getEGL();
        eglDisplay = egl10.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

        // Fills curVersion with the EGL major and minor version; the values are not read
        // afterwards.
        egl10.eglInitialize(eglDisplay, curVersion);

        eglConfig = chooseConfig();
        if (LIST_CONFIGS) {
            listConfig();
        }

        // EGL_CONTEXT_CLIENT_VERSION 2 requests an ES 2.0 context; the constant comes from EGL14
        // because EGL10 does not define it.
        eglContext = egl10.eglCreateContext(eglDisplay, eglConfig, EGL10.EGL_NO_CONTEXT,
                new int[] { EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE });

        // The pbuffer only gives the context a surface to be made current on; 1x1 keeps it
        // minimal.
        eglSurface = egl10.eglCreatePbufferSurface(eglDisplay, eglConfig, new int[]{
                EGL10.EGL_WIDTH, 1,
                EGL10.EGL_HEIGHT, 1,
                EGL10.EGL_NONE
        });
    }

    public void makeCurrent() {
        egl10.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext);
    }

    public void unsetCurrent() {
        egl10.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
    }

    public void destroy() {
        unsetCurrent();
        egl10.eglDestroySurface(eglDisplay, eglSurface);
        egl10.eglDestroyContext(eglDisplay, eglContext);
        egl10.eglTerminate(eglDisplay);
    }

    /**
     * Two-pass query: the first call with no array only counts the matches, and the second fills
     * an array of that size. The first match is returned; with zero matches the array is empty and
     * indexing it throws.
     */
    private EGLConfig chooseConfig() {
        int[] attribList = new int[] {
                EGL10.EGL_DEPTH_SIZE,       0,
                EGL10.EGL_STENCIL_SIZE,     0,
                EGL10.EGL_RED_SIZE,         8,
                EGL10.EGL_GREEN_SIZE,       8,
                EGL10.EGL_BLUE_SIZE,        8,
                EGL10.EGL_ALPHA_SIZE,       8,
                EGL10.EGL_RENDERABLE_TYPE,  EGL14.EGL_OPENGL_ES2_BIT,
                EGL10.EGL_NONE
        };

        int[] cfgNum = new int[1];
        egl10.eglChooseConfig(eglDisplay, attribList, null, 0, cfgNum);

        eglConfigs = new EGLConfig[cfgNum[0]];

        egl10.eglChooseConfig(eglDisplay, attribList, eglConfigs, cfgNum[0], cfgNum);

        return eglConfigs[0];
    }

    private void listConfig() {
        Log.i(TAG, "Config List {");

        for (EGLConfig config : eglConfigs)
        {
            int d, s, r, g, b, a;


            d = getConfigAttrib(config, EGL10.EGL_DEPTH_SIZE);
            s = getConfigAttrib(config, EGL10.EGL_STENCIL_SIZE);
            r = getConfigAttrib(config, EGL10.EGL_RED_SIZE);
            g = getConfigAttrib(config, EGL10.EGL_GREEN_SIZE);
            b = getConfigAttrib(config, EGL10.EGL_BLUE_SIZE);
            a = getConfigAttrib(config, EGL10.EGL_ALPHA_SIZE);

            Log.i(TAG, "    <d,s,r,g,b,a> = <" + d + "," + s + "," + r + "," + g + "," + b + "," + a + ">");
        }

        Log.i(TAG, "}");
    }

    private int getConfigAttrib(EGLConfig config, int attribute) {
        int[] value = new int[1];
        // Returns 0 when the query fails, so a failed read appears in the log as a zero size.
        return egl10.eglGetConfigAttrib(eglDisplay, config, attribute, value) ? value[0] : 0;
    }
}
