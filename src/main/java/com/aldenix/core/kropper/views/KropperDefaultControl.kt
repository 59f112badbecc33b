/*
 * Draws a crop frame over other content and turns corner drags into resize requests. The frame is
 * made of a rule-of-thirds grid clipped to a shape outline, the outline itself, and four L-shaped
 * corner handles, all rotated by an angle about the view center. The setters only store values and
 * mark the paths dirty, and onDraw rebuilds the paths lazily. Touches are rotated back into the
 * unrotated frame, matched to a corner, and turned into clamped, aspect-keeping deltas sent to a
 * weakly held listener; shapeRect changes only through setShapeRect. Grid opacity is faded by an
 * Animation, and the fade-out is delayed through a main-thread Handler.
 */
package com.aldenix.core.kropper.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.RectF
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.Transformation

import com.aldenix.core.kropper.base.KropperControlBase
import com.aldenix.core.kropper.base.KropperControlBase.AnchorPoint
import com.aldenix.core.kropper.shapes.Shape

import java.lang.ref.WeakReference

class KropperDefaultControl : View, KropperControlBase {

    companion object {
        val TAG: String = KropperDefaultControl::class.java.simpleName
        /**
         * Euclidean length, e.g. (3, 4) gives 5.
         */
        fun vecLen(x: Float, y: Float) = Math.sqrt((x * x + y * y).toDouble()).toFloat()

        /**
         * Multiplying a horizontal delta by this sign gives the width change: dragging a left
         * corner by -10 grows the width by 10.
         */
        fun AnchorPoint.signX() = when (this) {
            AnchorPoint.TOP_LEFT, AnchorPoint.BOTTOM_LEFT -> -1.0f
            AnchorPoint.TOP_RIGHT, AnchorPoint.BOTTOM_RIGHT -> 1.0f
        }

        fun AnchorPoint.signY() = when (this) {
            AnchorPoint.TOP_LEFT, AnchorPoint.TOP_RIGHT -> -1.0f
            AnchorPoint.BOTTOM_LEFT, AnchorPoint.BOTTOM_RIGHT -> 1.0f
        }

        /**
         * Is +1 for TOP_LEFT and BOTTOM_RIGHT and -1 for the other two corners, so move can keep
         * dx and dy on the corner's diagonal.
         */
        fun AnchorPoint.signXY() = signX() * signY()
    }

    /**
     * Sine and cosine of the negated angle, set by setAngle; the defaults match angle 0.
     */
    private var sinA = 0.0f
    private var cosA = 1.0f
    private var angle = 0.0f

    /**
     * The frame is drawn offset by minus half this rect's size from the view center, so a rect of
     * (0, 0, w, h) appears centered on the view.
     */
    private val shapeRect = RectF()
    /**
     * Serves as handle length in pixels, as touch hit radius and as the minimum side that
     * validateDX and validateDY clamp to.
     */
    private var controlSize = 100.0f

    private var shape: Shape? = null

    /**
     * Shared by all three draw calls, so each call sets alpha and stroke width before drawing.
     */
    private var strokePaint = Paint().apply {
        style = Paint.Style.STROKE
        isAntiAlias = true
        color = 0xFFFFFFFF.toInt()
    }

    private val gridPath = Path()
    private val gridClip = Path()
    /**
     * An L in unit space with one arm up and one arm right from the corner, each half a unit long;
     * doUpdates scales and turns one copy per corner.
     */
    private val controlPointPath = Path().apply {
        moveTo(0.0f, -0.5f)
        lineTo(0.0f, 0.0f)
        lineTo(0.5f, 0.0f)
    }
    private val controlPath = Path()

    private var needUpdate = true
    /**
     * Stays empty until setListener is called; every callback is skipped while it is empty or its
     * target has been collected.
     */
    private var controlListener = WeakReference<KropperControlBase.Listener?>(null)
    /**
     * Scratch point reused by castPoint for both hit tests and moves.
     */
    private val movePoint = PointF()
    private var currentControl: ControlPoint? = null
    private var showControls = false
    private var showGrid = false

    private val controlHandler = Handler(Looper.getMainLooper())
    private val controlAnimation = ControlAnimation(this)
    /**
     * Opacity of the grid lines, from 0 to 1, written by ControlAnimation and read by onDraw.
     */
    internal var gridAlpha = 0.0f

    private class ControlAnimation(view: KropperDefaultControl) : Animation() {
        val wSelf = WeakReference<KropperDefaultControl?>(view)
        var eA = 0.0f
        var sA = 0.0f

        init {
            duration = 300
            repeatCount = 0
            fillAfter = true
        }

