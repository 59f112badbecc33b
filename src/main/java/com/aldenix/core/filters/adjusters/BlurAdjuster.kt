/*
 * Presents a Gaussian blur filter as one adjustable setting with a localized name and icon, and
 * turns each percentage into the filter's blur size.
 */
package com.aldenix.core.filters.adjusters

import android.content.Context
import android.graphics.drawable.Drawable

import androidx.core.content.ContextCompat

import com.aldenix.core.R
import com.aldenix.core.filters.BaseAdjuster
import com.aldenix.gpuimage.filter.GPUImageGaussianBlurFilter

class BlurAdjuster(filter: GPUImageGaussianBlurFilter) : BaseAdjuster<GPUImageGaussianBlurFilter>(filter, 0f) {
    override fun adjust(percentage: Float, dirty: Boolean) {
            super.adjust(percentage, dirty)
            // super.adjust first receives the same percentage and dirty flag; range then gets the
            // percentage with bounds 0 and 3, and its result becomes the blur size.
            filter.setBlurSize(range(percentage, 0f, 3f))
        }

    override fun getName(context: Context): String = context.getString(R.string.filter_blur)

    override fun getIcon(context: Context): Drawable? = ContextCompat.getDrawable(context, R.drawable.ic_blur)
}
