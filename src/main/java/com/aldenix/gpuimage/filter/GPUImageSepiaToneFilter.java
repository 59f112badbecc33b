/*
 * Computes a sepia colour as three weighted sums of RGB, caps each at 1, and mixes it with the
 * original by intensity. White gives (1.351, 1.203, 0.937), which is capped to (1, 1, 0.937).
 * Intensity 0 leaves the picture unchanged, and the default 1 gives full sepia.
 */
package com.aldenix.gpuimage.filter;

import com.aldenix.gpuimage.resource.GPUImageFilterStorage;

public class GPUImageSepiaToneFilter extends GPUImageFilter {
    public static final String FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            " \n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform lowp float intensity;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    lowp vec3 sepia = vec3(dot(color.rgb, vec3(0.393, 0.769, 0.189)),\n" +
            "                           dot(color.rgb, vec3(0.349, 0.686, 0.168)),\n" +
            "                           dot(color.rgb, vec3(0.272, 0.534, 0.131)));\n" +
            "    gl_FragColor = vec4(mix(color.rgb, min(sepia, vec3(1.0)), intensity), color.a);\n" +
            "}";

    private float intensity;

    public GPUImageSepiaToneFilter() {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
        intensity = 1.0f;
    }

    @Override
    protected void onDirty(GPUImageFilterStorage storage) {
        super.onDirty(storage);
        // Uploaded unclamped; values above 1 extrapolate past the sepia colour.
        setFloat(storage.getShader().getUniformLocation("intensity"), intensity);
    }

    public void setIntensity(final float intensity) {
        synchronized (this) {
            this.intensity = intensity;
            markDirtyUnsafe();
        }
    }
}
