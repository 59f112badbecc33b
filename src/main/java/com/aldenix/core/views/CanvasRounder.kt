/*
 * Clips drawing to a rounded rectangle, oval or pill shape, can stroke its border, and shares the
 * same path with a view outline. Property setters and updateSize only mark the shape dirty.
 * checkInvalidate then rebuilds the rectangle, path and stroke paint on the next round or
 * getOutline call. updateSize must be given the view size before drawing, because the shape starts
 * from a zero-size rectangle.
 */
package com.aldenix.core.views

import android.graphics.Canvas
import android.graphics.Outline
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.os.Build
import android.view.View
import android.view.ViewOutlineProvider
import kotlin.math.min

class CanvasRounder constructor(
        cornerRadius: Float = 0f,
        cornerInset: Float = 0f,
        cornerStrokeColor: Int = 0,
        cornerStrokeWidth: Float = 0f
) {
    enum class Mode {
        DEFAULT,
        OVAL,
        BAR
    }
    private val path = Path()
    private var strokePaint = Paint()
    var mode: Mode = Mode.DEFAULT
        set(value) {
            val old = field
            field = value
            // Only a real change of mode marks the shape dirty.
            if (old != value) {
                invalidate()
            }
        }

    var cornerRadius: Float = cornerRadius
        set(value) {
            field = value
            invalidate()
        }

    var cornerInset: Float = cornerInset
        set(value) {
            field = value
            invalidate()
        }

    var cornerStrokeColor: Int = cornerStrokeColor
        set(value) {
            field = value
            invalidate()
        }

    var cornerStrokeWidth: Float = cornerStrokeWidth
        set(value) {
            field = value
            invalidate()
        }

    private var invalidated = false
    /**
     * When this is false, round draws without clipping and the outline falls back to the view's
     * clip bounds.
     */
    var enabled = true
    private var lastWidth = 0f
    private var lastHeight = 0f
    private var rectF = RectF(0f, 0f, 0f, 0f)
    private var actualCornerRadiusX = 0f
    private var actualCornerRadiusY = 0f

    init {
        invalidate()
    }

    fun createOutlineProvider() = OutlineProvider(this)
    /**
     * Clips to the path, runs drawFunction and restores the canvas even if it throws. The border
     * is drawn after the restore so the clip does not cut it. It is drawn only when stroke is
     * requested and the width is positive.
     */
    fun round(canvas: Canvas, stroke: Boolean, drawFunction: (Canvas) -> Unit) {
        if (enabled) {
            checkInvalidate()
            val path = this.path
            val sc = canvas.save()
            canvas.clipPath(path)
            try {
                drawFunction.invoke(canvas)
            } finally {
                canvas.restoreToCount(sc)
            }
            if (cornerStrokeWidth > 0 && stroke) {
                canvas.drawRoundRect(rectF, actualCornerRadiusX, actualCornerRadiusY, strokePaint)
            }
        } else {
            drawFunction.invoke(canvas)
        }
    }


    private fun resetStroke() {
        val paint = strokePaint
        paint.style = Paint.Style.STROKE
        paint.isAntiAlias = true
        paint.color = cornerStrokeColor
        paint.strokeWidth = cornerStrokeWidth
    }

    private fun checkInvalidate() {
        if (!invalidated) {
            return
        }
        // The inset is capped at the size, and the stroke width is added so that the centered
        // stroke stays inside the bounds. Example: 100x40 with inset 4 and stroke 2 gives rect
        // (6,6,94,34), which is 88x28.
        val inset = min(min(cornerInset, lastHeight), lastWidth)
        rectF.set(0f, 0f, lastWidth, lastHeight)
        rectF.inset(cornerStrokeWidth + inset, cornerStrokeWidth + inset)
        resetPath()
        resetStroke()
        invalidated = false
    }

    fun updateSize(currentWidth: Int, currentHeight: Int) {
        lastWidth = currentWidth.toFloat()
        lastHeight = currentHeight.toFloat()
        invalidate()
    }

    fun invalidate() {
        invalidated = true
    }

    private fun resetPath() {
        path.reset()
        when (mode) {
            Mode.DEFAULT -> {
                // The radius is capped at half the shorter side, so in the 88x28 example a
                // cornerRadius of 20 becomes 14. OVAL would use 44 and 14, and BAR would use 14 on
                // both axes.
                val maxRadius = 0.5f * min(rectF.width(), rectF.height())
                actualCornerRadiusX = cornerRadius
                actualCornerRadiusY = cornerRadius
                if (actualCornerRadiusX > maxRadius) {
                    actualCornerRadiusX = maxRadius
                }
                if (actualCornerRadiusY > maxRadius) {
                    actualCornerRadiusY = maxRadius
                }
            }
            Mode.OVAL -> {
                val radiusX = 0.5f * rectF.width()
                val radiusY = 0.5f * rectF.height()
                actualCornerRadiusX = radiusX
                actualCornerRadiusY = radiusY
            }
            Mode.BAR -> {
                actualCornerRadiusX = 0.5f * min(rectF.width(), rectF.height())
                actualCornerRadiusY = actualCornerRadiusX
            }
        }
        path.addRoundRect(rectF, actualCornerRadiusX, actualCornerRadiusY, Path.Direction.CW)
        path.close()
    }


    class OutlineProvider constructor(private val rounder: CanvasRounder) : ViewOutlineProvider() {
        var outlineDx = 0
        var outlineDy = 0
        var outlineAlpha = 1.0f

        override fun getOutline(view: View?, outline: Outline?) {
            if (outline == null) return
            if (rounder.enabled) {
                rounder.checkInvalidate()
                // Uses the same path as the clip, so the outline matches what round draws. A
                // rounded rectangle is convex, as setConvexPath requires.
                outline.setConvexPath(rounder.path)
            } else {
                outline.setRect(view?.clipBounds ?: Rect())
            }
            // Outline.offset exists only from API 22, so the offsets are ignored below that level.
            if (Build.VERSION.SDK_INT >= 22) {
                outline.offset(outlineDx, outlineDy)
            }
            outline.alpha = outlineAlpha
        }
    }
}
