package com.aldenix.gpuimage.util;

/**
 * Texture coordinates for the quad {@link com.aldenix.gpuimage.GPUImageRenderer#CUBE}, in the
 * order bottom-left, bottom-right, top-left, top-right. A texture holds its top row at t = 0, like
 * an uploaded bitmap.
 */
public class TextureRotationUtil {
    /**
     * Bottom-left takes (0, 1) because the texture's top row is at t = 0.
     */
    public static final float[] TEXTURE_NO_ROTATION = {
            0.0f, 1.0f,
            1.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 0.0f,
    };

    private TextureRotationUtil() {
    }

    /**
     * Writes the coordinates for the rotation and flips into out, or into a new array when out is
     * null, and returns it.
     */
    public static float[] getRotation(final Rotation rotation, final boolean flipHorizontal,
                                      final boolean flipVertical, float[] out) {
        // A given out must hold at least 8 floats. A null rotation makes the switch throw.
        if (out == null) {
            out = new float[TEXTURE_NO_ROTATION.length];
        }
        // A quarter turn moves each corner's coordinate on to the next corner clockwise.
        int[] order;
        switch (rotation) {
            case ROTATION_90:
                // With ROTATION_90, the bottom-left vertex takes the bottom-right coordinate (1,
                // 1).
                order = new int[]{1, 3, 0, 2};
                break;
            case ROTATION_180:
                order = new int[]{3, 2, 1, 0};
                break;
            case ROTATION_270:
                order = new int[]{2, 0, 3, 1};
                break;
            default:
                order = new int[]{0, 1, 2, 3};
                break;
        }
        for (int i = 0; i < 4; i++) {
            float s = TEXTURE_NO_ROTATION[order[i] * 2];
            float t = TEXTURE_NO_ROTATION[order[i] * 2 + 1];
            // Flips mirror the already rotated coordinates.
            out[i * 2] = flipHorizontal ? 1.0f - s : s;
            out[i * 2 + 1] = flipVertical ? 1.0f - t : t;
        }
        return out;
    }
}
