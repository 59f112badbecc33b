/*
 * A FrameLayout whose children can be dragged by touch, flung with momentum, and then either
 * animated back inside the padded area or pushed fully out and reported to a listener. On
 * ACTION_DOWN, dispatchTouchEvent picks the topmost child under the finger. Once the finger has
 * moved past a small tolerance, onInterceptTouchEvent claims the gesture and onTouchEvent moves
 * that child's translation. When the finger lifts, cancelDrag keeps the dragged view as a pending
 * release, and onTouchEvent turns the last movement into a fling animation followed by
 * checkBounds. Animations do not move views directly: each AnimateHolder only computes an offset,
 * and dispatchDraw applies every offset and keeps invalidating while any animator runs.
 */
package com.aldenix.core.views

import android.animation.Animator
import android.animation.TimeInterpolator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.PointF
import android.graphics.Rect
import android.os.Build
import android.os.SystemClock
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import androidx.core.view.children
import com.aldenix.core.R
import java.lang.ref.WeakReference
import kotlin.math.abs
import kotlin.math.sign
import kotlin.math.sqrt

class FloatingFrameLayout @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {
    interface Listener {
        /**
         * Called once the view has been animated outside the padded area (or had nothing left to
         * move) and its translation has been reset to zero.
         */
        fun onItemOutside(layout: FloatingFrameLayout, view: View)
    }

    companion object {
        /**
         * Read into basePeriod. That value is both the duration in milliseconds of every animation
         * and the multiplier that turns release velocity into fling distance.
         */
        const val DEFAULT_BASE_PERIOD = 125
        /**
         * Compared against the release speed in dp per second; below it, the fling's follow-up
         * check bounces the view back rather than pushing it out.
         */
        const val SWIPE_VELOCITY_THRESHOLD = 500f
        /**
         * Distance in pixels the pointer must travel from its down position before a drag starts,
         * so plain taps still reach the children.
         */
        const val DRAG_TOLERANCE = 10
    }

    /**
     * Per-child settings read from XML attributes. Children whose params are not this class fall
     * back to bounce 0 and friction 1 in the code that reads them.
     */
    class LayoutParams : FrameLayout.LayoutParams {
        /**
         * Fraction of the child's own width it may overshoot the padded area and still bounce
         * back.
         */
        var horizontalBounce : Float = 0f
        var verticalBounce : Float = 0f
        /**
         * Scales how far a fling carries the view.
         */
        var friction : Float = 1f

        constructor(c: Context, attrs: AttributeSet?) : super(c, attrs) {
            val a = c.obtainStyledAttributes(attrs, R.styleable.FloatingFrameLayout_Layout)
            // Values from XML default to 1, 1 and 0.5, unlike the field initialisers above.
            horizontalBounce = a.getFloat(1, 1.0f)
            verticalBounce = a.getFloat(2, 1.0f)
            friction = a.getFloat(0, 0.5f)
            a.recycle()
        }
    }

    override fun generateDefaultLayoutParams(): FrameLayout.LayoutParams {
        // Wraps the parent's defaults in plain FrameLayout params, so children added without XML
        // attributes get the fallback bounce and friction values.
        return FrameLayout.LayoutParams(super.generateDefaultLayoutParams())
    }

    override fun generateLayoutParams(attrs: AttributeSet?): FrameLayout.LayoutParams? {
        return LayoutParams(context, attrs)
    }

    override fun generateLayoutParams(p: ViewGroup.LayoutParams?): ViewGroup.LayoutParams {
        return super.generateLayoutParams(p)
    }

    private var dragView : View? = null
    private var canceledView : View? = null

    private var mPreSortedChildren = ArrayList<View>()


    /**
     * Maps the i-th drawing position to a child index when custom drawing order is enabled, and
     * rejects an out-of-range index from getChildDrawingOrder.
     */
    private fun getAndVerifyPreorderedIndex(childrenCount: Int, i: Int, customOrder: Boolean): Int {
        var currentIndex = i
        if (customOrder) {
            val childIndex = getChildDrawingOrder(childrenCount, i)
            if (childIndex >= childrenCount) {
                throw IndexOutOfBoundsException("getChildDrawingOrder() "
                        + "returned invalid index " + childIndex
                        + " (child count is " + childrenCount + ")")
            }
            currentIndex = childIndex
        }
        return currentIndex
    }

