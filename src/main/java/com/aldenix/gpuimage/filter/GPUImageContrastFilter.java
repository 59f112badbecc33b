/*
 * Scales each colour channel's distance from mid-grey 0.5 by the contrast factor and leaves alpha
 * alone. With 2, a channel at 0.6 becomes (0.1 × 2) + 0.5 = 0.7. The default 1 leaves the picture
 * unchanged, and 0 flattens every pixel to 0.5 grey.
 */
package com.aldenix.gpuimage.filter;

import com.aldenix.gpuimage.resource.GPUImageFilterStorage;

public class GPUImageContrastFilter extends GPUImageFilter {
    public static final String FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            " \n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform mediump float contrast;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    gl_FragColor = vec4((color.rgb - vec3(0.5)) * contrast + vec3(0.5), color.a);\n" +
            "}";

    private float contrast;

    public GPUImageContrastFilter() {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
        contrast = 1.0f;
    }

    @Override
    protected void onDirty(GPUImageFilterStorage storage) {
        super.onDirty(storage);
        // Uploads the factor as given. Negative values invert colours around 0.5.
        setFloat(storage.getShader().getUniformLocation("contrast"), contrast);
    }

    public void setContrast(final float contrast) {
        synchronized (this) {
            this.contrast = contrast;
            markDirtyUnsafe();
        }
    }
}