        /**
         * Linear blend from sA to eA, e.g. sA 0.4, eA 1.0 at time 0.5 gives 0.7.
         */
        override fun applyTransformation(interpolatedTime: Float, t: Transformation?) {
            wSelf.get()?.let { self ->
                self.gridAlpha = sA + (eA - sA) * interpolatedTime
                self.invalidate()
            }
        }

        /**
         * Has to be called before startAnimation, because the start and end values are fixed only
         * here.
         */
        fun setState(a: Float, b: Float) {
            sA = a; eA = b
        }
    }

    private val tlControl = ControlPoint(this, AnchorPoint.TOP_LEFT)
    private val trControl = ControlPoint(this, AnchorPoint.TOP_RIGHT)
    private val blControl = ControlPoint(this, AnchorPoint.BOTTOM_LEFT)
    private val brControl = ControlPoint(this, AnchorPoint.BOTTOM_RIGHT)

    /**
     * One per corner; it remembers the last touch position in the unrotated frame so that each
     * move becomes a delta.
     */
    private class ControlPoint(view: KropperDefaultControl, private val anchorPoint: AnchorPoint) {
        private val wSelf = WeakReference<KropperDefaultControl?>(view)
        private val point = PointF(0.0f, 0.0f)

        // Seeded on touch-down so that the first move measures from where the finger landed.
        fun setPoint(x: Float, y: Float) {
            point.x = x
            point.y = y
        }

        // point takes the raw touch position even when the delta is later clamped, so clamped
        // distance is dropped rather than carried into the next move.
        fun move(x: Float, y: Float) {
            var dx = x - point.x
            var dy = y - point.y
            point.x = x
            point.y = y
            wSelf.get()?.let { self ->
                dx = validateDX(self, dx)
                dy = validateDY(self, dy)
                val a = self.cosA
                val b = self.sinA

                self.shape?.let { shape ->
                    shape.aspectRatio()?.let { ar ->
                        val arf = ar.toFloat()
                        // At angle 0 this equals ar, so the result satisfies |dx| = ar·|dy|.
                        val nar = Math.abs((arf * a - b) / (arf * b + a))
                        val sf = anchorPoint.signXY()
                        // The larger of the two deltas sets the move and the other is derived from
                        // it through nar, so the corner keeps the aspect ratio. The driving delta
                        // is clamped before the other is derived, so a clamp also scales down the
                        // derived delta.
                        // A ratio of infinity or zero allows movement along only one touch axis.
                        if (nar.isInfinite()) {
                            dy = 0.0f
                        } else if (nar == 0.0f) {
                            dx = 0.0f
                        } else if (Math.abs(dx) > Math.abs(dy)) {
                            // Example for TOP_LEFT with nar 2 and no clamping: dx -10, dy -2 gives
                            // dy = -5, then dx = 1·-5·2 = -10.
                            dy = validateDY(self, dx * sf / nar)
                            dx = sf * dy * nar
                        } else {
                            dx = validateDX(self, dy * sf * nar)
                            dy = sf * dx / nar
                        }
                    }
                }
            }
            moveInternal(dx, dy)
        }

        // sdX·dx is the width change. If it would bring the width to controlSize or less, the
        // delta is cut so the width lands exactly on controlSize: for a right corner with width
        // 150, controlSize 100 and dx -80, it returns -50. A rect that is already no wider than
        // controlSize may only grow.
        private fun validateDX(self: KropperDefaultControl, dx: Float): Float {
            val sdX = anchorPoint.signX()
            return if (self.shapeRect.width() > self.controlSize) {
                if (sdX * dx + self.shapeRect.width() <= self.controlSize) {
                    -sdX * Math.abs(self.controlSize - self.shapeRect.width())
                } else {
                    dx
                }
            } else {
                if (sdX * dx < 0.0f) 0.0f else dx
            }
        }

        // Same rule as validateDX, applied to height with the vertical sign.
        private fun validateDY(self: KropperDefaultControl, dy: Float): Float {
            val sdY = anchorPoint.signY()
            return if (self.shapeRect.height() > self.controlSize) {
                if (sdY * dy + self.shapeRect.height() <= self.controlSize) {
                    -sdY * Math.abs(self.controlSize - self.shapeRect.height())
                } else {
                    dy
                }
            } else {
                if (sdY * dy < 0.0f) 0.0f else dy
            }
        }


        // Only reports the delta; the frame changes only if the listener later calls setShapeRect.
        private fun moveInternal(dx: Float, dy: Float) {
            wSelf.get()?.let {
                it.controlListener.get()?.onMoveControl(it, anchorPoint, dx, dy)
            }
        }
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

    /**
     * Left empty; every constructor routes through it.
     */
    private fun init(context: Context, attrs: AttributeSet?, defStyle: Int) {

    }

