/*
 * Loads the gpu-image-native library at class initialization and exposes its static native
 * conversion and bitmap-reading entry points.
 */
package com.aldenix.gpuimage;

import android.graphics.Bitmap;

public class GPUImageNativeLibrary {
    static {
        System.loadLibrary("gpu-image-native");
    }

    public static native void YUVtoRBGA(byte[] yuv, int width, int height, int[] out);

    public static native void YUVtoARBG(byte[] yuv, int width, int height, int[] out);

    public static native void readPixelsToBitmap(final Bitmap bitmap);

}
