package com.aldenix.core.kropper.base

import android.graphics.Bitmap
import android.graphics.PointF
import android.graphics.RectF

interface KropperImageBase {
    fun setBitmap(bitmap: Bitmap)

    fun getZoom(): Float

    fun setZoom(zoom: Float)

    fun getCenter(): PointF

    fun setCenter(centerX: Float, centerY: Float)

    fun setAngle(angle: Float)

    fun getPixelScale(): Float

    fun getZoomFor(
        rect: RectF,
        padding: Float,
    ): Float
}
