/*
 * Drives a brightness filter from one percentage setting, and supplies the sun icon and the
 * localized label shown for it.
 */
package com.aldenix.core.filters.adjusters

import android.content.Context
import android.graphics.drawable.Drawable

import androidx.core.content.ContextCompat

import com.aldenix.core.R
import com.aldenix.core.filters.BaseAdjuster
import com.aldenix.gpuimage.filter.GPUImageBrightnessFilter

class BrightnessAdjuster(filter: GPUImageBrightnessFilter) : BaseAdjuster<GPUImageBrightnessFilter>(filter, .5f) {
    override fun adjust(percentage: Float, dirty: Boolean) {
            super.adjust(percentage, dirty)
            // Bounds are symmetric around zero, -0.5 to 0.5, so the brightness value sent to the
            // filter can darken as well as lighten; super.adjust has already received the
            // percentage.
            filter.setBrightness(range(percentage, -.5f, .5f))
        }

    override fun getName(context: Context): String = context.getString(R.string.filter_brightness)

    override fun getIcon(context: Context): Drawable? = ContextCompat.getDrawable(context, R.drawable.ic_sun)
}
