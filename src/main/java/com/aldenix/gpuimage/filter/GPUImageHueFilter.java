/*
 * Turns each pixel's hue by an angle while keeping its luma and chroma. The RGB colour goes to
 * YIQ, its I/Q vector is rotated, and the result is converted back and clamped to 0..1.
 */
package com.aldenix.gpuimage.filter;

import com.aldenix.gpuimage.resource.GPUImageFilterStorage;

/**
 * Turns the hue by an angle in degrees, rotating the chroma of each pixel in YIQ space.
 */
public class GPUImageHueFilter extends GPUImageFilter {
    public static final String FRAGMENT_SHADER = "" +
            "precision mediump float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            " \n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float hueAdjust;\n" +
            " \n" +
            "const mat3 rgbToYiq = mat3(0.299, 0.596, 0.211, 0.587, -0.274, -0.523, 0.114, -0.322, 0.312);\n" +
            "const mat3 yiqToRgb = mat3(1.0, 1.0, 1.0, 0.956, -0.272, -1.106, 0.621, -0.647, 1.703);\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    vec3 yiq = rgbToYiq * color.rgb;\n" +
            "    float chroma = length(yiq.yz);\n" +
            "    float hue = atan(yiq.z, yiq.y) + hueAdjust;\n" +
            "    yiq.yz = chroma * vec2(cos(hue), sin(hue));\n" +
            "    gl_FragColor = vec4(clamp(yiqToRgb * yiq, 0.0, 1.0), color.a);\n" +
            "}";

    private float hue;

    public GPUImageHueFilter() {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
        hue = 0f;
    }

    @Override
    protected void onDirty(GPUImageFilterStorage storage) {
        super.onDirty(storage);
        // Java's % keeps the sign of the angle. So 450 becomes 90, which is π/2 ≈ 1.571 rad, and
        // -90 stays -90, which is -π/2. The shader adds this to atan's angle.
        setFloat(storage.getShader().getUniformLocation("hueAdjust"), (float) Math.toRadians(hue % 360f));
    }

    /**
     * Any angle is accepted; it is reduced only when uploaded.
     */
    public void setHue(final float hue) {
        synchronized (this) {
            this.hue = hue;
            markDirtyUnsafe();
        }
    }
}