    // Children in drawing order, stably sorted by Z so that the topmost view comes last
    private fun buildOrderedChildList() : ArrayList<View> {
        val childCount = childCount
        if (childCount < 1) {
            return mPreSortedChildren
        }

        // The same list is reused on every call, so callers must not keep it across calls.
        mPreSortedChildren.clear()
        mPreSortedChildren.ensureCapacity(childCount)

        // Below API 21 views have no Z, so plain child index order is used.
        if (Build.VERSION.SDK_INT < 21) {
            for (i in 0 until childCount) {
                mPreSortedChildren.add(getChildAt(i))
            }
            return mPreSortedChildren
        }

        val customOrder = isChildrenDrawingOrderEnabled()
        for (i in 0 until childCount) {
            val child = getChildAt(getAndVerifyPreorderedIndex(childCount, i, customOrder))
            val currentElevation = child.z

            var insertIndex = i
            // Insertion sort step: the strict comparison stops at equal Z, so children with the
            // same elevation keep their drawing order.
            while (insertIndex > 0 && mPreSortedChildren[insertIndex - 1].z > currentElevation) {
                insertIndex--
            }

            mPreSortedChildren.add(insertIndex, child)
        }
        return mPreSortedChildren
    }


    /**
     * Id of the pointer that started the current candidate drag, or INVALID_POINTER_ID when there
     * is none.
     */
    private var pointerId : Int = MotionEvent.INVALID_POINTER_ID
    private var touchPoint = PointF()
    private var isDragging = false
    /**
     * Translation the view had at ACTION_DOWN; finger movement is added to it, so the view does
     * not jump to the finger.
     */
    private var translationBias = PointF()

    /**
     * Held weakly, so the layout does not keep the listener alive.
     */
    private var weakListener : WeakReference<Listener?> = WeakReference(null)

    /**
     * During a drag, the last move's translation change in pixels; on release it is divided by
     * deltaTime to get pixels per millisecond.
     */
    private var velocity = PointF()
    private var tempRect = Rect()
    private var tempRect2 = Rect()

    /**
     * Runs before children see the event, so candidate selection and release handling happen even
     * when a child would consume the touch.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (ev == null) {
            return super.dispatchTouchEvent(ev)
        }
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Any leftover drag state is dropped. If the previous gesture was still dragging,
                // it becomes a pending release here.
                cancelDrag()
                val pId = ev.getPointerId(0)
                if (pId == MotionEvent.INVALID_POINTER_ID) {
                    return super.dispatchTouchEvent(ev)
                }

                // Probes the pointer lookup once so that a failing getX falls back to normal
                // dispatch instead of throwing.
                try {
                    ev.getX(pId)
                } catch (e: Exception) {
                    return super.dispatchTouchEvent(ev)
                }

                val x = ev.getX(pId)
                val y = ev.getY(pId)
                // Topmost child under the touch point becomes the drag candidate
                for (child in buildOrderedChildList().asReversed()) {
                    child.getHitRect(tempRect)
                    if (tempRect.contains(x.toInt(), y.toInt())) {
                        dragView = child
                        break
                    }
                }
                dragView?.let {
                    pointerId = pId
                    touchPoint.set(x, y)
                    translationBias.set(it.translationX, it.translationY)
                }
            }

            MotionEvent.ACTION_MOVE -> {
                // If the first pointer differs from the one that started the drag, or there is no
                // candidate, the gesture stops being a drag.
                if (pointerId != ev.getPointerId(0) || dragView == null) {
                    cancelDrag()
                } else {
                    val x = ev.getX(pointerId)
                    val y = ev.getY(pointerId)
                    val dx = touchPoint.x - x
                    val dy = touchPoint.y - y
                    val dist = kotlin.math.sqrt(dx*dx + dy*dy)
                    // Example: moving 6 px right and 9 px down gives about 10.8 px, which exceeds
                    // 10, so dragging starts and onInterceptTouchEvent begins returning true.
                    if (dist > DRAG_TOLERANCE.toFloat()) {
                        isDragging = true
                    }
                }
            }

            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> {
                // cancelDrag must run before super.dispatchTouchEvent so that onTouchEvent,
                // reached through the parent dispatch, already sees canceledView and can start the
                // fling.
                cancelDrag()
            }
        }
        // Reports the event as handled while a candidate or pending release exists, so the rest of
        // the gesture keeps being delivered here.
        return super.dispatchTouchEvent(ev) || dragView != null || canceledView != null
    }

    private var prevTime : Long = 0
    /**
     * Milliseconds between the last two drag moves; 0 means there was only one timed move, so no
     * velocity can be derived.
     */
    private var deltaTime : Long = 0

