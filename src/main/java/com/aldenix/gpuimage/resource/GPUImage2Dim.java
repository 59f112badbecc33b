/*
 * Read-only width and height contract shared by textures and framebuffers.
 */
package com.aldenix.gpuimage.resource;

import com.aldenix.gpuimage.util.Size;

public interface GPUImage2Dim {
    int getWidth();

    int getHeight();

    Size getSize();
}