    private fun doUpdates() {
        val width = width.toFloat()
        val height = height.toFloat()
        gridPath.reset()
        gridClip.reset()
        controlPath.reset()
        // An early return leaves all three paths empty, so nothing is drawn for an empty rect.
        if (width < 0.0f || height < 0.0f || shapeRect.isEmpty) return
        // Scales the unit square to the rect size, shifts it by left/top, rotates it about the
        // origin, then moves the origin to the view center.
        val m = Matrix().apply {
            postScale(shapeRect.width(), shapeRect.height())
            postTranslate(shapeRect.left, shapeRect.top)
            postRotate(angle)
            postTranslate(width * 0.5f, height * 0.5f)
        }
        //PINTA LA CUADRICULA
        for (i in 1 until 3) {
            val k = (i * 1.0f / (3)) - 0.5f
            gridPath.moveTo(-0.5f, k)
            gridPath.lineTo(0.5f, k)
        }
        for (i in 1 until 3) {
            val k = (i * 1.0f / (3)) - 0.5f
            gridPath.moveTo(k, -0.5f)
            gridPath.lineTo(k, 0.5f)
        }

        val rdx = shapeRect.width() * 0.5f
        val rdy = shapeRect.height() * 0.5f
        // Each corner turns the L so that both arms run inward along the frame edges (top-left
        // 90°, top-right 180°, bottom-right 270°, bottom-left 0°), places it at the offset corner,
        // then rotates it about the origin.
        Matrix().apply {
            postScale(controlSize, controlSize)
            postRotate(90.0f)
            postTranslate(shapeRect.left - rdx, shapeRect.top - rdy)
            postRotate(angle)
        }.let { controlPath.addPath(controlPointPath, it) }
        Matrix().apply {
            postScale(controlSize, controlSize)
            postRotate(180.0f)
            postTranslate(shapeRect.right - rdx, shapeRect.top - rdy)
            postRotate(angle)
        }.let { controlPath.addPath(controlPointPath, it) }
        Matrix().apply {
            postScale(controlSize, controlSize)
            postRotate(270.0f)
            postTranslate(shapeRect.right - rdx, shapeRect.bottom - rdy)
            postRotate(angle)
        }.let { controlPath.addPath(controlPointPath, it) }
        Matrix().apply {
            postScale(controlSize, controlSize)
            postTranslate(shapeRect.left - rdx, shapeRect.bottom - rdy)
            postRotate(angle)
        }.let { controlPath.addPath(controlPointPath, it) }
        // The corner matrices rotate about the origin, so the whole handle path is shifted to the
        // view center only at the end.
        Matrix().apply {
            postTranslate(width * 0.5f, height * 0.5f)
        }.let { controlPath.transform(it) }

        // The shape path is used in the same unit space as the grid. Without a shape, the clip
        // stays empty, so neither grid nor outline shows.
        shape?.let { gridClip.set(it.path()) }
        gridClip.close()

        gridPath.transform(m)
        gridClip.transform(m)
    }

    private fun setNeedUpdate() {
        needUpdate = true
        invalidate()
    }

    /**
     * The paths are rebuilt at most once per frame, however many setters ran since the last draw.
     */
    override fun onDraw(canvas: Canvas?) {
        canvas ?: run { super.onDraw(canvas); return }
        if (needUpdate) {
            doUpdates()
            needUpdate = false
        }

        if (showGrid) {
            if (gridAlpha > 0.0f) {
                // The clip keeps the grid inside the shape outline; restoring right after keeps
                // the clip off the outline and handles.
                canvas.save().let {
                    canvas.clipPath(gridClip)
                    strokePaint.alpha = (gridAlpha * 255).toInt()
                    strokePaint.strokeWidth = 1.0f
                    canvas.drawPath(gridPath, strokePaint)
                    canvas.restoreToCount(it)
                }
            }
            canvas.save().let {
                strokePaint.alpha = 255
                strokePaint.strokeWidth = 1.0f
                canvas.drawPath(gridClip, strokePaint)
                canvas.restoreToCount(it)
            }
        }
        if (showControls) {
            canvas.save().let {
                strokePaint.alpha = 255
                strokePaint.strokeWidth = 5.0f
                canvas.drawPath(controlPath, strokePaint)
                canvas.restoreToCount(it)
            }
        }
        super.onDraw(canvas)
    }

    /**
     * Every path is placed relative to the view center, so a size change requires a rebuild.
     */
    override fun onSizeChanged(currentWidth: Int, currentHeight: Int, oldWidth: Int, oldHeight: Int) {
        setNeedUpdate()
        super.onSizeChanged(currentWidth, currentHeight, oldWidth, oldHeight)
    }

