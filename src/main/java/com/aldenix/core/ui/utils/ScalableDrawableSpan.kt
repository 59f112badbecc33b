/*
 * Replaces a span of text with a drawable scaled to the font's ascent height, with optional
 * horizontal and vertical padding given as fractions of that size. getSize computes the scaled
 * width and height and stores them, with the pads and the final scale, in fields that draw then
 * reads. draw therefore depends on getSize having run first with the same paint.
 */
package com.aldenix.core.ui.utils

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.text.style.ReplacementSpan

open class ScalableDrawableSpan(private val drawable: Drawable?, private val hPad: Float, private val vPad: Float, private val scale: Float): ReplacementSpan() {

    constructor(drawable: Drawable?) : this(drawable, 0F, 0F, 1F)

    constructor(drawable: Drawable?, hPad: Float) : this(drawable, hPad, 0F, 1F)

    fun getDrawable() = drawable

    fun getScale() = scale

    init {
        // Bounds start at the intrinsic size; draw overwrites them with the scaled size each time.
        drawable?.bounds = Rect(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
    }

    private var dWidth = 0
    private var dHeight = 0
    private var horizontalPad = 0
    private var verticalPad = 0
    private var actualScale = 1f

    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        val d = drawable ?: return 0
        // A drawable without a positive intrinsic size takes no space.
        if (d.intrinsicHeight <= 0 || d.intrinsicWidth <= 0) return 0

        val height = -paint.fontMetricsInt.ascent
        // Width keeps the aspect ratio at a height equal to the ascent. For example, ascent -30, a
        // 48x24 drawable and hPad 0.2 give height 30, width ceil(48*30/24) = 60, horizontalPad 12
        // and a reported size of 72.
        val width = kotlin.math.ceil(d.intrinsicWidth * height * 1f / d.intrinsicHeight).toInt()
        horizontalPad = (width * hPad).toInt()
        verticalPad = (height * vPad).toInt()
        dWidth = width
        dHeight = height

        // With scale 1 the example gives 30/24 = 1.25, so draw renders 60x30; other scales enlarge
        // or shrink the drawn image without changing the reserved width.
        actualScale = scale * height * 1f / d.intrinsicHeight

        return horizontalPad + dWidth
    }

    override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {

        val d = drawable ?: return
        canvas.save()
        val width = (drawable.intrinsicWidth * actualScale).toInt()
        val height = (d.intrinsicHeight * actualScale).toInt()
        // Top of the image is dHeight plus the descent above the line bottom, moved down by
        // verticalPad; half of horizontalPad goes before the image.
        val y2 = bottom - dHeight - paint.fontMetricsInt.descent + verticalPad
        canvas.translate(x + (horizontalPad * 0.5F).toInt(), y2.toFloat())
        d.setBounds(0, 0, width, height)
        d.draw(canvas)
        canvas.restore()
    }

    fun setAlpha(a: Float) {
        // Example: a = 0.5 gives 127; values outside 0..1 are clamped to 0 or 255.
        drawable?.alpha = (a * 255).toInt().coerceIn(0, 255)
    }
}