    private var canceledPointerId = MotionEvent.INVALID_POINTER_ID

    /**
     * A view is kept as canceledView only when a real drag was in progress. A tap or a
     * never-started drag clears it, so onTouchEvent ignores the release.
     */
    private fun cancelDrag() {
        val id = pointerId
        if (isDragging && id != MotionEvent.INVALID_POINTER_ID) {
            canceledView = dragView
            canceledPointerId = id
            // Clearing prevTime makes the next drag's first move yield deltaTime 0 instead of
            // measuring across gestures.
            prevTime = 0
        } else {
            canceledView = null
        }
        isDragging = false
        dragView = null
        pointerId = MotionEvent.INVALID_POINTER_ID
    }

    fun setListener(listener : Listener) {
        weakListener = WeakReference(listener)
    }

    /**
     * Stops any animation for the view first; otherwise dispatchDraw would reapply the animated
     * offset over the zeroed translation.
     */
    fun resetViewPosition(view: View) {
        if (view.parent != this) {
            throw IllegalStateException("View must be direct child")
        }
        removeAnimation(view)
        view.translationX = 0f
        view.translationY = 0f
    }

    /**
     * Handles two states: a pending release left by cancelDrag, which is turned into a fling once,
     * and an active drag, which moves the view.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event != null) {
            canceledView?.let {
                val dragV = it
                canceledView = null
                // Without timing data there is no velocity, so the view only gets a bounds check
                // with bounce-back allowed.
                if (deltaTime > 0) {
                    velocity.set(
                        velocity.x / deltaTime,
                        velocity.y / deltaTime
                    )

                    // The speed is converted to dp per second before it is compared with
                    // SWIPE_VELOCITY_THRESHOLD. A slow release bounces back, and a fast one may
                    // leave the area.
                    var velMod =
                        sqrt(velocity.x * velocity.x + velocity.y * velocity.y)
                    // Example: a last move of 8 px over 4 ms on a density-2 screen gives 2 px/ms,
                    // which becomes 2 * 1000 / 2 = 1000 dp/s, above the 500 threshold.
                    velMod = velMod * 1000f / context.resources.displayMetrics.density
                    Log.d("Float", "end with $velMod")

                    val layoutParams = dragV.layoutParams as? LayoutParams
                    val friction = layoutParams?.friction ?: 1f
                    // Projected landing point. With 2 px/ms, basePeriod 125 and friction 0.5, the
                    // view travels 2 * 125 * 0.5 = 125 px further.
                    var newX = dragV.translationX + velocity.x * basePeriod * friction
                    var newY = dragV.translationY + velocity.y * basePeriod * friction

                    addAnimation(
                        dragV,
                        newX,
                        newY,
                        basePeriod
                    ) { view, _ ->
                        checkBounds(
                            view,
                            velMod < SWIPE_VELOCITY_THRESHOLD
                        )
                    }
                } else {
                    // The same check also runs when velocity is unknown, so a slow release still
                    // ends inside the area or pushed out.
                    checkBounds(dragV, true)
                }
                return true
            }

            if (isDragging) {
                dragView?.let {
                    // The offset is measured from the down point, not from the previous move, so
                    // errors do not accumulate.
                    val x = event.getX(pointerId)
                    val y = event.getY(pointerId)
                    val dx = x - touchPoint.x
                    val dy = y - touchPoint.y

                    val prevX = it.translationX
                    val prevY = it.translationY
                    it.translationX = (translationBias.x + dx)
                    it.translationY = (translationBias.y + dy)
                    // Stores the per-move translation change; onTouchEvent later divides it by
                    // deltaTime on release.
                    velocity.set(it.translationX - prevX, it.translationY - prevY)

                    val time = SystemClock.elapsedRealtime()
                    deltaTime = if (prevTime != 0L) time - prevTime else 0
                    prevTime = time
                    return true
                }
            }
        }
        return false
    }

    /**
     * Compares the child's hit rect with the area inside padding. With inLayout the view is
     * snapped back at once; otherwise it animates back when the overshoot is small enough, or is
     * pushed fully out and reported.
     */
    private fun checkBounds(view: View, bounceBack: Boolean, inLayout : Boolean = false) {
        tempRect.set(
            paddingLeft,
            paddingTop,
            width - paddingRight,
            height - paddingBottom
        )

        view.getHitRect(tempRect2)

        val layoutParams = (view.layoutParams as? LayoutParams)
        // Overshoot limits in pixels; they are 0 for non-custom params, so any overshoot on an
        // axis takes the push-out path.
        val width = tempRect2.width() * (layoutParams?.horizontalBounce ?: 0f)
        val height = tempRect2.height() * (layoutParams?.verticalBounce ?: 0f)

        var dx = 0f
        var dy = 0f
        var outside = false
        if (tempRect2.left < tempRect.left) {
            dx = (tempRect.left - tempRect2.left).toFloat()
            outside = true
        }
        // When a view is wider than the area, this right-edge correction replaces the left one;
        // the same holds vertically below.
        if (tempRect2.right > tempRect.right) {
            dx = (tempRect.right - tempRect2.right).toFloat()
            outside = true
        }
        if (tempRect2.top < tempRect.top) {
            dy = (tempRect.top - tempRect2.top).toFloat()
            outside = true
        }
        if (tempRect2.bottom > tempRect.bottom) {
            dy = (tempRect.bottom - tempRect2.bottom).toFloat()
            outside = true
        }

        if (outside) {
            if (inLayout) {
                view.translationX += dx
                view.translationY += dy
            } else {
                // Example: a 100 px wide view with horizontalBounce 1 sticking 30 px past the left
                // edge has dx 30, which is at most 100, so it slides back by 30.
                if (bounceBack && abs(dx) <= width && abs(dy) <= height) {
                    addAnimation(
                        view,
                        view.translationX + dx,
                        view.translationY + dy,
                        basePeriod
                    )
                } else {
                    // Push the view fully out of the visible area before reporting it
                    var transFx = (tempRect2.width() - abs(dx)).coerceAtLeast(0f) * sign(dx)
                    var transFy = (tempRect2.height() - abs(dy)).coerceAtLeast(0f) * sign(dy)

                    if (sign(dx) > 0) {
                        transFx += paddingLeft
                    } else if (sign(dx) < 0) {
                        transFx -= paddingRight
                    }
                    if (sign(dy) > 0) {
                        transFy += paddingTop
                    } else if (sign(dy) < 0) {
                        transFy -= paddingBottom
                    }

                    // When there is nothing left to travel, the reset and listener call happen at
                    // once instead of after an animation.
                    if (abs(transFx) > 0 || abs(transFy) > 0) {
                        addAnimation(
                            view,
                            view.translationX - transFx,
                            view.translationY - transFy,
                            basePeriod
                        ) { v, success ->
                            resetViewPosition(v)
                            weakListener.get()?.onItemOutside(this, v)
                        }
                    } else {
                        resetViewPosition(view)
                        weakListener.get()?.onItemOutside(this, view)
                    }
                }
            }
        }
    }