    /**
     * Moves the origin to the view center and rotates by the negated angle, undoing the drawing
     * rotation. At angle 90 (sinA -1, cosA ≈ 0), a touch 10 px above center maps to (-10, 0).
     */
    private fun castPoint(x: Float, y: Float, pointF: PointF) {
        val width = width.toFloat()
        val height = height.toFloat()
        val tx = x - width * 0.5f
        val ty = y - height * 0.5f
        pointF.set(
            tx * cosA - ty * sinA,
            tx * sinA + ty * cosA
        )
    }

    /**
     * The corners are tested in a fixed order and the first one within controlSize wins, not the
     * closest. Adding half the size repeats the offset used when drawing.
     */
    private fun findControl(x: Float, y: Float): ControlPoint? {
        castPoint(x, y, movePoint)
        val rdx = shapeRect.width() * 0.5f
        val rdy = shapeRect.height() * 0.5f
        val tx = movePoint.x + rdx
        val ty = movePoint.y + rdy
        val tld = vecLen(tx - shapeRect.left, ty - shapeRect.top)
        val trd = vecLen(tx - shapeRect.right, ty - shapeRect.top)
        val bld = vecLen(tx - shapeRect.left, ty - shapeRect.bottom)
        val brd = vecLen(tx - shapeRect.right, ty - shapeRect.bottom)
        var control: ControlPoint? = null
        if (tld < controlSize) control = tlControl
        if (control == null && trd < controlSize) control = trControl
        if (control == null && bld < controlSize) control = blControl
        if (control == null && brd < controlSize) control = brControl
        control?.setPoint(movePoint.x, movePoint.y)
        return control
    }

    /**
     * Touches are handled only while the handles are shown. A new corner is picked only when none
     * is held, and onStartControl fires only on a hit.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event != null && showControls) {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    if (currentControl == null) {
                        findControl(event.x, event.y).let { control ->
                            if (control != null) {
                                controlListener.get()?.onStartControl(this)
                            }
                            currentControl = control
                        }
                    }
                }
                MotionEvent.ACTION_MOVE -> {
                    castPoint(event.x, event.y, movePoint)
                    currentControl?.move(movePoint.x, movePoint.y)
                }
                MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                    currentControl?.let { controlListener.get()?.onStopControl(this) }
                    currentControl = null
                    return true
                }
                else -> {
                }
            }
            // Returning true while a corner is held keeps the following moves coming to this view.
            return currentControl != null || super.onTouchEvent(event)
        }
        return super.onTouchEvent(event)
    }

    /**
     * Only a weak reference is kept, so the caller has to keep the listener alive.
     */
    override fun setListener(listener: KropperControlBase.Listener) {
        controlListener = WeakReference(listener)
    }

    override fun setShape(shape: Shape) {
        this.shape = shape
        setNeedUpdate()
    }

    override fun setShapeRect(left: Float, top: Float, right: Float, bottom: Float) {
        shapeRect.set(left, top, right, bottom)
        setNeedUpdate()
    }

    override fun setAngle(angle: Float) {
        this.angle = angle
        // Stores the negated angle in radians, e.g. angle 90 gives sinA -1 and cosA ≈ 0.
        val orad = -angle * Math.PI / 180.0
        sinA = Math.sin(orad).toFloat()
        cosA = Math.cos(orad).toFloat()
        setNeedUpdate()
    }

    /**
     * Drops any pending delayed fade-out, then fades from the current alpha up to 1, so an
     * interrupted fade carries on from where it was.
     */
    override fun startControlMode() {
        controlHandler.removeCallbacksAndMessages(null)
        clearAnimation()
        controlAnimation.cancel()
        controlAnimation.setState(gridAlpha, 1.0f)
        startAnimation(controlAnimation)
    }

    /**
     * The fade to 0 starts after 500 ms. The weak reference keeps the pending post from holding
     * the view, and clearing callbacks first leaves only one pending fade.
     */
    override fun stopControlMode() {
        controlHandler.removeCallbacksAndMessages(null)
        val wSelf = WeakReference(this)
        controlHandler.postDelayed({
            wSelf.get()?.let {
                it.clearAnimation()
                it.controlAnimation.cancel()
                it.controlAnimation.setState(it.gridAlpha, 0.0f)
                it.startAnimation(it.controlAnimation)
            }
        }, 500)
    }

    /**
     * Hides the grid at once but does not invalidate, so the change appears on the next draw.
     */
    override fun resetControlMode() {
        controlHandler.removeCallbacksAndMessages(null)
        clearAnimation()
        controlAnimation.cancel()
        gridAlpha = 0.0f
    }

    /**
     * Only redraws; the paths do not depend on this flag, so they are not rebuilt.
     */
    override fun setShowControls(show: Boolean) {
        this.showControls = show
        invalidate()
    }

    override fun setShowGrid(show: Boolean) {
        this.showGrid = show
        invalidate()
    }

}
