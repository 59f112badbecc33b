/*
 * Holds per-filter GL state: a shader, the locations looked up in it, scratch quad vertex and
 * texture-coordinate arrays, a work transform, and direct float buffers sized for the quad. init
 * builds the shader and looks up the position, inputImageTexture and inputTextureCoordinate
 * locations, so it must run with a current GL context before the location getters mean anything. A
 * generation value lets callers tell whether the stored data matches the generation they are
 * drawing.
 */
package com.aldenix.gpuimage.resource;

import android.graphics.Matrix;
import android.util.Log;

import com.aldenix.gpuimage.GPUImageRenderer;
import com.aldenix.gpuimage.util.TextureRotationUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class GPUImageFilterStorage implements GPUImageResource {
    protected final float[] mWorkVertex = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f
    };
    protected final float[] mWorkTexCoord = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f
    };
    protected boolean isDirty;
    protected GPUImageShader shader;
    protected Matrix mWorkTransform;
    protected int glAttribPosition;
    protected int glUniformTexture;
    protected int glAttribTextureCoordinate;
    private long storageGeneration;
    protected final FloatBuffer glTextureBuffer;
    protected final FloatBuffer glVertexBuffer;


    public GPUImageFilterStorage() {
        shader = null;

        mWorkTransform = new Matrix();

        // -1 means no generation has been recorded yet.
        storageGeneration = -1;

        // GLES reads vertex data from direct, native-order buffers; each is sized at 4 bytes per
        // float from the shared rotation and cube arrays.
        glTextureBuffer = ByteBuffer.allocateDirect(TextureRotationUtil.TEXTURE_NO_ROTATION.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        glVertexBuffer = ByteBuffer.allocateDirect(GPUImageRenderer.CUBE.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    }

    public GPUImageFilterStorage(GPUImageShader shader) {
        this();
        this.shader = shader;
    }

    @Override
    public void init() {
        isDirty = true;

        // Without a shader, the location fields keep Java's default of 0.
        if (shader != null)
        {
            shader.init();
            glAttribPosition = shader.getAttribLocation("position");
            glUniformTexture = shader.getUniformLocation("inputImageTexture");
            glAttribTextureCoordinate = shader.getAttribLocation("inputTextureCoordinate");
        }

        Log.d("GPUImageFilterStorage", "Storage created " + toString());
    }

    @Override
    public void release() {
        // Only the shader holds a GL object; the float buffers are ordinary Java objects.
        if (shader != null)
        {
            shader.release();
        }
    }

    public Matrix getWorkTransformMatrix()
    {
        return mWorkTransform;
    }

    public float[] getWorkVertex()
    {
        return mWorkVertex;
    }

    public float[] getWorkTexCoord()
    {
        return mWorkTexCoord;
    }

    public void markDirty()
    {
        // Resets to -1, so the next checkStorageGeneration with any other value reports a change.
        storageGeneration = -1;
    }

    /**
     * Reports true when generation differs from the last one seen, and records it either way;
     * calling with 5 twice gives true, then false.
     */
    public boolean checkStorageGeneration(long generation)
    {
        boolean result = (storageGeneration != generation);
        storageGeneration = generation;
        return result;
    }

    public GPUImageShader getShader()
    {
        return shader;
    }

    public FloatBuffer getTextureBuffer()
    {
        return glTextureBuffer;
    }

    public FloatBuffer getVertexBuffer()
    {
        return glVertexBuffer;
    }

    public int getAttribPosition()
    {
        return glAttribPosition;
    }

    public int getAttribTextureCoordinate()
    {
        return glAttribTextureCoordinate;
    }

    public int getUniformTexture()
    {
        return glUniformTexture;
    }
}
