/*
 * Blends each pixel between its grey luminance and its own colour by the saturation factor; alpha
 * is left as it is. 0 gives grey, the default 1 leaves the colour unchanged, and values above 1
 * push colours further from grey.
 */
package com.aldenix.gpuimage.filter;

import com.aldenix.gpuimage.resource.GPUImageFilterStorage;

public class GPUImageSaturationFilter extends GPUImageFilter {
    public static final String FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            " \n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform lowp float saturation;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    // Rec. 709 luma weights\n" +
            "    lowp float luminance = dot(color.rgb, vec3(0.2125, 0.7154, 0.0721));\n" +
            "    gl_FragColor = vec4(mix(vec3(luminance), color.rgb, saturation), color.a);\n" +
            "}";

    private float saturation;

    public GPUImageSaturationFilter() {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
        saturation = 1.0f;
    }

    @Override
    protected void onDirty(GPUImageFilterStorage storage) {
        super.onDirty(storage);
        // mix(lum, rgb, s) equals lum + (rgb - lum) × s. A channel of 0.8 with luminance 0.5 at s
        // = 2 becomes 1.1, with no clamping in the shader.
        setFloat(storage.getShader().getUniformLocation("saturation"), saturation);
    }

    public void setSaturation(final float saturation) {
        synchronized (this) {
            this.saturation = saturation;
            markDirtyUnsafe();
        }
    }
}
