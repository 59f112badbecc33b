/*
 * Renders a bitmap through a filter off screen and reads the result back into a Bitmap. Calls go
 * begin, then setFilter and setBitmap in either order, then render any number of times, then end.
 * begin creates the GPUImageContext and the input texture. A bitmap set before begin waits in
 * tempBitmap until the first render uploads it.
 */
package com.aldenix.gpuimage;

import android.graphics.Bitmap;

import com.aldenix.gpuimage.filter.GPUImageFilter;
import com.aldenix.gpuimage.resource.GPUImageTexture;
import com.aldenix.gpuimage.resource.GPUImageTextureFramebuffer;
import com.aldenix.gpuimage.util.Size;

public class GPUImageCreator {
    private GPUImageFilter filter = null;
    private GPUImageContext gpuImageContext = null;
    private GPUImageTexture inputTexture = null;
    private Bitmap tempBitmap = null;

    public GPUImageCreator() {
    }

    public void begin() {
        gpuImageContext = new GPUImageContext();
        inputTexture = new GPUImageTexture();
        inputTexture.init();
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
        // Storage the context holds for earlier filters is dropped.
        if(gpuImageContext != null)
            gpuImageContext.releaseStorage();
    }

    public void setBitmap(Bitmap bitmap) {
        if(inputTexture != null) {
            tempBitmap = null;
            inputTexture.setBitmap(bitmap);
        }
        else
            tempBitmap = bitmap;
    }

    public Size getInputSize() {
        // A pending tempBitmap takes precedence over the texture's size.
        if(tempBitmap != null)
            return new Size(tempBitmap.getWidth(), tempBitmap.getHeight());
        else {
            return inputTexture.getSize();
        }
    }

    public Size getOutputSize() {
        // Without a filter the output size is 0x0.
        if(filter == null)
            return new Size(0, 0);

        return filter.getOutputSize(getInputSize());
    }

    public Bitmap render(Bitmap target) {
        // Returns null until begin and setFilter have both run, and again after end.
        if(gpuImageContext != null &&
            filter != null &&
            inputTexture != null) {

            if(tempBitmap != null)
            {
                inputTexture.setBitmap(tempBitmap);
                tempBitmap = null;
            }

            gpuImageContext.beginDrawing();

            // Buffer sized to the filter's output and locked for this pass; endDrawing unlocks it.
            GPUImageTextureFramebuffer fb = gpuImageContext.requestFramebuffer(getOutputSize());
            fb.lock();
            // The filter draws with flipping off; the flag is set back before the buffer is bound
            // for reading.
            fb.setShouldFlip(false);
            filter.onDraw(gpuImageContext, inputTexture, fb);
            fb.setShouldFlip(true);

            fb.bindFramebuffer();

            gpuImageContext.endDrawing();

            if(target != null) {
                // After fb is bound, a supplied target is filled directly; otherwise a new
                // ARGB_8888 bitmap of the framebuffer's size is created and filled.
                GPUImageNativeLibrary.readPixelsToBitmap(target);
            }
            else {
                target = Bitmap.createBitmap(fb.getWidth(), fb.getHeight(), Bitmap.Config.ARGB_8888);
                GPUImageNativeLibrary.readPixelsToBitmap(target);
            }
            return target;
        }
        return null;
    }

    public Bitmap render() {
        Bitmap bitmap = render(null);
        return bitmap;
    }

    /**
     * After end, render returns null and setBitmap stores into tempBitmap again until the next
     * begin.
     */
    public void end() {
        tempBitmap = null;
        if(inputTexture != null)
            inputTexture.release();
        inputTexture = null;
        if (gpuImageContext != null)
            gpuImageContext.release();
    }
}
