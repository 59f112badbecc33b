/*
 * Declares the crop-control contract on top of shaping. It covers toggles for controls and grid,
 * and start, reset and stop of control mode. A Listener receives start, stop and move events, with
 * a corner and dx, dy offsets on each move.
 */
package com.aldenix.core.kropper.base

interface KropperControlBase : KropperShapingBase {
    fun setShowControls(show: Boolean)

    fun setShowGrid(show: Boolean)

    fun setListener(listener: Listener)

    fun startControlMode()

    fun resetControlMode()

    fun stopControlMode()

    /**
     * The four corners a move event can name.
     */
    enum class AnchorPoint {
        TOP_LEFT,
        TOP_RIGHT,
        BOTTOM_LEFT,
        BOTTOM_RIGHT,
    }

    interface Listener {
        fun onStartControl(control: KropperControlBase)

        fun onStopControl(control: KropperControlBase)

        fun onMoveControl(control: KropperControlBase, point: AnchorPoint, dx: Float, dy: Float)
    }
}