    /**
     * Holds one view's animated translation. The animator only updates offset, and the layout's
     * dispatchDraw copies offset onto the view through updateTranslate.
     */
    private class AnimateHolder(
        val view : View,
        private val interpolator: TimeInterpolator = DecelerateInterpolator(1.0f)
    ) {
        private val animator = ValueAnimator.ofFloat(0f, 1f).apply {
            interpolator = this@AnimateHolder.interpolator
        }

        /**
         * Starts from the view's translation at construction time, so a new animation begins where
         * the view currently is.
         */
        private val offset = PointF(view.translationX, view.translationY)
        private val start = PointF()
        private val end = PointF()

        private var fraction: Float = 0f

        fun updateTranslate() {
            view.translationX = offset.x
            view.translationY = offset.y
        }

        /**
         * Linear interpolation between start and end; the fraction has already gone through the
         * interpolator.
         */
        fun updateAnimation(s: Float) {
            fraction = s
            offset.x = start.x + (end.x - start.x) * s
            offset.y = start.y + (end.y - start.y) * s
        }

        fun isAnimating() : Boolean {
            return animator.isRunning
        }

        fun removeAnimation() {
            animator.cancel()
        }

        /**
         * block receives true when the animation ends normally and false when it is canceled. The
         * listeners reach the holder only through a weak reference.
         */
        fun animateTo(x : Float, y : Float, duration : Long, block: (AnimateHolder, success : Boolean) -> Unit) {
            start.set(offset)
            end.set(x, y)

            animator.cancel()

            val weakRef = WeakReference(this)
            animator.addUpdateListener {
                weakRef.get()?.updateAnimation(it.animatedFraction)
            }

            animator.addListener(object : Animator.AnimatorListener {
                private var canceled = false

                override fun onAnimationRepeat(p0: Animator?) {

                }

                // The cancel flag stops the end callback that follows a cancel from reporting
                // success as well.
                override fun onAnimationEnd(p0: Animator?) {
                    if (canceled) {
                        return
                    }
                    weakRef.get()?.let {
                        block(it, true)
                    }
                }

                override fun onAnimationCancel(p0: Animator?) {
                    canceled = true
                    weakRef.get()?.let {
                        block(it, false)
                    }
                }

                override fun onAnimationStart(p0: Animator?) {

                }
            })
            animator.reverse()

            animator.repeatCount = 0
            animator.duration = duration
            animator.start()
        }
    }

