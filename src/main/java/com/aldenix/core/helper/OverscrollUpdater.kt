/*
 * Turns vertical drags at the edge of a RecyclerView into a damped pull offset without consuming
 * any touch. Each move adds the scaled finger delta while the list cannot scroll further in the
 * mode's direction, keeping the offset within 0 and maxOffset. Reaching maxOffset latches
 * activated, which freezes updates until deactivate is called. Every change reports offset,
 * fraction and activated to OnChangeListener. bind sets maxOffset, so a setMaxOffset call made
 * before bind is overwritten.
 */
package com.aldenix.core.helper

import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import java.lang.ref.WeakReference
import kotlin.math.abs

class OverscrollUpdater {

    // z is the scroll direction checked with canScrollVertically
    enum class Mode(val z: Int) {
        PULL_DOWN(-1),
        PULL_UP(1)
    }

    interface OnChangeListener {
        fun stateChanged(offset: Float, percent: Float, activated: Boolean)
    }

    /**
     * Multiplied by display density in bind.
     */
    val DEFAULT_MAX_OFFSET: Int = 100
    var mode = Mode.PULL_DOWN
    private var maxOffset = 0f
    private var listener: RecyclerView.OnItemTouchListener? = null
    private var recyclerView = WeakReference<RecyclerView?>(null)
    private var onChangeListener: OnChangeListener? = null
    private var currentOffset: Float = 0f
    private var activated: Boolean = false

    /**
     * Fraction of finger travel added to the offset.
     */
    var coefficient = 0.5f
    var enabled = true
        set(value) {
            // Disabling in the middle of an unfinished pull resets it to 0 and reports that. An
            // activated pull is kept.
            if (currentOffset > 0 && !activated) {
                if(!value) {
                    currentOffset = 0f
                    onChangeListener?.stateChanged( currentOffset, 0f, activated)
                }
            }
            field = value
        }

    fun bind(rv: RecyclerView) {
        listener = object : RecyclerView.OnItemTouchListener {
            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
            }
            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
            }
            // Always returns false, so the list keeps receiving and scrolling on every event.
            override fun onInterceptTouchEvent(rv: RecyclerView, event: MotionEvent): Boolean {
                if(event.action == MotionEvent.ACTION_UP) {
                    processUp()
                } else {
                    // Without historical samples there is no earlier position in this event to
                    // measure against.
                    if(event.historySize == 0) return false
                    // Movement of the first pointer since the oldest sample batched in this event.
                    val deltaY = event.getY(0) - event.getHistoricalY(0, 0)
                    val deltaX = event.getX(0) - event.getHistoricalX(0, 0)
                    // Horizontal movement is ignored
                    if(abs(deltaX) > abs(deltaY)) return false
                    processDelta(rv, deltaY)
                }
                return false
            }
        }.also { rv.addOnItemTouchListener(it) }

        val metrix = rv.context.resources.displayMetrics
        // With density 3 this gives 300 pixels.
        maxOffset = DEFAULT_MAX_OFFSET * metrix.density
        recyclerView = WeakReference(rv)

    }

    fun unbind() {
        recyclerView.get()?.also { listener?.apply(it::removeOnItemTouchListener) }
        listener = null
    }

    fun setMaxOffset(offset: Float){
        maxOffset = offset
    }

    fun setOnChangeListener(onChangeListener: OnChangeListener?) {
        this.onChangeListener = onChangeListener
    }

    fun deactivate() {
        currentOffset = 0f
        activated = false
        onChangeListener?.stateChanged( 0f, 0f / maxOffset, activated)
    }

    private fun processDelta(rv: RecyclerView, delta: Float) {
        if(!activated && enabled) {
            if(!rv.canScrollVertically(mode.z)) {
                // PULL_DOWN (z = -1) with the finger moving down 20 px gives 20 × 1 × 0.5 = +10.
                // Moving up gives -10.
                currentOffset -= delta * mode.z * coefficient
            } else if(currentOffset > 0) {
                // Once the list can scroll again, a partial pull is dropped at once.
                currentOffset = 0f
            } else return
            if (currentOffset < 0) {
                currentOffset = 0f
            } else if (currentOffset > maxOffset) {
                currentOffset = maxOffset
                // From here on, processDelta and processUp do nothing until deactivate.
                activated = true
            }
            onChangeListener?.stateChanged( currentOffset, currentOffset / maxOffset, activated)
        }
    }

    private fun processUp() {
        if(!activated && enabled) {
            // Releasing before the threshold snaps the offset back to 0.
            currentOffset = 0f
            onChangeListener?.stateChanged( 0f, 0f / maxOffset, activated)
        }
    }

}
