/*
 * Draws a run of text on top of a filled rounded rectangle inside styled text. getSize reserves
 * exactly the text's measured width. draw fills a rectangle of that width anchored to the line
 * bottom, then redraws the text in the optional foreground color, falling back to the paint's
 * current color.
 */
package com.aldenix.core.ui.utils

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.style.ReplacementSpan
import kotlin.math.roundToInt

class RoundedBackgroundSpan(
    private val foregroundColor: Int?,
    private val backgroundColor: Int,
    private val cornerRadius: Float): ReplacementSpan() {
    constructor(backgroundColor: Int, cornerRadius: Float): this(null, backgroundColor, cornerRadius)

    override fun draw(
        canvas: Canvas,
        text: CharSequence,
        start: Int,
        end: Int,
        x: Float,
        top: Int,
        y: Int,
        bottom: Int,
        paint: Paint
    ) {
        val fm = paint.fontMetrics
        // The rectangle is one font height tall (fm.bottom - fm.top), measured up from the line's
        // bottom, so it spans the text's ascent through descent.
        val height = fm.bottom - fm.top
        val rect = RectF(x, bottom - height, x + measureText(paint, text, start, end), bottom.toFloat())
        // The shared paint's color is saved and restored at the end, because the layout reuses
        // that paint for the text that follows.
        val oColor = paint.color
        paint.color = backgroundColor
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint)
        paint.color = foregroundColor ?: oColor
        canvas.drawText(text, start, end, x, y.toFloat(), paint)
        paint.color = oColor
    }

    override fun getSize(
        paint: Paint,
        text: CharSequence?,
        start: Int,
        end: Int,
        fm: Paint.FontMetricsInt?
    ): Int {
        // Font metrics are left untouched, so the span keeps the line height of the surrounding
        // text.
        return paint.measureText(text, start, end).roundToInt()
    }

    private fun measureText(paint: Paint, text: CharSequence, start: Int, end: Int): Float {
        return paint.measureText(text, start, end)
    }
}
