/*
 * Draws twelve capsule-shaped petals arranged in a ring, with a highlight that sweeps clockwise
 * around it, inside the view's padding. A ValueAnimator repeats 0 to 1 every spinPeriod
 * milliseconds. Each update stores the value and invalidates, and onDraw blends each petal between
 * secondaryColor and primaryColor according to how far that petal lags behind the animator value.
 * onSizeChanged fixes one petal rectangle above the centre, and onDraw paints it twelve times,
 * rotating the canvas around the centre between paints. Start and stop rules are the same as
 * DancingBars: both the view and its window must be VISIBLE, gated by startWhenVisible or forced
 * through started.
 */
package com.aldenix.core.views

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import com.aldenix.core.R

class FlowerProgress : View {
    private var _primaryColor = Color.BLACK
    /**
     * Resource id of the primary colour from layout, or -1; drawing never reads it.
     */
    private var _primaryColorRes = -1
    private var _secondaryColor = 0xffcccccc.toInt()
    private var _secondaryColorRes = -1
    /**
     * Milliseconds for the highlight to go once around the ring.
     */
    private var _spinPeriod = 1000
    private var _startWhenVisible = true

    /**
     * Latest animator value in [0, 1]; it keeps its last value while stopped, which freezes the
     * colours.
     */
    private var animationValue = 0.0f
    private val animator = ValueAnimator.ofFloat(0f, 1f)

    private var animationState = false

