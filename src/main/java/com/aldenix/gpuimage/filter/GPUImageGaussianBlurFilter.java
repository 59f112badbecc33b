/*
 * Supplies the shaders and the tap spacing for a two-pass blur. One shader pair is used for both
 * passes, and a single blurSize value is returned as both the horizontal and the vertical ratio.
 * setBlurSize marks the filter dirty, so the new spacing reaches the next draw.
 */
package com.aldenix.gpuimage.filter;

/**
 * Separable 9-tap gaussian blur: a horizontal pass, then a vertical one. The blur size scales the
 * distance between taps, in texels; 0 leaves the picture sharp.
 */
public class GPUImageGaussianBlurFilter extends GPUImageTwoPassTextureSamplingFilter {
    /**
     * Builds nine sample points centred on the pixel, at -4 to +4 steps. With a step of one texel
     * across and zero down, tap 0 lies four texels to the left and tap 8 four texels to the right.
     */
    public static final String VERTEX_SHADER = "" +
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            " \n" +
            "uniform float texelWidthOffset;\n" +
            "uniform float texelHeightOffset;\n" +
            " \n" +
            "varying vec2 blurCoordinates[9];\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = position;\n" +
            "    vec2 step = vec2(texelWidthOffset, texelHeightOffset);\n" +
            "    for (int i = 0; i < 9; i++) {\n" +
            "        blurCoordinates[i] = inputTextureCoordinate.xy + step * float(i - 4);\n" +
            "    }\n" +
            "}";

    /**
     * The weights are symmetric and add up to 0.05+0.09+0.12+0.15+0.18+0.15+0.12+0.09+0.05 = 1.00,
     * so an area of flat colour keeps its value.
     */
    public static final String FRAGMENT_SHADER = "" +
            "precision mediump float;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            " \n" +
            "varying highp vec2 blurCoordinates[9];\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "    vec4 sum = texture2D(inputImageTexture, blurCoordinates[0]) * 0.05;\n" +
            "    sum += texture2D(inputImageTexture, blurCoordinates[1]) * 0.09;\n" +
            "    sum += texture2D(inputImageTexture, blurCoordinates[2]) * 0.12;\n" +
            "    sum += texture2D(inputImageTexture, blurCoordinates[3]) * 0.15;\n" +
            "    sum += texture2D(inputImageTexture, blurCoordinates[4]) * 0.18;\n" +
            "    sum += texture2D(inputImageTexture, blurCoordinates[5]) * 0.15;\n" +
            "    sum += texture2D(inputImageTexture, blurCoordinates[6]) * 0.12;\n" +
            "    sum += texture2D(inputImageTexture, blurCoordinates[7]) * 0.09;\n" +
            "    sum += texture2D(inputImageTexture, blurCoordinates[8]) * 0.05;\n" +
            "    gl_FragColor = sum;\n" +
            "}";

    /**
     * One value serves both directions, so the two getters always agree.
     */
    private float blurSize;

    public GPUImageGaussianBlurFilter() {
        // The same vertex and fragment shader are passed for the first and the second pass.
        super(VERTEX_SHADER, FRAGMENT_SHADER, VERTEX_SHADER, FRAGMENT_SHADER);
        blurSize = 1f;
    }

    @Override
    public float getVerticalTexelOffsetRatio() {
        return blurSize;
    }

    @Override
    public float getHorizontalTexelOffsetRatio() {
        return blurSize;
    }

    public void setBlurSize(final float blurSize) {
        // Marked dirty under the lock, so each context picks up the new spacing at its next draw.
        synchronized (this) {
            this.blurSize = blurSize;
            markDirtyUnsafe();
        }
    }
}
