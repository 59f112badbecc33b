/*
 * Darkens pixels by their distance from a centre point, using a smoothstep ramp between a start
 * and an end radius. Inside the start radius nothing changes, and beyond the end radius the pixel
 * turns black.
 */
package com.aldenix.gpuimage.filter;

import android.graphics.PointF;

import com.aldenix.gpuimage.resource.GPUImageFilterStorage;

/**
 * Darkens the picture towards black from vignetteStart to vignetteEnd, distances measured from
 * vignetteCenter in texture coordinates.
 */
public class GPUImageVignetteFilter extends GPUImageFilter {
    public static final String FRAGMENT_SHADER = "" +
            "precision mediump float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            " \n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform vec2 vignetteCenter;\n" +
            "uniform float vignetteStart;\n" +
            "uniform float vignetteEnd;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    float d = distance(textureCoordinate, vignetteCenter);\n" +
            "    float p = clamp((d - vignetteStart) / max(vignetteEnd - vignetteStart, 0.0001), 0.0, 1.0);\n" +
            "    p = p * p * (3.0 - 2.0 * p);\n" +
            "    gl_FragColor = vec4(color.rgb * (1.0 - p), color.a);\n" +
            "}";

    private final PointF vignetteCenter = new PointF(0.5f, 0.5f);
    private float vignetteStart = 0.3f;
    private float vignetteEnd = 0.75f;

    public GPUImageVignetteFilter() {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }

    @Override
    protected void onDirty(GPUImageFilterStorage storage) {
        super.onDirty(storage);
        // Builds a fresh two-element array on each upload from the stored centre.
        setFloatVec2(storage.getShader().getUniformLocation("vignetteCenter"), new float[]{vignetteCenter.x, vignetteCenter.y});
        setFloat(storage.getShader().getUniformLocation("vignetteStart"), vignetteStart);
        setFloat(storage.getShader().getUniformLocation("vignetteEnd"), vignetteEnd);
    }

    public void setVignetteCenter(final PointF center) {
        synchronized (this) {
            // Copies the coordinates, so the caller's PointF can change later without affecting
            // the filter.
            vignetteCenter.set(center.x, center.y);
            markDirtyUnsafe();
        }
    }

    public void setVignetteStart(final float start) {
        synchronized (this) {
            vignetteStart = start;
            markDirtyUnsafe();
        }
    }

    public void setVignetteEnd(final float end) {
        synchronized (this) {
            vignetteEnd = end;
            markDirtyUnsafe();
        }
    }
}
