package com.aldenix.gpuimage.filter;

import com.aldenix.gpuimage.GPUImageContext;
import com.aldenix.gpuimage.resource.GPUImageFilterStorage;
import com.aldenix.gpuimage.resource.GPUImageFramebuffer;
import com.aldenix.gpuimage.resource.GPUImageTexture;
import com.aldenix.gpuimage.resource.GPUImageTextureFramebuffer;
import com.aldenix.gpuimage.util.Size;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs its filters one after another: each but the last draws into a pooled framebuffer of its
 * output size, which is the next one's input; the last draws into the group's output.
 */
public class GPUImageFilterGroup extends GPUImageFilter {
    private final List<GPUImageFilter> filters = new ArrayList<>();

    /**
     * A null list gives an empty group. The filters are copied, so later changes to the caller's
     * list do not reach the group.
     */
    public GPUImageFilterGroup(List<GPUImageFilter> filters) {
        if (filters != null) {
            this.filters.addAll(filters);
        }
    }

    public void addFilter(GPUImageFilter filter) {
        synchronized (this) {
            filters.add(filter);
            markDirtyUnsafe();
        }
    }

    public void replace(int index, GPUImageFilter filter) {
        synchronized (this) {
            filters.set(index, filter);
            markDirtyUnsafe();
        }
    }

    public int size() {
        synchronized (this) {
            return filters.size();
        }
    }

    /**
     * Copies under the lock, so drawing and size walks run on a fixed list without holding the
     * lock while addFilter or replace run.
     */
    private List<GPUImageFilter> snapshot() {
        synchronized (this) {
            return new ArrayList<>(filters);
        }
    }

    @Override
    protected GPUImageFilterStorage createFilterStorage(GPUImageContext context) {
        // The group draws nothing itself, so its storage needs no shader.
        return new GPUImageFilterStorage();
    }

    @Override
    public Size getOutputSize(Size inputSize) {
        Size size = inputSize;
        // Each filter maps the previous one's output size, so an empty group returns the input
        // size unchanged.
        for (GPUImageFilter filter : snapshot()) {
            size = filter.getOutputSize(size);
        }
        return size;
    }

    @Override
    public void onDraw(GPUImageContext context, GPUImageTexture input, GPUImageFramebuffer output) {
        // A missing input or output draws nothing.
        if (input == null || output == null) {
            return;
        }
        GPUImageFilterStorage storage = getFilterStorage(context);
        synchronized (this) {
            onConfigure(storage, input, output);
            // Uniforms are only re-sent when the storage's generation is behind the group's.
            if (storage.checkStorageGeneration(getGeneration())) {
                onDirty(storage);
            }
            isDirty = false;
        }

        List<GPUImageFilter> list = snapshot();
        GPUImageTexture current = input;
        for (int i = 0; i < list.size(); i++) {
            GPUImageFilter filter = list.get(i);
            // With no filters the loop never runs and the output is left untouched.
            if (i == list.size() - 1) {
                filter.onDraw(context, current, output);
            } else {
                // Sized by this filter's output for the current input, the same chain
                // getOutputSize walks.
                GPUImageTextureFramebuffer framebuffer = context.requestFramebuffer(filter.getOutputSize(current.getSize()));
                // Locked until the context's end of drawing, so later passes cannot take it.
                framebuffer.lock();
                filter.onDraw(context, current, framebuffer);
                current = framebuffer;
            }
        }
    }
}
