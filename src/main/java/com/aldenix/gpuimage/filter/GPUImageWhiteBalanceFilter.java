/*
 * Shifts colour temperature by overlay-blending a fixed warm tint over the picture. The strength
 * comes from the kelvin distance to 5000. Positive strength moves toward the tint, and negative
 * strength moves away from it.
 */
package com.aldenix.gpuimage.filter;

import com.aldenix.gpuimage.resource.GPUImageFilterStorage;

/**
 * Warms or cools the picture for a colour temperature in kelvin; 5000 leaves it unchanged.
 */
public class GPUImageWhiteBalanceFilter extends GPUImageFilter {
    public static final String FRAGMENT_SHADER = "" +
            "precision mediump float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            " \n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float warmth;\n" +
            " \n" +
            "const vec3 warmFilter = vec3(0.93, 0.54, 0.0);\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    // overlay blend of the warm tint over the picture\n" +
            "    vec3 low = 2.0 * color.rgb * warmFilter;\n" +
            "    vec3 high = 1.0 - 2.0 * (1.0 - color.rgb) * (1.0 - warmFilter);\n" +
            "    vec3 warm = mix(low, high, step(0.5, color.rgb));\n" +
            "    gl_FragColor = vec4(clamp(mix(color.rgb, warm, warmth), 0.0, 1.0), color.a);\n" +
            "}";

    /**
     * Kelvin. The default 5000 gives a warmth of 0, which leaves the picture unchanged.
     */
    private float temperature;

    public GPUImageWhiteBalanceFilter() {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
        temperature = 5000f;
    }

    @Override
    protected void onDirty(GPUImageFilterStorage storage) {
        super.onDirty(storage);
        // Below 5000 K the tint is taken away (cooler), above it is added (warmer).
        float offset = temperature - 5000f;
        // The cooling side is steeper. 6000 K gives 1000 × 0.00006 = 0.06, while 4000 K gives
        // -1000 × 0.0004 = -0.4, and the shader's mix extrapolates away from the warm blend.
        float warmth = offset < 0 ? 0.0004f * offset : 0.00006f * offset;
        setFloat(storage.getShader().getUniformLocation("warmth"), warmth);
    }

    public void setTemperature(final float temperature) {
        synchronized (this) {
            this.temperature = temperature;
            markDirtyUnsafe();
        }
    }
}
