/*
 * Touch listener that feeds events into a GestureDetector and turns its callbacks into overridable
 * hooks for taps, double taps, long presses, down events and swipes. The detector is built from
 * the touched view's context on the first event and reused after that. onFling picks the axis with
 * the larger travel. It reports a swipe only when both the distance and the velocity on that axis
 * exceed 100. onDown returns true by default, so the detector keeps receiving the rest of the
 * gesture.
 */
package com.aldenix.core.helper

import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

open class OnGestureTouchListener : View.OnTouchListener {

    companion object {
        private const val SWIPE_THRESHOLD = 100
        private const val SWIPE_VELOCITY_THRESHOLD = 100
    }

    private lateinit var gestureDetector: GestureDetector

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        if (!this::gestureDetector.isInitialized) {
            // The context comes from the first view touched; a listener shared by several views
            // keeps that first context.
            this.gestureDetector = GestureDetector(v?.context, GestureListener())
        }

        return gestureDetector.onTouchEvent(event)
    }

    open fun onSingleTap(): Boolean = false

    open fun onDoubleTap(): Boolean = false

    open fun onLongPress() { }

    open fun onDown(): Boolean = true

    open fun onSwipe(direction: Direction): Boolean = false

    private inner class GestureListener : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent?): Boolean = this@OnGestureTouchListener.onDown()

        override fun onSingleTapUp(e: MotionEvent?): Boolean = this@OnGestureTouchListener.onSingleTap()

        override fun onDoubleTap(e: MotionEvent?): Boolean = this@OnGestureTouchListener.onDoubleTap()

        override fun onLongPress(e: MotionEvent?) { this@OnGestureTouchListener.onLongPress() }

        override fun onFling(e1: MotionEvent, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            var result = false

            var direction: Direction? = null

            try {
                val diffY = e2.y - e1.y
                val diffX = e2.x - e1.x
                // For example, diffX 150, diffY -40 and velocityX 300 choose the horizontal axis.
                // Since 150 > 100 and 300 > 100, and diffX is positive, the result is RIGHT.
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                        if (diffX > 0)
                            direction = Direction.RIGHT
                        else
                            direction = Direction.LEFT
                    }
                } else {
                    if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                        if (diffY > 0)
                            direction = Direction.DOWN
                        else
                            direction = Direction.UP
                    }
                }
            } catch (exception: Exception) {
                exception.printStackTrace()
            }

            // With no qualifying direction, the fling is reported as unhandled (false).
            if (direction != null)
                result = this@OnGestureTouchListener.onSwipe(direction)

            return result
        }
    }

    enum class Direction {
        UP, DOWN, LEFT, RIGHT;

        /**
         * Gives the sign along x: LEFT is -1, RIGHT is 1, and vertical directions are 0;
         * vertical() does the same along y.
         */
        fun horizontal(): Int {
            return when (this) {
                LEFT -> -1
                RIGHT -> 1
                else -> 0
            }
        }

        fun vertical(): Int {
            return when (this) {
                UP -> -1
                DOWN -> 1
                else -> 0
            }
        }
    }


}
