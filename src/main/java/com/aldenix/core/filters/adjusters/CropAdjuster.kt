/*
 * Keeps a normalized crop rectangle, full frame 0..1 by default, and pushes it to a crop filter.
 * State is saved as four floats under KEY_RECT, and restoreState only rewrites the rectangle, so a
 * later update() hands it to the filter.
 */
package com.aldenix.core.filters.adjusters

import android.content.Context
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.os.Bundle

import androidx.core.content.ContextCompat

import com.aldenix.core.R
import com.aldenix.core.filters.BaseAdjuster
import com.aldenix.gpuimage.filter.GPUImageCropFilter

class CropAdjuster(filter: GPUImageCropFilter) : BaseAdjuster<GPUImageCropFilter>(filter, 0f) {

    var cropRect = RectF(0f, 0f, 1f, 1f)
        private set

    fun adjust(cropRect: RectF, dirty: Boolean) {
        this.cropRect = cropRect
        filter.setCropRect(cropRect)
        // The flag is ORed, so passing false never clears a pending change; the RectF is kept by
        // reference, so later edits to the caller's object also change cropRect.
        this.dirty = dirty || this.dirty
    }

    override fun getName(context: Context): String = context.getString(R.string.filter_crop)

    override fun getIcon(context: Context): Drawable? = ContextCompat.getDrawable(context, R.drawable.ic_crop)

    override fun update() {
        adjust(cropRect, false)
    }

    override fun setDefault() {
        adjust(RectF(0f, 0f, 1f, 1f), false)
        // Set explicitly because adjust ORs the flag and cannot clear it.
        dirty = false
    }

    override fun saveState(bundle: Bundle) {
        super.saveState(bundle)
        bundle.putFloatArray(KEY_RECT, floatArrayOf(cropRect.left, cropRect.top, cropRect.right, cropRect.bottom))
    }

    override fun restoreState(bundle: Bundle) {
        super.restoreState(bundle)
        val rect = bundle.getFloatArray(KEY_RECT)
        // Values are read in the left, top, right, bottom order that saveState wrote, and are
        // copied into the existing RectF.
        if (rect != null) {
            cropRect.left = rect[0]
            cropRect.top = rect[1]
            cropRect.right = rect[2]
            cropRect.bottom = rect[3]
        }
        // Without dirty or saved values, the crop falls back to a new full-frame rectangle.
        if (!dirty || rect == null) {
            cropRect = RectF(0f, 0f, 1f, 1f)
        }
    }

    companion object {
        const val KEY_RECT = "rect"
    }
}
