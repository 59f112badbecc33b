/*
 * Maps one percentage onto a white-balance temperature in two segments, so the lower and upper
 * halves of the setting cover different temperature spans.
 */
package com.aldenix.core.filters.adjusters

import android.content.Context
import android.graphics.drawable.Drawable

import androidx.core.content.ContextCompat

import com.aldenix.core.R
import com.aldenix.core.filters.BaseAdjuster
import com.aldenix.gpuimage.filter.GPUImageWhiteBalanceFilter

class TemperatureAdjuster(filter: GPUImageWhiteBalanceFilter) : BaseAdjuster<GPUImageWhiteBalanceFilter>(filter, .5f) {
    override fun adjust(percentage: Float, dirty: Boolean) {
        super.adjust(percentage, dirty)
        // Each half is stretched back to 0..1 before range. For example, 0.25 gives range(0.5,
        // 3500, 5000), 0.75 gives range(0.5, 5000, 10000), and 0.5 takes the else branch as
        // range(0, 5000, 10000).
        if (percentage < .5f) {
            filter.setTemperature(range(percentage * 2f, 3500f, 5000f))
        } else {
            filter.setTemperature(range((percentage - .5f) * 2f, 5000f, 10000f))
        }

    }

    override fun getName(context: Context): String = context.getString(R.string.filter_temperature)

    override fun getIcon(context: Context): Drawable? = ContextCompat.getDrawable(context, R.drawable.ic_sun_2)
}
