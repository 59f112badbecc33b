/*
 * Renders a filter that samples a second image next to the main input. The second image comes from
 * a set bitmap or from a BitmapLoader. A rotation gives that image's texture coordinates. Each
 * setter stores its value and marks the filter dirty while holding this object's lock. On the
 * dirty pass, onDirty uploads the bitmap into the per-context Storage texture and refreshes its
 * coordinate buffer. Around each draw, Storage binds that texture to unit 3 with its coordinate
 * attribute, then disables the attribute afterward.
 */
package com.aldenix.gpuimage.filter;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.aldenix.gpuimage.GPUImageContext;
import com.aldenix.gpuimage.resource.GPUImageFilterStorage;
import com.aldenix.gpuimage.resource.GPUImageShader;
import com.aldenix.gpuimage.resource.GPUImageTexture;
import com.aldenix.gpuimage.util.Rotation;
import com.aldenix.gpuimage.util.TextureRotationUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class GPUImageTwoInputFilter extends GPUImageFilter {

    /**
     * Pending bitmap for the second texture; cleared after upload when a loader is set, kept
     * otherwise.
     */
    private Bitmap bitmap;
    private BitmapLoader bitmapLoader;

    private static final String VERTEX_SHADER = "" +
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "attribute vec4 inputTextureCoordinate2;\n" +
            " \n" +
            "varying vec2 textureCoordinate;\n" +
            "varying vec2 textureCoordinate2;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = position;\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "    textureCoordinate2 = inputTextureCoordinate2.xy;\n" +
            "}";

    /**
     * Supplies the second image on demand, so a bitmap is loaded only when a dirty pass needs it
     * and is handed back right after upload.
     */
    public interface BitmapLoader {
        /**
         * @return bitmap for the second texture; handed back to releaseBitmap once uploaded
         */
        Bitmap loadBitmap();

        void releaseBitmap(Bitmap bitmap);
    }

    /**
     * Per-context GL state: the second texture, its sampler and attribute locations, the bitmap
     * last uploaded into it, and the buffer of its coordinates.
     */
    static class Storage extends GPUImageFilterStorage {
        GPUImageTexture filterSourceTexture2;
        int filterSecondTextureCoordinateAttribute;
        int filterInputTextureUniform2;
        Bitmap bitmap;

        FloatBuffer texture2CoordinatesBuffer;

        Storage(GPUImageShader shader) {
            super(shader);
            // Direct, native-order buffer sized at 4 bytes per float of the no-rotation table;
            // onDirty later copies the current coordinate table into it.
            texture2CoordinatesBuffer = ByteBuffer.allocateDirect(TextureRotationUtil.TEXTURE_NO_ROTATION.length * 4)
                    .order(ByteOrder.nativeOrder())
                    .asFloatBuffer();
            filterSourceTexture2 = new GPUImageTexture();
        }

        @Override
        public void init() {
            super.init();
            filterSourceTexture2.init();

            filterSecondTextureCoordinateAttribute = shader.getAttribLocation("inputTextureCoordinate2");
            filterInputTextureUniform2 = shader.getUniformLocation("inputImageTexture2"); // This does assume a name of "inputImageTexture2" for second input texture in the fragment shader
        }

        @Override
        public void release() {
            super.release();
            filterSourceTexture2.release();
        }

        private void bind() {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
            filterSourceTexture2.bindTexture();
            GLES20.glUniform1i(filterInputTextureUniform2, 3);

            // A negative location means the shader has no such attribute, so the attribute array
            // is left alone.
            if (filterSecondTextureCoordinateAttribute >= 0) {
                GLES20.glEnableVertexAttribArray(filterSecondTextureCoordinateAttribute);
                texture2CoordinatesBuffer.position(0);
                GLES20.glVertexAttribPointer(filterSecondTextureCoordinateAttribute, 2, GLES20.GL_FLOAT, false, 0, texture2CoordinatesBuffer);
            }
        }

        private void unbind() {
            if (filterSecondTextureCoordinateAttribute >= 0) {
                GLES20.glDisableVertexAttribArray(filterSecondTextureCoordinateAttribute);
            }
        }
    }

    private float[] buffer;

    public GPUImageTwoInputFilter(String fragmentShaderSource) {
        this(VERTEX_SHADER, fragmentShaderSource);
    }

    public GPUImageTwoInputFilter(String vertexShaderSource, String fragmentShaderSource) {
        super(vertexShaderSource, fragmentShaderSource);
        // Fills buffer before the first dirty pass copies it into the coordinate buffer.
        setRotation(Rotation.NORMAL, false, false);
    }

    @Override
    protected void onDirty(GPUImageFilterStorage storage) {
        Storage secondStorage = (Storage) storage;
        super.onDirty(storage);
        // Loads only when no live bitmap is pending, so a bitmap set directly is used instead of
        // calling the loader.
        if (bitmapLoader != null && (bitmap == null || bitmap.isRecycled())) {
            bitmap = bitmapLoader.loadBitmap();
        }

        if (bitmap != null && !bitmap.isRecycled()) {
            // Skips the upload when this context already holds the same bitmap object, so repeated
            // dirty passes don't upload it again.
            if (secondStorage.bitmap != bitmap) {
                // Selects unit 3, the unit bind() samples this texture from, before the upload.
                GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
                secondStorage.filterSourceTexture2.setBitmap(bitmap);
                secondStorage.bitmap = bitmap;
            }
        }

        // A loaded bitmap goes back to the loader and the field is cleared, so the next dirty pass
        // asks the loader again.
        if (bitmapLoader != null && bitmap != null && !bitmap.isRecycled()) {
            bitmapLoader.releaseBitmap(bitmap);
            bitmap = null;
        }

        // Rewrites the second texture's coordinates from the current rotation on every dirty pass.
        secondStorage.texture2CoordinatesBuffer.position(0);
        secondStorage.texture2CoordinatesBuffer.put(buffer);
    }

    public BitmapLoader getBitmapLoader() {
        return bitmapLoader;
    }

    public void setBitmapLoader(BitmapLoader bitmapLoader) {
        synchronized (this) {
            this.bitmapLoader = bitmapLoader;
            markDirtyUnsafe();
        }
    }

    public void setBitmap(Bitmap bitmap) {
        // A recycled bitmap is ignored and the previous one stays in place.
        if (bitmap != null && bitmap.isRecycled()) {
            return;
        }

        synchronized (this) {
            this.bitmap = bitmap;
            // A null bitmap is stored but requests no dirty pass.
            if (bitmap == null) {
                return;
            }
            markDirtyUnsafe();
        }
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    protected GPUImageFilterStorage createFilterStorage(GPUImageContext context) {
        return new Storage(createShader(context));
    }

    /**
     * Binds the second texture and its coordinates before the base pre-draw step, so both inputs
     * are set when the draw runs.
     */
    @Override
    protected void onDrawArraysPre(GPUImageFilterStorage storage) {
        ((Storage) storage).bind();
        super.onDrawArraysPre(storage);
    }

    @Override
    protected void onDrawArraysPost(GPUImageFilterStorage storage) {
        super.onDrawArraysPost(storage);
        ((Storage) storage).unbind();
    }

    public void setRotation(final Rotation rotation, final boolean flipHorizontal, final boolean flipVertical) {
        synchronized (this) {
            // Recomputes the coordinate table for this rotation and these flips; it reaches the
            // GPU on the next dirty pass.
            buffer = TextureRotationUtil.getRotation(rotation, flipHorizontal, flipVertical, null);
            markDirtyUnsafe();
        }
    }
}
