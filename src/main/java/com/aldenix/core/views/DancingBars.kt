/*
 * Draws a row of rounded vertical bars whose heights rise and fall in a staggered wave, filled
 * with one colour inside the view's padding. A ValueAnimator repeats 0 to 1 without end, and each
 * update stores the value in animationValue and invalidates, so onDraw turns that value plus a
 * per-bar offset into bar heights. The animation runs only while the view and its window are both
 * VISIBLE. It starts on attach and visibility callbacks when startWhenVisible allows, or when
 * started is set to true. The styled attributes are read once in init, which every constructor
 * calls before the animator is configured.
 */
package com.aldenix.core.views

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.LinearInterpolator
import com.aldenix.core.R

class DancingBars : View {
    private var _primaryColor = Color.BLACK
    /**
     * Resource id of the colour given in layout, or -1 when none was given or the colour was set
     * in code; drawing never reads it.
     */
    private var _primaryColorRes = -1
    /**
     * Milliseconds for one rise or one fall of a bar; the animator cycle is twice this.
     */
    private var _dancePeriod = 1500
    private var _barCount = 4
    /**
     * Total phase spread across all bars, as a fraction of one animator cycle.
     */
    private var _barPhase = 0.75f
    /**
     * Fraction of each bar's slot that the bar fills; the rest is split evenly on both sides.
     */
    private var _barWidth = 0.4f
    private var _startWhenVisible = true

    /**
     * Latest animator value in [0, 1]; it keeps its last value while stopped, so the bars freeze
     * in place.
     */
    private var animationValue = 0.0f
    private val animator = ValueAnimator.ofFloat(0f, 1f)

    /**
     * True between startAnimation and stopAnimation; it guards both so neither runs twice.
     */
    private var animationState = false

    private val interpolator = AccelerateDecelerateInterpolator()

