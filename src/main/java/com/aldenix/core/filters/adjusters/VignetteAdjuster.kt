/*
 * Controls a vignette filter from one percentage by moving only the vignette's start, while its
 * end and centre are held fixed.
 */
package com.aldenix.core.filters.adjusters

import android.content.Context
import android.graphics.PointF
import android.graphics.drawable.Drawable

import androidx.core.content.ContextCompat

import com.aldenix.core.R
import com.aldenix.core.filters.BaseAdjuster
import com.aldenix.gpuimage.filter.GPUImageVignetteFilter

class VignetteAdjuster(filter: GPUImageVignetteFilter) : BaseAdjuster<GPUImageVignetteFilter>(filter, 0f) {
    override fun adjust(percentage: Float, dirty: Boolean) {
            super.adjust(percentage, dirty)
            // Bounds are passed in reverse order, 1 then 0. The end is pinned at 1 and the centre
            // at the frame middle (0.5, 0.5), and both are resent on every call.
            filter.setVignetteStart(range(percentage, 1f, 0f))
            filter.setVignetteEnd(1f)
            filter.setVignetteCenter(PointF(.5f, .5f))
        }

    override fun getName(context: Context): String = context.getString(R.string.filter_vignette)

    override fun getIcon(context: Context): Drawable? = ContextCompat.getDrawable(context, R.drawable.ic_focus)
}
