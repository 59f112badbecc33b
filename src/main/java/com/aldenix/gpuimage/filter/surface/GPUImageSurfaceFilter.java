/*
 * Draws an external OES texture, transforming its texture coordinates by a 4x4 matrix in the
 * vertex shader. setSTMatrix copies a new matrix while holding this object's lock and marks the
 * filter dirty. onDirty then uploads that matrix to the uSTMatrix uniform, whose location Storage
 * looks up at init.
 */
package com.aldenix.gpuimage.filter.surface;

import android.opengl.Matrix;

import com.aldenix.gpuimage.GPUImageContext;
import com.aldenix.gpuimage.filter.GPUImageFilter;
import com.aldenix.gpuimage.resource.GPUImageFilterStorage;
import com.aldenix.gpuimage.resource.GPUImageShader;

public class GPUImageSurfaceFilter extends GPUImageFilter {

    static class Storage extends GPUImageFilterStorage {
        int uniformuSTMatrix;

        Storage(GPUImageShader shader) {
            super(shader);
        }

        @Override
        public void init() {
            super.init();
            uniformuSTMatrix = shader.getUniformLocation("uSTMatrix");
        }
    }

    /**
     * Starts as identity, so coordinates pass through unchanged until setSTMatrix is called.
     */
    private float[] uSTMatrix = new float[16];

    public static final String VERTEX_SHADER = "" +
            "uniform mat4 uSTMatrix;\n" +
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            " \n" +
            "varying vec2 textureCoordinate;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = position;\n" +
            "    textureCoordinate = (uSTMatrix * inputTextureCoordinate).xy;\n" +
            "}";

    private static String createFragmentShaderSourceOES() {
        // Written with sampler2D and then switched to samplerExternalOES, the sampler type the
        // GL_OES_EGL_image_external extension uses for external textures.
        return ("#extension GL_OES_EGL_image_external : require\n"
                + "varying highp vec2 textureCoordinate;\n"
                + " \n"
                + "uniform sampler2D inputImageTexture;\n"
                + " \n"
                + "void main()\n"
                + "{\n"
                + "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"
                + "}").replace("sampler2D", "samplerExternalOES");
    }

    public GPUImageSurfaceFilter() {
        super(VERTEX_SHADER, createFragmentShaderSourceOES());
        Matrix.setIdentityM(uSTMatrix, 0);
    }

    @Override
    protected void onDirty(GPUImageFilterStorage storage) {
        Storage surfaceStorage = ((Storage) storage);
        super.onDirty(storage);
        setUniformMatrix4f(surfaceStorage.uniformuSTMatrix, uSTMatrix);
    }

    @Override
    protected GPUImageFilterStorage createFilterStorage(GPUImageContext context) {
        return new Storage(createShader(context));
    }

    public void setSTMatrix(float[] stMatrix) {
        synchronized (this) {
            // Copies exactly 16 floats, so stMatrix must hold at least 16 or arraycopy throws; the
            // caller can reuse its array afterward.
            System.arraycopy(stMatrix, 0, uSTMatrix, 0, uSTMatrix.length);
            markDirtyUnsafe();
        }
    }
}
