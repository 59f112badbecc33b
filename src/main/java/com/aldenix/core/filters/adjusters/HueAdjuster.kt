/*
 * Drives a hue filter from one percentage setting, and supplies the hue-circle icon and the
 * localized label shown for it.
 */
package com.aldenix.core.filters.adjusters

import android.content.Context
import android.graphics.drawable.Drawable

import androidx.core.content.ContextCompat

import com.aldenix.core.R
import com.aldenix.core.filters.BaseAdjuster
import com.aldenix.gpuimage.filter.GPUImageHueFilter

class HueAdjuster(filter: GPUImageHueFilter) : BaseAdjuster<GPUImageHueFilter>(filter, .5f) {
    override fun adjust(percentage: Float, dirty: Boolean) {
            super.adjust(percentage, dirty)
            // Bounds of -180 to 180 degrees let the hue rotate in either direction; super.adjust
            // has already received the percentage.
            filter.setHue(range(percentage, -180f, 180f))
        }

    override fun getName(context: Context): String = context.getString(R.string.filter_hue)

    override fun getIcon(context: Context): Drawable? = ContextCompat.getDrawable(context, R.drawable.ic_hue_circle)
}
