/*
 * Adds one brightness value to the red, green and blue of every pixel and leaves alpha alone. For
 * example, 0.2 turns a 0.5 grey into 0.7, and the default 0 leaves the picture as it is.
 */
package com.aldenix.gpuimage.filter;

import com.aldenix.gpuimage.resource.GPUImageFilterStorage;

public class GPUImageBrightnessFilter extends GPUImageFilter {
    public static final String FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            " \n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform lowp float brightness;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    gl_FragColor = vec4(color.rgb + vec3(brightness), color.a);\n" +
            "}";

    private float brightness;

    public GPUImageBrightnessFilter() {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
        brightness = 0.0f;
    }

    @Override
    protected void onDirty(GPUImageFilterStorage storage) {
        super.onDirty(storage);
        // Runs with the shader bound, once per storage after a change. The value is sent as given,
        // with no clamping here.
        setFloat(storage.getShader().getUniformLocation("brightness"), brightness);
    }

    public void setBrightness(final float brightness) {
        // Takes the lock that markDirtyUnsafe needs, so the value and the dirty mark change
        // together before the next draw reads them.
        synchronized (this) {
            this.brightness = brightness;
            markDirtyUnsafe();
        }
    }
}
