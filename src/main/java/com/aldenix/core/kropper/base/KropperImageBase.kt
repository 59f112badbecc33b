/*
 * Declares the image side of cropping: a nullable bitmap, read-write zoom, center, angle and pixel
 * scale, and a zoom computed for a rect plus padding.
 */
package com.aldenix.core.kropper.base

import android.graphics.Bitmap
import android.graphics.PointF
import android.graphics.RectF

interface KropperImageBase {
    fun setBitmap(bitmap: Bitmap?)

    var zoom: Float

    val center: PointF

    fun setCenter(centerX: Float, centerY: Float)

    fun setAngle(angle: Float)

    val pixelScale: Float

    fun getZoomFor(
        rect: RectF,
        padding: Float,
    ): Float
}
