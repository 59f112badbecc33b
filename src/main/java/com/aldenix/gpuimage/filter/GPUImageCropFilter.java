package com.aldenix.gpuimage.filter;

import android.graphics.RectF;

import com.aldenix.gpuimage.resource.GPUImageFilterStorage;
import com.aldenix.gpuimage.resource.GPUImageFramebuffer;
import com.aldenix.gpuimage.resource.GPUImageTexture;
import com.aldenix.gpuimage.util.Size;

import java.nio.FloatBuffer;

/**
 * Keeps the part of the picture inside a rectangle given in fractions of the input (0..1, top
 * left origin); the output takes that part's size.
 */
public class GPUImageCropFilter extends GPUImageFilter {
    private final RectF cropRect = new RectF(0f, 0f, 1f, 1f);

    public GPUImageCropFilter() {
        super();
    }

    /**
     * The rectangle's values are copied, so the caller may reuse its RectF. The values are not
     * checked.
     */
    public void setCropRect(final RectF rect) {
        synchronized (this) {
            cropRect.set(rect);
            markDirtyUnsafe();
        }
    }

    @Override
    public Size getOutputSize(Size inputSize) {
        synchronized (this) {
            // Example: 1000x800 input with rect (0.1, 0.2, 0.6, 0.7) gives 500x400.
            return new Size(Math.round(inputSize.getWidth() * cropRect.width()),
                    Math.round(inputSize.getHeight() * cropRect.height()));
        }
    }

    @Override
    protected void onConfigure(GPUImageFilterStorage storage, GPUImageTexture texture, GPUImageFramebuffer destination) {
        // onDraw calls this under the filter lock, so cropRect cannot change midway. The base
        // class fills the full-image coordinates, including any flip, before they are remapped.
        super.onConfigure(storage, texture, destination);

        // Textures keep their top row at t = 0, so the rectangle maps onto the coordinates as is.
        float[] texCoord = storage.getWorkTexCoord();
        for (int i = 0; i < texCoord.length; i += 2) {
            // Example: with left 0.1 and width 0.5, s = 0 becomes 0.1 and s = 1 becomes 0.6.
            texCoord[i] = cropRect.left + texCoord[i] * cropRect.width();
            texCoord[i + 1] = cropRect.top + texCoord[i + 1] * cropRect.height();
        }
        FloatBuffer coordinates = storage.getTextureBuffer();
        coordinates.position(0);
        coordinates.put(texCoord);
        coordinates.position(0);
    }
}
