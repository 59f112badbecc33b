/*
 * Draws a row of three dots that rise and fall in turn, as a typing indicator. One infinite
 * ValueAnimator sweeps progress from 0 to 1 every 1.2 s and only invalidates on each tick; onDraw
 * turns that progress into each dot's height. The animator runs only while the view is attached
 * and both it and its window are visible, and this is checked again on each attach, detach or
 * visibility callback.
 */
package com.aldenix.core.views

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import com.aldenix.core.R
import kotlin.math.PI
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin

/**
 * Typing indicator: three dots that jump one after another while the view is shown.
 */
class JumpingDots : View {
    private var _primaryColor = Color.BLACK

    /**
     * Linear sweep repeated without end; onDraw reads animatedValue rather than the listener
     * passing it on.
     */
    private val animator = ValueAnimator.ofFloat(0f, 1f).apply {
        duration = 1200L
        repeatCount = ValueAnimator.INFINITE
        interpolator = LinearInterpolator()
        addUpdateListener { invalidate() }
    }

    private val paint = Paint().apply {
        style = Paint.Style.FILL
        isAntiAlias = true
    }

    constructor(context: Context) : super(context) {
        init(context, null, 0)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        init(context, attrs, defStyle)
    }

    /**
     * Setting the colour redraws at once; the primaryColor attribute supplies the first value in
     * init.
     */
    var primaryColor: Int
        get() = _primaryColor
        set(value) {
            _primaryColor = value
            invalidate()
        }

    private fun init(context: Context, attrs: AttributeSet?, defStyle: Int) {
        val a = context.obtainStyledAttributes(attrs, R.styleable.JumpingDots, defStyle, 0)
        try {
            // Keeps black when the attribute is absent.
            _primaryColor = a.getColor(R.styleable.JumpingDots_primaryColor, _primaryColor)
        } finally {
            a.recycle()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow(); updateAnimationState(visibility, windowVisibility)
    }

    override fun onDetachedFromWindow() {
        // Cancelling on detach stops the endless animator from invalidating a view that is gone
        // from the window.
        super.onDetachedFromWindow(); animator.cancel()
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility); updateAnimationState(visibility, windowVisibility)
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility); updateAnimationState(this.visibility, visibility)
    }

    private fun updateAnimationState(visibility: Int, windowVisibility: Int) {
        // All three conditions must hold; the isStarted check keeps a running cycle from
        // restarting at 0 when another visibility callback arrives.
        if (visibility == VISIBLE && windowVisibility == VISIBLE && isAttachedToWindow) {
            if (!animator.isStarted) animator.start()
        } else {
            animator.cancel()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val w = (width - paddingLeft - paddingRight).toFloat()
        val h = (height - paddingTop - paddingBottom).toFloat()
        // Three dots with gaps of half a dot between them; they jump through the height left above.
        val radius = min(w / 8f, h / 3f)
        // Width holds three diameters and two gaps of one radius, 8 radii in all. For 80 by 60 px
        // of content, radius = min(10, 20) = 10 and jump = 60 - 20 = 40; a zero or negative size
        // draws nothing.
        if (radius <= 0f) return
        val jump = max(0f, h - 2f * radius)
        // If the value is not a Float the cast falls back to 0, where every dot rests on the
        // bottom.
        val progress = animator.animatedValue as? Float ?: 0f
        paint.color = _primaryColor
        for (i in 0 until DOTS) {
            // Each dot lifts a little after the one before it, then rests until the next cycle.
            val phase = (progress * 1.5f - i * 0.25f).coerceIn(0f, 1f)
            val lift = sin(phase * PI).toFloat() * jump
            // Centres sit three radii apart: one diameter plus the one-radius gap.
            val cx = paddingLeft + radius + i * 3f * radius
            val cy = paddingTop + h - radius - lift
            canvas.drawCircle(cx, cy, radius, paint)
        }
    }

    companion object {
        private const val DOTS = 3
    }
}
