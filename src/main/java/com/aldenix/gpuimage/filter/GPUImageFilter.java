package com.aldenix.gpuimage.filter;

import android.graphics.Matrix;
import android.opengl.GLES20;

import com.aldenix.gpuimage.GPUImageContext;
import com.aldenix.gpuimage.GPUImageRenderer;
import com.aldenix.gpuimage.resource.GPUImageFilterStorage;
import com.aldenix.gpuimage.resource.GPUImageFramebuffer;
import com.aldenix.gpuimage.resource.GPUImageShader;
import com.aldenix.gpuimage.resource.GPUImageTexture;
import com.aldenix.gpuimage.util.Size;
import com.aldenix.gpuimage.util.TextureRotationUtil;
import com.aldenix.gpuimage.util.Transforms;

import java.nio.FloatBuffer;

/**
 * A filter holds only its parameters; the GL objects live in one {@link GPUImageFilterStorage} per
 * {@link GPUImageContext}, so the same filter can draw in several contexts. Setters change a
 * parameter under the filter's lock and call {@link #markDirtyUnsafe()}; each storage then gets
 * {@link #onDirty(GPUImageFilterStorage)} once before its next draw, with its shader bound.
 */
public class GPUImageFilter {
    /**
     * Passes positions through unchanged and gives the fragment shader the xy texture coordinate.
     */
    public static final String NO_FILTER_VERTEX_SHADER = "" +
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            " \n" +
            "varying vec2 textureCoordinate;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = position;\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "}";
    public static final String NO_FILTER_FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            " \n" +
            "uniform sampler2D inputImageTexture;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "}";

    private final String vertexShader;
    private final String fragmentShader;

    /**
     * Set by {@link #markDirtyUnsafe()} and cleared after a draw has applied the change.
     */
    protected boolean isDirty;
    /**
     * Counts parameter changes. Each storage compares it with the count it last applied, so every
     * context gets a change even after another context's draw has cleared isDirty.
     */
    private long generation;

    public GPUImageFilter() {
        this(NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
    }

    public GPUImageFilter(final String vertexShader, final String fragmentShader) {
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
        isDirty = true;
    }

    protected GPUImageShader createShader(GPUImageContext context) {
        return new GPUImageShader(vertexShader, fragmentShader);
    }

    protected GPUImageFilterStorage createFilterStorage(GPUImageContext context) {
        return new GPUImageFilterStorage(createShader(context));
    }

    /**
     * Returns this filter's storage in the context, creating and initialising it on first use.
     */
    public GPUImageFilterStorage getFilterStorage(GPUImageContext context) {
        // Storage is kept per filter in each context. It is initialised before it is stored, so a
        // storage found later is always ready.
        GPUImageFilterStorage storage = context.findFilterStorage(this);
        if (storage == null) {
            storage = createFilterStorage(context);
            storage.init();
            context.putFilterStorage(this, storage);
        }
        return storage;
    }

    /**
     * Must be called while holding this filter's lock.
     */
    protected void markDirtyUnsafe() {
        isDirty = true;
        // Every change gets a new count, including several changes between two draws.
        generation++;
    }

    protected long getGeneration() {
        return generation;
    }

    /**
     * Uploads the parameters into the storage's shader, which is bound.
     */
    protected void onDirty(GPUImageFilterStorage storage) {
    }

    /**
     * Fills the storage's vertex and texture coordinates for drawing the texture into the
     * destination: the output is placed by the destination's render mode and transform, and drawn
     * upside down when the destination asks for a flip.
     */
    protected void onConfigure(GPUImageFilterStorage storage, GPUImageTexture texture, GPUImageFramebuffer destination) {
        float[] vertex = storage.getWorkVertex();
        // Works on a copy so mapPoints never changes the shared CUBE constant.
        System.arraycopy(GPUImageRenderer.CUBE, 0, vertex, 0, vertex.length);

        Matrix transform = storage.getWorkTransformMatrix();
        // Fits the filter's output size rather than the texture size, so a crop's smaller output
        // is placed correctly.
        Transforms.getRenderModeTransform(destination.getRenderMode(),
                getOutputSize(texture.getSize()), destination.getSize(), transform);
        // The destination's own transform is applied after the render-mode fit.
        transform.postConcat(destination.getTransform());
        transform.mapPoints(vertex);

        float[] texCoord = storage.getWorkTexCoord();
        // Normal rotation with no horizontal flip. The vertical flip follows the destination.
        TextureRotationUtil.getRotation(com.aldenix.gpuimage.util.Rotation.NORMAL, false,
                destination.shouldFlip(), texCoord);

        FloatBuffer vertices = storage.getVertexBuffer();
        // Rewound before and after the put, so GL reads from the first vertex.
        vertices.position(0);
        vertices.put(vertex);
        vertices.position(0);

        FloatBuffer coordinates = storage.getTextureBuffer();
        coordinates.position(0);
        coordinates.put(texCoord);
        coordinates.position(0);
    }

    protected void onDrawArraysPre(GPUImageFilterStorage storage) {
    }

    protected void onDrawArraysPost(GPUImageFilterStorage storage) {
    }

    /**
     * The size this filter produces from an input of the given size.
     */
    public Size getOutputSize(Size inputSize) {
        return inputSize;
    }

    /**
     * Draws the input through this filter into the output. Runs on the GL thread; a missing input
     * draws nothing.
     */
    public void onDraw(GPUImageContext context, GPUImageTexture input, GPUImageFramebuffer output) {
        if (input == null || output == null) {
            return;
        }
        GPUImageFilterStorage storage = getFilterStorage(context);
        GPUImageShader shader = storage.getShader();

        output.bindFramebuffer();
        GLES20.glViewport(0, 0, output.getWidth(), output.getHeight());
        // Pooled framebuffers hold the previous frame, so they start clear; the default one has
        // been cleared to the background colour by the renderer.
        if (output.getFramebufferId() != 0) {
            // Cleared to transparent, so the areas the quad does not cover stay empty.
            GLES20.glClearColor(0f, 0f, 0f, 0f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        }
        // The shader must be bound before onDirty, because the uniform setters write to the bound
        // program.
        shader.bindShader();

        synchronized (this) {
            // onConfigure and onDirty run under the lock so a setter on another thread cannot
            // change parameters in the middle of a draw.
            onConfigure(storage, input, output);
            if (storage.checkStorageGeneration(generation)) {
                onDirty(storage);
            }
            // Cleared after any context's draw. Tracking per context relies on the generation
            // count.
            isDirty = false;
        }

        int position = storage.getAttribPosition();
        int coordinate = storage.getAttribTextureCoordinate();
        // Two floats per vertex, tightly packed, for the 4-vertex triangle strip drawn below.
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, storage.getVertexBuffer());
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glVertexAttribPointer(coordinate, 2, GLES20.GL_FLOAT, false, 0, storage.getTextureBuffer());
        GLES20.glEnableVertexAttribArray(coordinate);

        // Unit 0 matches the sampler value set just after.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        input.bindTexture();
        GLES20.glUniform1i(storage.getUniformTexture(), 0);

        // Hooks for subclasses, such as binding extra textures, around the single draw.
        onDrawArraysPre(storage);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        onDrawArraysPost(storage);

        // Disabled again so the next filter starts without these arrays enabled.
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(coordinate);
        GLES20.glBindTexture(input.getTarget(), 0);
    }

    /**
     * These setters write to the currently bound program, so they belong in onDirty or the draw
     * hooks.
     */
    protected void setFloat(int location, float value) {
        GLES20.glUniform1f(location, value);
    }

    protected void setFloatVec2(int location, float[] value) {
        GLES20.glUniform2fv(location, 1, value, 0);
    }

    protected void setUniformMatrix4f(int location, float[] matrix) {
        GLES20.glUniformMatrix4fv(location, 1, false, matrix, 0);
    }
}
