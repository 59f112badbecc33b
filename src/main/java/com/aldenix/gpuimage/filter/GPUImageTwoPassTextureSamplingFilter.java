/*
 * Runs a two-pass filter whose shaders read texelWidthOffset and texelHeightOffset uniforms, with
 * the first pass stepping horizontally and the second vertically. onConfigure watches the input
 * texture size and marks the storage dirty when it changes. onDirty then writes the ratio divided
 * by that size into each pass's uniforms. Storage holds the two child filters' storages only to
 * look up those uniform locations in their shaders.
 */
package com.aldenix.gpuimage.filter;

import com.aldenix.gpuimage.GPUImageContext;
import com.aldenix.gpuimage.resource.GPUImageFilterStorage;
import com.aldenix.gpuimage.resource.GPUImageFramebuffer;
import com.aldenix.gpuimage.resource.GPUImageShader;
import com.aldenix.gpuimage.resource.GPUImageTexture;

public class GPUImageTwoPassTextureSamplingFilter extends GPUImageTwoPassFilter {

    static class Storage extends GPUImageFilterStorage {
        int texelWidthOffsetLocation1, texelHeightOffsetLocation1;
        int texelWidthOffsetLocation2, texelHeightOffsetLocation2;

        /**
         * Start at 1 so the offsets equal the ratios until the first configure supplies the real
         * texture size.
         */
        float texW = 1.0f;
        float texH = 1.0f;
        final GPUImageFilterStorage firstStorage;
        final GPUImageFilterStorage secondStorage;

        Storage(GPUImageShader shader, GPUImageFilterStorage firstStorage, GPUImageFilterStorage secondStorage) {
            super(shader);
            this.firstStorage = firstStorage;
            this.secondStorage = secondStorage;
        }

        @Override
        public void init() {
            super.init();
            texelWidthOffsetLocation1 = firstStorage.getShader().getUniformLocation("texelWidthOffset");
            texelHeightOffsetLocation1 = firstStorage.getShader().getUniformLocation("texelHeightOffset");
            texelWidthOffsetLocation2 = secondStorage.getShader().getUniformLocation("texelWidthOffset");
            texelHeightOffsetLocation2 = secondStorage.getShader().getUniformLocation("texelHeightOffset");
        }
    }

    public GPUImageTwoPassTextureSamplingFilter(final String vertexShaderFirst,
            final String fragmentShaderFirst,
            final String vertexShaderSecond,
            final String fragmentShaderSecond) {
        super(vertexShaderFirst, fragmentShaderFirst, vertexShaderSecond, fragmentShaderSecond);
    }

    /**
     * Public and overridable to scale the sampling step; a ratio of 1 makes the step exactly one
     * texel.
     */
    public float getVerticalTexelOffsetRatio() {
        return 1.0f;
    }

    public float getHorizontalTexelOffsetRatio() {
        return 1.0f;
    }

    @Override
    protected void onDirty(GPUImageFilterStorage storage) {
        Storage filterStorage = (Storage) storage;
        super.onDirty(storage);
        // Binds each pass's program before writing its uniforms so the values go to that program.
        filterStorage.firstStorage.getShader().bindShader();
        // Example: a 640-wide input with ratio 1 gives 1/640 = 0.0015625 as the first pass's
        // horizontal step, with zero vertical step.
        firstFilter.setFloat(filterStorage.texelWidthOffsetLocation1, getHorizontalTexelOffsetRatio() / filterStorage.texW);
        firstFilter.setFloat(filterStorage.texelHeightOffsetLocation1, 0.0f);

        filterStorage.secondStorage.getShader().bindShader();
        secondFilter.setFloat(filterStorage.texelWidthOffsetLocation2, 0.0f);
        // The second pass steps only vertically; a 480-high input with ratio 1 gives 1/480, about
        // 0.00208.
        secondFilter.setFloat(filterStorage.texelHeightOffsetLocation2, getVerticalTexelOffsetRatio() / filterStorage.texH);
    }

    @Override
    protected GPUImageFilterStorage createFilterStorage(GPUImageContext context) {
        // the storage keeps the first and second filter storages to read their uniform locations
        GPUImageFilterStorage firstFilterStorage = firstFilter.getFilterStorage(context);
        GPUImageFilterStorage secondFilterStorage = secondFilter.getFilterStorage(context);
        return new Storage(createShader(context), firstFilterStorage, secondFilterStorage);
    }

    @Override
    protected void onConfigure(GPUImageFilterStorage storage, GPUImageTexture texture, GPUImageFramebuffer framebuffer) {
        Storage filterStorage = (Storage) storage;
        super.onConfigure(storage, texture, framebuffer);
        // Any change in width or height stores the new size and triggers one dirty pass to
        // recompute the offsets.
        if (filterStorage.texW != texture.getWidth() || filterStorage.texH != texture.getHeight()) {
            filterStorage.texH = texture.getHeight();
            filterStorage.texW = texture.getWidth();
            filterStorage.markDirty();
        }
    }
}
