/*
 * Drives a contrast filter from one percentage setting, and supplies the icon and the localized
 * label shown for it.
 */
package com.aldenix.core.filters.adjusters

import android.content.Context
import android.graphics.drawable.Drawable

import androidx.core.content.ContextCompat

import com.aldenix.core.R
import com.aldenix.core.filters.BaseAdjuster
import com.aldenix.gpuimage.filter.GPUImageContrastFilter

class ContrastAdjuster(filter: GPUImageContrastFilter) : BaseAdjuster<GPUImageContrastFilter>(filter, .5f) {
    override fun adjust(percentage: Float, dirty: Boolean) {
            super.adjust(percentage, dirty)
            // The bounds passed to range, 0 and 2, bracket GPUImage's neutral contrast of 1, so
            // the setting can both reduce and raise contrast.
            filter.setContrast(range(percentage, 0f, 2f))
        }

    override fun getName(context: Context): String = context.getString(R.string.filter_contrast)

    override fun getIcon(context: Context): Drawable? = ContextCompat.getDrawable(context, R.drawable.ic_contrast)
}
