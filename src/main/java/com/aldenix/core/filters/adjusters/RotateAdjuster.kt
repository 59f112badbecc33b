/*
 * Rotates the image in its own plane through a transform filter by building a fresh 4x4 rotation
 * matrix from each percentage, with keep-in-bounds switched on once when the adjuster is built.
 */
package com.aldenix.core.filters.adjusters

import android.content.Context
import android.graphics.drawable.Drawable
import android.opengl.Matrix

import androidx.core.content.ContextCompat

import com.aldenix.core.R
import com.aldenix.core.filters.BaseAdjuster
import com.aldenix.gpuimage.filter.GPUImageTransformFilter

class RotateAdjuster(filter: GPUImageTransformFilter) : BaseAdjuster<GPUImageTransformFilter>(filter, .5f) {

    init {
        // Runs before any adjust call, so every transform is applied with keep-in-bounds already
        // on.
        filter.setKeepInBounds(true)
    }

    override fun adjust(percentage: Float, dirty: Boolean) {
            super.adjust(percentage, dirty)
            val matrix = FloatArray(16)
            // The angle is (percentage - 0.5) * 360 degrees about the z axis: 0.5 gives 0, 0 gives
            // -180, 0.75 gives 90; a new matrix each call means rotations never accumulate.
            Matrix.setRotateM(matrix, 0, (percentage - .5f) * 360f, 0f, 0f, 1f)
            filter.setTransform3D(matrix)
        }

    override fun getName(context: Context): String = context.getString(R.string.filter_rotate)

    override fun getIcon(context: Context): Drawable? = ContextCompat.getDrawable(context, R.drawable.ic_substract)
}
