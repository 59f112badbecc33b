/*
 * Ways a source image can be mapped onto a render target's size.
 */
package com.aldenix.gpuimage.resource;

public enum RenderMode {
    FIT_XY,
    ASPECT_FILL,
    ASPECT_FIT,
    FIT_WIDTH,
    FIT_HEIGHT
}
