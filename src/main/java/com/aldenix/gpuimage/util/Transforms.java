package com.aldenix.gpuimage.util;

import android.graphics.Matrix;

import com.aldenix.gpuimage.resource.RenderMode;

public class Transforms {
    private Transforms() {
    }

    /**
     * Sets out to the scale, about the frame's centre, that turns the whole frame into the area
     * the output covers under the render mode. An empty output or frame gives a zero scale.
     */
    public static void getRenderModeTransform(RenderMode mode, Size output, Size frame, Matrix out) {
        float frameWidth = frame.getWidth();
        float frameHeight = frame.getHeight();
        float width = output.getWidth();
        float height = output.getHeight();

        if (width <= 0 || height <= 0 || frameWidth <= 0 || frameHeight <= 0) {
            out.setScale(0f, 0f);
            return;
        }

        float scale;
        switch (mode) {
            case ASPECT_FIT:
                // For output 1000x500 and frame 500x500, fit gives 0.5, so the scale is (1, 0.5).
                // Fill gives 1, so the scale is (2, 1).
                scale = Math.min(frameWidth / width, frameHeight / height);
                break;
            case ASPECT_FILL:
                scale = Math.max(frameWidth / width, frameHeight / height);
                break;
            case FIT_WIDTH:
                scale = frameWidth / width;
                break;
            case FIT_HEIGHT:
                scale = frameHeight / height;
                break;
            default:
                // Other modes give the identity, stretching the frame over the whole output.
                out.reset();
                return;
        }
        out.setScale(width * scale / frameWidth, height * scale / frameHeight);
    }
}
