/*
 * Limits when the list takes a touch gesture from its children. With a LinearLayoutManager, a move
 * event is only intercepted once it passes the touch slop along an axis the layout can scroll.
 * Down events store the start point that later moves are measured against, and the slop follows
 * the value set through setScrollingTouchSlop.
 */
package com.aldenix.core.views

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import androidx.recyclerview.widget.LinearLayoutManager
import kotlin.math.abs

open class BetterRecyclerView : StatefulRecyclerView {
    /**
     * When this is false, or when the layout manager is not a LinearLayoutManager, interception is
     * left entirely to RecyclerView.
     */
    var enableIntercept = true
    private var touchSlop = 0
    private var lastX = 0f
    private var lastY = 0f

    constructor(context: Context): this(context, null)
    constructor(context: Context, attrs: AttributeSet?): this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr) {
        val configuration = ViewConfiguration.get(context)
        this.touchSlop = configuration.scaledTouchSlop
        setRestoreOnAdapter(false)
    }

    override fun setScrollingTouchSlop(slopConstant: Int) {
        super.setScrollingTouchSlop(slopConstant)
        val configuration = ViewConfiguration.get(context)
        // Any other constant leaves the stored slop unchanged.
        when (slopConstant) {
            TOUCH_SLOP_DEFAULT -> this.touchSlop = configuration.scaledTouchSlop
            TOUCH_SLOP_PAGING -> this.touchSlop = configuration.scaledPagingTouchSlop
        }
    }

    override fun onInterceptTouchEvent(e: MotionEvent?): Boolean {
        if (e == null || !enableIntercept) {
            return super.onInterceptTouchEvent(e)
        }
        val lm = layoutManager as? LinearLayoutManager
        if (lm != null) {
            if (e.action == MotionEvent.ACTION_DOWN) {
                lastX = e.x
                lastY = e.y
            } else if (e.action == MotionEvent.ACTION_MOVE) {
                // Once dragging has begun the check is skipped and RecyclerView decides.
                if (scrollState != SCROLL_STATE_DRAGGING) {
                    val deltaX = abs(e.x - lastX)
                    val deltaY = abs(e.y - lastY)
                    val canScrollHorizontally = lm.canScrollHorizontally()
                    val canScrollVertically = lm.canScrollVertically()
                    // Only intercept once the drag passes the slop along an axis the layout can scroll
                    val intercept = (canScrollHorizontally && deltaX > touchSlop && (deltaX >= deltaY || canScrollVertically)
                            || canScrollVertically && deltaY > touchSlop && (deltaY >= deltaX || canScrollHorizontally))
                    // Both the axis test and RecyclerView's own decision must agree. Example: for
                    // a horizontal-only layout with slop 8, deltaX 5 and deltaY 30 give false, so
                    // the vertical gesture stays with the child.
                    if (!intercept || !super.onInterceptTouchEvent(e)) {
                        return false
                    }
                    return true
                }
            }
        }
        return super.onInterceptTouchEvent(e)
    }
}
