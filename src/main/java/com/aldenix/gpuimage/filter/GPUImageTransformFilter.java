/*
 * A filter that draws its input through a 4x4 transform and an orthographic projection, sampling
 * the texture unchanged. Setters store the transform, aspect and bounds options under the filter's
 * lock and mark it dirty. onConfigure fits the projection and the quad's vertices to the input's
 * height-to-width ratio, and onDirty uploads both matrices to uniforms whose locations Storage
 * looks up in init. Per-context state lives in Storage, which createFilterStorage builds.
 */
package com.aldenix.gpuimage.filter;

import android.opengl.Matrix;

import com.aldenix.gpuimage.GPUImageContext;
import com.aldenix.gpuimage.resource.GPUImageFilterStorage;
import com.aldenix.gpuimage.resource.GPUImageFramebuffer;
import com.aldenix.gpuimage.resource.GPUImageShader;
import com.aldenix.gpuimage.resource.GPUImageTexture;

import java.nio.FloatBuffer;

public class GPUImageTransformFilter extends GPUImageFilter {
    public static final String TRANSFORM_VERTEX_SHADER = "attribute vec4 position;\n" +
            " attribute vec4 inputTextureCoordinate;\n" +
            " \n" +
            " uniform mat4 transformMatrix;\n" +
            " uniform mat4 orthographicMatrix;\n" +
            " \n" +
            " varying vec2 textureCoordinate;\n" +
            " \n" +
            " void main()\n" +
            " {\n" +
            "     gl_Position = transformMatrix * vec4(position.xyz, 1.0) * orthographicMatrix;\n" +
            "     textureCoordinate = inputTextureCoordinate.xy;\n" +
            " }";

    /**
     * Rotation about z in radians, derived in setTransform3D; read only for the keepInBounds
     * growth.
     */
    private double rotation2D = 0;
    private boolean ignoreAspectRatio = false;
    private boolean keepInBounds = false;
    private float[] orthographicMatrix;
    private float[] transform3D;
    private boolean anchorTopLeft;

    public GPUImageTransformFilter() {
        super(TRANSFORM_VERTEX_SHADER, "varying highp vec2 textureCoordinate;\n" +
                " \n" +
                "uniform sampler2D inputImageTexture;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                "}");
        orthographicMatrix = new float[16];

        // Unit-square projection, with x and y bounds of -1 to 1, used until an aspect ratio is
        // applied.
        Matrix.orthoM(orthographicMatrix, 0, -1f, 1f, -1f, 1f, -1f, 1f);
        transform3D = new float[16];
        Matrix.setIdentityM(transform3D, 0);
    }

    @Override
    protected void onDirty(GPUImageFilterStorage storage) {
        Storage s = (Storage)storage;

        // The base class is handled first, then both matrices are uploaded from the current field
        // values.
        super.onDirty(storage);

        setUniformMatrix4f(s.orthographicMatrixUniform, orthographicMatrix);
        setUniformMatrix4f(s.transformMatrixUniform, transform3D);
    }