    /**
     * Reused for every bar in onDraw.
     */
    private val workRect = RectF(0f, 0f, 0f, 0f)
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
            // Setting a raw colour drops any remembered resource id. The getter returns the colour
            // in use.
            _primaryColorRes = -1
            _primaryColor = value
            invalidate()
        }

    var barCount: Int
        get() = _barCount
        set(value) {
            _barCount = value
            invalidate()
        }

    var barPhase: Float
        get() = _barPhase
        set(value) {
            _barPhase = value
            invalidate()
        }

    var barWidth: Float
        get() = _barWidth
        set(value) {
            _barWidth = value
            invalidate()
        }

    var dancePeriod: Int
        get() = _dancePeriod
        set(value) {
            // A running animation is stopped and started again so the new duration takes effect.
            _dancePeriod = value
            // The setter applies the same doubling of dancePeriod as initAnimation.
            animator.setDuration(_dancePeriod * 2L); restartIfNeeded(); invalidate()
        }

    var startWhenVisible: Boolean
        get() = _startWhenVisible
        set(value) {
            // This takes effect at once: turning it off while visible stops a running animation.
            _startWhenVisible = value; updateAnimationState()
        }

    var started: Boolean
        get() = animationState
        set(value) {
            // Setting true starts only while both visibilities are VISIBLE, even when
            // startWhenVisible is false; setting false always stops.
            if (value) {
                updateAnimationState(true)
            } else {
                stopAnimation()
            }
        }

    override fun onWindowVisibilityChanged(visibility: Int) {
        // The incoming window visibility is used instead of the stored one.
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

    /**
     * Starts only when the view and window are both VISIBLE and either force or startWhenVisible
     * is set; every other case stops.
     */
    private fun updateAnimationState(
        visibility: Int,
        windowVisibility: Int,
        force: Boolean = false
    ) {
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
        // One animator cycle is a full rise and fall, so the default 1500 gives a 3000 ms cycle.
        animator.setDuration(_dancePeriod * 2L);
        animator.repeatCount = ValueAnimator.INFINITE
        animator.repeatMode = ValueAnimator.RESTART
        animator.interpolator = LinearInterpolator()
    }

    private fun restartIfNeeded() {
        if (this.animationState) {
            stopAnimation(); startAnimation()
        }
    }

    private fun startAnimation() {
        // The listener is added only on the stopped-to-running transition, so at most one listener
        // is attached.
        if (!this.animationState) {
            this.animationState = true;
            animator.addUpdateListener() { animationValue = it.animatedValue as Float; invalidate(); };
            animator.start()
        }
    }

    private fun stopAnimation() {
        if (this.animationState) {
            // Removing the listener first means no further invalidates arrive once the animation
            // is paused.
            this.animator.removeAllUpdateListeners();
            this.animationState = false;
            this.animator.pause()
        }
    }

    fun init(context: Context, attrs: AttributeSet?, defStyle: Int) {
        val a =
            context.obtainStyledAttributes(attrs, R.styleable.DancingBars, defStyle, 0)

        try {
            _primaryColor = a.getColor(R.styleable.DancingBars_primaryColor, _primaryColor)
            // The colour and its resource id are read from the same attribute, so a literal colour
            // leaves the id at -1.
            _primaryColorRes = a.getResourceId(R.styleable.DancingBars_primaryColor, -1)
            _dancePeriod = a.getInteger(R.styleable.DancingBars_dancePeriod, 1500)
            _barCount = a.getInteger(R.styleable.DancingBars_barCount, 4)
            _barWidth = a.getFloat(R.styleable.DancingBars_barWidth, 0.4f)
            _barPhase = a.getFloat(R.styleable.DancingBars_barPhase, 0.75f)
            _startWhenVisible = a.getBoolean(R.styleable.DancingBars_startWhenVisible, true)
        } catch (e: Exception) {
            // If reading fails, fields not yet assigned keep their initial values.
            e.printStackTrace()
        } finally {
            // The TypedArray is recycled even when reading fails.
            a.recycle()
        }

        // Initialize animation
        initAnimation()

        // Update animation state based on visibility
        updateAnimationState()
    }


    private val cachedRect = RectF(0f, 0f, 0f, 0f)

    private fun updateGeometry(w: Int, h: Int) {
        // Stores the padded content area that all bar positions are measured from; it stays empty
        // until the first size change.
        cachedRect.left = paddingStart.toFloat()
        cachedRect.top = paddingTop.toFloat()
        cachedRect.right = (w - paddingEnd).toFloat()
        cachedRect.bottom = (h - paddingBottom).toFloat()
    }


    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh); updateGeometry(w, h);
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas);

        canvas?.run {
            val state = this.save();

            // Example: a 100 px content width with 4 bars gives w 25, ww 10 and wd 15, so bar 0
            // spans 7.5 to 17.5 with a corner radius of 5.
            val w = cachedRect.width() / _barCount
            val ww = w * _barWidth
            val wd = w * (1f - _barWidth)
            val ww05 = ww * 0.5f
            // With the default values this is 0.75 / 4 = 0.1875: bar 0 leads by 0.5625 and the
            // last bar has no offset.
            val percentPerBar = _barPhase / _barCount

            for (i in 0 until _barCount) {
                // Calculate the animation value offset for this bar (based on bar phasing)
                val animationOffset = animationValue + percentPerBar * (_barCount - i - 1)
                // Folds the fractional offset into a triangle wave: 0 to 0.5 maps to 0 to 1 and
                // 0.5 to 1 maps back down to 0, eased by the interpolator. At offset 0.5, the else
                // branch gives 2 - 1 = 1, a full-height bar.
                val anim = if (animationOffset % 1 < 0.5) {
                    interpolator.getInterpolation((animationOffset % 1) * 2)
                } else {
                    interpolator.getInterpolation((2 - (animationOffset % 1) * 2))
                }
                // Fraction of the height left empty above the bar
                val animFinal = (1f - anim) * 0.7f

                // Bar i starts at its slot's left edge plus half the gap, which centres it in the
                // slot.
                workRect.left = cachedRect.left + i * w + (wd * 0.5f)
                workRect.right = workRect.left + ww
                // The top moves between 70% of the height down (anim 0) and the content top (anim
                // 1), so a bar is always at least 30% tall.
                workRect.top = cachedRect.top + animFinal * cachedRect.height()
                workRect.bottom = cachedRect.bottom
                paint.color = this@DancingBars._primaryColor

                // Now draw a rounded rect
                drawRoundRect(this@DancingBars.workRect, ww05, ww05, paint)
            }

            // Restores the canvas state saved at the top of the draw.
            restoreToCount(state);
        }
    }
}
