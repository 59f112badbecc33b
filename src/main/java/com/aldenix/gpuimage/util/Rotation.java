/*
 * The four quarter-turn orientations a texture can be drawn in.
 */
package com.aldenix.gpuimage.util;

public enum Rotation {
    NORMAL, ROTATION_90, ROTATION_180, ROTATION_270
}
