/*
 * Drives a saturation filter from one percentage setting, and supplies the icon and the localized
 * label shown for it.
 */
package com.aldenix.core.filters.adjusters

import android.content.Context
import android.graphics.drawable.Drawable

import androidx.core.content.ContextCompat

import com.aldenix.core.R
import com.aldenix.core.filters.BaseAdjuster
import com.aldenix.gpuimage.filter.GPUImageSaturationFilter

class SaturationAdjuster(filter: GPUImageSaturationFilter) : BaseAdjuster<GPUImageSaturationFilter>(filter, .5f) {
    override fun adjust(percentage: Float, dirty: Boolean) {
            super.adjust(percentage, dirty)
            // The bounds 0 and 2 bracket GPUImage's neutral saturation of 1, with 0 as fully
            // desaturated, so the setting can both mute and boost colour.
            filter.setSaturation(range(percentage, 0f, 2f))
        }

    override fun getName(context: Context): String = context.getString(R.string.filter_saturation)

    override fun getIcon(context: Context): Drawable? = ContextCompat.getDrawable(context, R.drawable.ic_saturation)
}