    private val rgbEval = ArgbEvaluator()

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

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        init(context, attrs, defStyle)
    }

    var primaryColor: Int
        get() = _primaryColor
        set(value) {
            _primaryColorRes = -1
            _primaryColor = value
            invalidate()
        }

    var secondaryColor: Int
        get() = _secondaryColor
        set(value) {
            // Setting a raw colour clears the stored resource id; the getter returns the colour in
            // use.
            _secondaryColorRes = -1
            _secondaryColor = value
            invalidate()
        }

    var spinPeriod: Int
        get() = _spinPeriod
        set(value) {
            _spinPeriod = value
            // Unlike DancingBars, the duration equals the period with no doubling; a running
            // animation is restarted so it takes effect.
            animator.setDuration(_spinPeriod.toLong());
            restartIfNeeded();
            invalidate()
        }

    var startWhenVisible: Boolean
        get() = _startWhenVisible
        set(value) {
            _startWhenVisible = value; updateAnimationState()
        }

    var started: Boolean
        get() = animationState
        set(value) {
            if (value) {
                // Forces a start only while both visibilities are VISIBLE; setting false always
                // stops.
                updateAnimationState(true)
            } else {
                stopAnimation()
            }
        }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility); updateAnimationState(
            this.visibility,
            visibility
        )
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility); updateAnimationState(
            visibility,
            windowVisibility
        )
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow(); stopAnimation();
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow(); updateAnimationState();
    }

    private fun updateAnimationState(force: Boolean = false) =
        updateAnimationState(visibility, windowVisibility, force)

    private fun updateAnimationState(
        visibility: Int,
        windowVisibility: Int,
        force: Boolean = false
    ) {
        // Starts only when the view and window are both VISIBLE and either force or
        // startWhenVisible is set; every other case stops.
        if (visibility == VISIBLE && windowVisibility == VISIBLE) {
            if (force || startWhenVisible) {
                startAnimation()
            } else {
                stopAnimation()
            }
        } else {
            stopAnimation()
        }
    }

    private fun initAnimation() {
        animator.setDuration(_spinPeriod.toLong()); animator.repeatCount =
            ValueAnimator.INFINITE; animator.repeatMode =
            ValueAnimator.RESTART; animator.interpolator = LinearInterpolator()
    }

    private fun restartIfNeeded() {
        if (this.animationState) {
            stopAnimation(); startAnimation()
        }
    }

    private fun startAnimation() {
        // The listener is added only when going from stopped to running, so only one is ever
        // attached.
        if (!this.animationState) {
            this.animationState = true;
            animator.addUpdateListener() { animationValue = it.animatedValue as Float; invalidate(); };
            animator.start()
        }
    }

    private fun stopAnimation() {
        if (this.animationState) {
            this.animator.removeAllUpdateListeners();
            this.animationState = false;
            // Pausing after removing the listener leaves animationValue at its last value.
            this.animator.pause()
        }
    }

    fun init(context: Context, attrs: AttributeSet?, defStyle: Int) {
        val a =
            context.obtainStyledAttributes(attrs, R.styleable.FlowerProgress, defStyle, 0)

        try {
            _primaryColor = a.getColor(R.styleable.FlowerProgress_primaryColor, _primaryColor)
            _primaryColorRes = a.getResourceId(R.styleable.FlowerProgress_primaryColor, -1)
            _secondaryColor = a.getColor(R.styleable.FlowerProgress_secondaryColor, _secondaryColor)
            _secondaryColorRes = a.getResourceId(R.styleable.FlowerProgress_secondaryColor, -1)
            // The default for the period is the current field value, 1000.
            _spinPeriod = a.getInteger(R.styleable.FlowerProgress_spinPeriod, _spinPeriod)
            _startWhenVisible = a.getBoolean(R.styleable.FlowerProgress_startWhenVisible, true)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Recycled even if attribute reading throws, in which case unassigned fields keep
            // their initial values.
            a.recycle()
        }

        // Initialize animation
        initAnimation()

        // Update animation state based on visibility
        updateAnimationState()
    }


    private val cachedRect = RectF(0f, 0f, 0f, 0f)
    private var cx: Float = 0f
    private var cy: Float = 0f
    private var cr: Float = 0f

    private fun updateGeometry(w: Int, h: Int) {
        // Works on the smaller side of the padded area so the ring fits and is centred in both
        // directions.
        val ww = w - (paddingEnd + paddingStart)
        val hh = h - (paddingTop + paddingBottom)
        val wh = minOf(ww, hh).toFloat()
        cx = (ww / 2f) + paddingStart
        cy = (hh / 2f) + paddingTop
        val oy = wh / 4
        // Example: a 240 x 240 view with no padding gives cx = cy = 120, oy = 60 and cr = 10, so
        // the petal spans x 110 to 130 and y 0 to 60. Its corner radius equals its half-width,
        // which rounds the ends fully.
        cr = (wh / PETAL_COUNT) * 0.5f
        cachedRect.left = cx - cr
        cachedRect.top = cy - oy * 2
        cachedRect.right = cx + cr
        cachedRect.bottom = cy - oy
    }


    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh); updateGeometry(w, h);
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas);

        canvas?.run {
            // The save lets restoreToCount undo the twelve accumulated rotations after the loop.
            val state = this.save();

            // 12 petals

            for (i in 0 until PETAL_COUNT) {
                // Petal i lags behind the animator value by i/12, wrapped into [0, 1).
                var fi = animationValue - (i * (1f / PETAL_COUNT))
                if (fi < 0f) {
                    fi += 1f
                }
                // h is the blend toward primaryColor. It ramps from 0 to 1 for fi in [0, 0.05),
                // falls linearly back to about 0 by fi 0.5, and stays 0 after that. Example: at
                // animationValue 0.3, petal 3 has fi 0.05 and h 1, while petal 4 wraps to fi about
                // 0.967 and h 0.
                val h = when {
                    fi >= 0.5f -> 0f
                    fi >= 0.05f -> fi * -2.22222f + 1.11111f
                    else -> fi * 20f
                }

                // ArgbEvaluator returns secondaryColor at h 0 and primaryColor at h 1.
                val intColor = rgbEval.evaluate(h, _secondaryColor, _primaryColor) as Int
                paint.color = intColor

                // Now draw a rounded rect
                drawRoundRect(cachedRect, cr, cr, paint)

                // Now rotate the canvas
                rotate(360f / PETAL_COUNT, cx, cy)
            }

            restoreToCount(state);
        }
    }


    companion object {
        private const val PETAL_COUNT = 12
    }
}
