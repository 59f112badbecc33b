/*
 * Draws a semi-transparent black layer over its whole area, leaving a hole in the form of the set
 * shape, and fades that layer's alpha on request. Setting the shape, its rect or the angle only
 * marks the clip stale and invalidates. draw then rebuilds the clip path once before drawing the
 * background outside it. startDimming, stopDimming and resetDimming share one main-thread handler
 * and one DimAnimation, and each first cancels what the others queued or started.
 */
package com.aldenix.core.kropper.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Region
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import android.view.animation.Animation
import android.view.animation.Transformation
import com.aldenix.core.kropper.base.KropperDimmerBase
import com.aldenix.core.kropper.shapes.Shape
import java.lang.ref.WeakReference

class KropperDefaultDimmer : View, KropperDimmerBase {

    constructor(context: Context) : super(context) {
        init(context, null, 0)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int)
            : super(context, attrs, defStyle) {
        init(context, attrs, defStyle)
    }

    /**
     * The opaque black background with view alpha 0.5 sets the resting dim level that stopDimming
     * and resetDimming return to.
     */
    private fun init(context: Context, attrs: AttributeSet?, defStyle: Int) {

        setBackgroundColor(0xff000000.toInt())
        alpha = 0.5f
        invalidateClip()
    }

    private var shape: Shape? = null
    private val shapeRect = RectF()
    private var angle = 0f

    /**
     * Set by every setter and by size changes; draw clears it after rebuilding clipPath, so
     * several changes before one frame cost a single rebuild.
     */
    private var clipInvalidated = false
    private var clipPath = Path()

    private fun invalidateClip() {
        clipInvalidated = true
        invalidate()
    }

    // Maps the unit-sized shape path into the rect, rotates it and centers it in the view.
    private fun buildClip() {
        val w = width.toFloat()
        val h = height.toFloat()
        clipPath.reset()
        // With an empty rect or a null shape clipPath stays empty, so draw clips nothing out and
        // the whole view is dimmed.
        if (w < 0f || h < 0f || shapeRect.isEmpty) return
        shape?.apply {
            // Because of this order, the shape rect is relative to the view center and rotation
            // turns it about that center: with rect (-100,-50,100,50) in a 400x300 view at angle
            // 0, path point (1,1) goes to (200,100), then (100,50), then (300,200).
            clipPath.addPath(
                path(), Matrix().apply {
                    postScale(shapeRect.width(), shapeRect.height())
                    postTranslate(shapeRect.left, shapeRect.top)
                    postRotate(angle)
                    postTranslate(w * 0.5f, h * 0.5f)
                }
            )
        }
        clipPath.close()
    }

    override fun draw(canvas: Canvas?) {
        if (canvas == null) return

        if (clipInvalidated) {
            buildClip()
            clipInvalidated = false
        }

        // Dim everything except the area inside the shape.
        val sc = canvas.save()
        // clipOutPath exists from API 26; older levels get the same hole through clipPath with
        // DIFFERENCE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            canvas.clipOutPath(clipPath)
        } else {
            canvas.clipPath(clipPath, Region.Op.DIFFERENCE)
        }
        // super.draw paints the black background, so only the area outside the shape receives it;
        // restoring the saved count drops the clip afterwards.
        super.draw(canvas)
        canvas.restoreToCount(sc)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        invalidateClip()
    }

    override fun setShape(shape: Shape) {
        this.shape = shape
        invalidateClip()
    }

    override fun setShapeRect(left: Float, top: Float, right: Float, bottom: Float) {
        this.shapeRect.set(left, top, right, bottom)
        invalidateClip()
    }

    override fun setAngle(angle: Float) {
        this.angle = angle
        invalidateClip()
    }


    /**
     * This handler belongs to this view alone, so removeCallbacksAndMessages(null) drops only this
     * view's pending dim.
     */
    private val dimHandler = Handler(Looper.getMainLooper())

    override fun startDimming() {
        dimHandler.removeCallbacksAndMessages(null)
        // The delayed task holds the view weakly, so a pending post does not keep the view alive;
        // if the view has been collected, the task does nothing.
        val wSelf = WeakReference(this)
        dimHandler.postDelayed({
            val self = wSelf.get() ?: return@postDelayed
            self.clearAnimation()
            // Cancelling before restarting stops an earlier fade from still writing alpha.
            // Starting from the current alpha keeps the fade continuous, for example from 0.6
            // midway toward 0.9.
            self.dimAnimation.cancel()
            self.dimAnimation.setState(self.alpha, 0.9f)
            self.startAnimation(self.dimAnimation)

        }, 1000L)
    }

    /**
     * Cancels a startDimming that has not fired yet and fades back to 0.5 at once, without the
     * one-second delay.
     */
    override fun stopDimming() {
        dimHandler.removeCallbacksAndMessages(null)
        this.clearAnimation()
        dimAnimation.cancel()
        dimAnimation.setState(this.alpha, 0.5f)
        this.startAnimation(dimAnimation)
    }

    /**
     * Jumps straight to 0.5 without a fade and drops any pending or running animation.
     */
    override fun resetDimming() {
        this.alpha = 0.5f
        dimHandler.removeCallbacksAndMessages(null)
        this.clearAnimation()
        dimAnimation.cancel()
    }

    /**
     * Moves the owner's alpha linearly in interpolatedTime from sA to eA over 300 ms: with sA 0.5,
     * eA 0.9 and interpolatedTime 0.5, alpha becomes 0.7. The animation keeps only a weak
     * reference, so it does not hold the view.
     */
    internal class DimAnimation(view: KropperDefaultDimmer) : Animation() {
        var sA = 0f
        var eA = 0f
        val wSelf = WeakReference(view)

        init {
            duration = 300L
            repeatCount = 0
            fillAfter = true
        }

        override fun applyTransformation(interpolatedTime: Float, t: Transformation?) {
            val self = wSelf.get() ?: return
            self.alpha = sA + (eA - sA) * interpolatedTime
            self.invalidate()
        }

        fun setState(sA: Float, eA: Float) {
            this.sA = sA
            this.eA = eA
        }
    }

    internal val dimAnimation = DimAnimation(this)
}