    @Override
    protected void onConfigure(GPUImageFilterStorage storage, GPUImageTexture texture, GPUImageFramebuffer destination) {
        Storage s = (Storage)storage;

        super.onConfigure(storage, texture, destination);

        synchronized (this) {
            if (!ignoreAspectRatio) {
                // Height over width as floats, so integer division cannot truncate; 1080 high and
                // 1920 wide gives 0.5625.
                float ratio = 1f * texture.getHeight() / texture.getWidth();

                // prevAspect starts at -1, so the first configure always rebuilds; later it
                // rebuilds only on a new ratio or a dirty filter.
                if (ratio != s.prevAspect || isDirty) {
                    // With ratio 0.5625 the y bounds become -0.5625 to 0.5625, matching the quad's
                    // y coordinates scaled below.
                    Matrix.orthoM(orthographicMatrix, 0, -1f, 1f, -ratio, 1f * ratio, -1f, 1f);
                    markDirtyUnsafe();
                }

                s.prevAspect = ratio;

                float[] adjustedVertices = s.adjustedVertices;

                FloatBuffer vertices = storage.getVertexBuffer();
                vertices.position(0);
                // adjustedVertices holds eight floats, four x,y pairs, so the odd indices scaled
                // next are the y values.
                vertices.get(adjustedVertices);

                adjustedVertices[1] *= ratio;
                adjustedVertices[3] *= ratio;
                adjustedVertices[5] *= ratio;
                adjustedVertices[7] *= ratio;

                if(keepInBounds) {
                    // Taking the absolute sine makes 90 and 270 degrees grow the quad equally,
                    // while 0 and 180 add nothing.
                    double sin = Math.abs(Math.sin(rotation2D));

                    double longSide, shortSide;
                    if (texture.getHeight() > texture.getWidth()) {
                        longSide = 1.0 * texture.getHeight();
                        shortSide = 1.0 * texture.getWidth();
                    } else {
                        longSide = 1.0 * texture.getWidth();
                        shortSide = 1.0 * texture.getHeight();
                    }

                    // Grow the quad with the rotation angle and the side ratio
                    double scaleFactor = sin * (longSide / shortSide);
                    // At 90 degrees on 1920x1080, sin is 1 and long over short is about 1.78, so
                    // every coordinate scales by about 2.78; at 0 degrees the factor is 1.
                    scaleFactor += 1.0;

                    for (int i = 0; i < adjustedVertices.length; i++) {
                        adjustedVertices[i] *= scaleFactor;
                    }
                }

                vertices.position(0);
                vertices.put(adjustedVertices);
                // Rewound after the write so the buffer is read from its start.
                vertices.position(0);
            }
        }
    }

    @Override
    protected GPUImageFilterStorage createFilterStorage(GPUImageContext context) {
        return new Storage(createShader(context));
    }

    public void setTransform3D(float[] transform3D) {
        synchronized (this) {
            // The argument needs at least 16 elements; it is copied into the owned array, not
            // kept.
            System.arraycopy(transform3D, 0, this.transform3D, 0, this.transform3D.length);
            // For a column-major rotation about z, elements 0 and 1 are cos and sin, so atan2
            // recovers the angle.
            rotation2D = Math.atan2(transform3D[1], transform3D[0]);

            markDirtyUnsafe();
        }
    }

    public float[] getTransform3D() {
        // Returns the live array, and writing into it marks nothing dirty.
        return transform3D;
    }

    public void setIgnoreAspectRatio(boolean ignoreAspectRatio) {
        synchronized (this) {
            if (this.ignoreAspectRatio != ignoreAspectRatio) {
                markDirtyUnsafe();
            }

            this.ignoreAspectRatio = ignoreAspectRatio;

            if (ignoreAspectRatio) {
                // onConfigure skips all aspect handling in this mode, so the unit-square
                // projection is restored here.
                Matrix.orthoM(orthographicMatrix, 0, -1f, 1f, -1f, 1f, -1f, 1f);
            }
        }
    }

    public void setKeepInBounds(boolean keepInBounds) {
        synchronized (this) {
            if (this.keepInBounds != keepInBounds) {
                markDirtyUnsafe();
            }

            this.keepInBounds = keepInBounds;
        }
    }

    public boolean ignoreAspectRatio() {
        return ignoreAspectRatio;
    }

    public void setAnchorTopLeft(boolean anchorTopLeft) {
        this.anchorTopLeft = anchorTopLeft;
        // Passing the current value marks nothing dirty but rebuilds the unit-square projection
        // when the aspect ratio is ignored.
        setIgnoreAspectRatio(ignoreAspectRatio);
    }

    public boolean anchorTopLeft() {
        return anchorTopLeft;
    }

    /**
     * Per-context state: uniform locations, the last seen aspect ratio and a scratch array for the
     * vertices.
     */
    static class Storage extends GPUImageFilterStorage {
        int transformMatrixUniform;
        int orthographicMatrixUniform;
        float prevAspect;
        float[] adjustedVertices;

        Storage(GPUImageShader shader) {
            super(shader);

            prevAspect = -1;
            adjustedVertices = new float[8];
        }

        @Override
        public void init() {
            super.init();

            // Locations are read after the base init and use the uniform names of
            // TRANSFORM_VERTEX_SHADER.
            transformMatrixUniform = shader.getUniformLocation("transformMatrix");
            orthographicMatrixUniform = shader.getUniformLocation("orthographicMatrix");
        }
    }
}