    /**
     * Set from the XML attribute in init, with DEFAULT_BASE_PERIOD as the fallback.
     */
    private var basePeriod : Long = 0L
    private var animateItems = mutableListOf<AnimateHolder>()

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.FloatingFrameLayout)
        basePeriod = a.getInteger(1, DEFAULT_BASE_PERIOD).toLong()
        a.recycle()
    }

    /**
     * Copies and clears the list first, so cancel callbacks that remove holders do not change the
     * list being iterated.
     */
    private fun removeAnimations() {
        val items = animateItems.toList()
        animateItems.clear()
        items.forEach {
            it.removeAnimation()
        }
    }

    /**
     * Applies the holder's last offset before cancelling, so the view stays where the animation
     * left it. Cancelling fires the holder's callback with success false.
     */
    private fun removeAnimation(view: View) {
        val index = animateItems.indexOfFirst { it.view == view }
        if (index >= 0) {
            val item = animateItems.removeAt(index)
            item.updateTranslate()
            item.removeAnimation()
            invalidate()
        }
    }

    private fun removeAnimation(animateHolder: AnimateHolder) {
        val index = animateItems.indexOfFirst { it == animateHolder }
        if (index >= 0) {
            val item = animateItems.removeAt(index)
            item.updateTranslate()
            item.removeAnimation()
            invalidate()
        }
    }

    /**
     * Replaces any running animation for the view. followup runs after completion, with success
     * false if the animation is canceled.
     */
    private fun addAnimation(
        view : View,
        x : Float,
        y : Float,
        duration : Long,
        followup : (View, Boolean) -> Unit = { _, _ -> }
    ) {
        // Built before the old holder is removed, so its start offset is the translation the view
        // has right now.
        val animateHolder = AnimateHolder(view)
        removeAnimation(view)
        animateItems.add(animateHolder)
        // On success the holder is removed first, so followup can start a new animation or reset
        // the view without conflict.
        animateHolder.animateTo(x, y, duration) { holder, success ->
            if (success) {
                removeAnimation(holder.view)
            }
            followup(holder.view, success)
        }

        invalidate()
    }

    /**
     * Once a drag is under way, later events go to this layout's onTouchEvent and children stop
     * receiving them.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        if (isDragging) {
            return true
        }
        return false
    }

    /**
     * Applies every animated offset before children are drawn, and keeps requesting frames while
     * any animator is still running.
     */
    override fun dispatchDraw(canvas: Canvas?) {
        var rd = false
        animateItems.forEach {
            rd = rd || it.isAnimating()
            it.updateTranslate()
        }
        super.dispatchDraw(canvas)

        if (rd) {
            invalidate()
        }
    }

    /**
     * Layout drops all animations, then pulls each child back inside the new padded area without
     * animating.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        removeAnimations()
        super.onLayout(changed, left, top, right, bottom)
        if (right - left > 0 && bottom - top > 0) {
            // Posted so the bounds check runs after this layout pass has finished and children
            // have their final positions.
            handler.post {
                children.forEach {
                    checkBounds(it, true, true)
                }
            }
        }
    }
}
