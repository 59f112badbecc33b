/*
 * Drives a sepia-tone filter's intensity from one percentage setting, and supplies the icon and
 * the localized label shown for it.
 */
package com.aldenix.core.filters.adjusters

import android.content.Context
import android.graphics.drawable.Drawable

import androidx.core.content.ContextCompat

import com.aldenix.core.R
import com.aldenix.core.filters.BaseAdjuster
import com.aldenix.gpuimage.filter.GPUImageSepiaToneFilter

class SepiaAdjuster(filter: GPUImageSepiaToneFilter) : BaseAdjuster<GPUImageSepiaToneFilter>(filter, 0f) {
    override fun adjust(percentage: Float, dirty: Boolean) {
            super.adjust(percentage, dirty)
            // Intensity bounds are 0 to 1, where 0 leaves the image untinted; super.adjust has
            // already received the percentage.
            filter.setIntensity(range(percentage, 0f, 1f))
        }

    override fun getName(context: Context): String = context.getString(R.string.filter_sepia)

    override fun getIcon(context: Context): Drawable? = ContextCompat.getDrawable(context, R.drawable.ic_audio_mixer_controls)
}
