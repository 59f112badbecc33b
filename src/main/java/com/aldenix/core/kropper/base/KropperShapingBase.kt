package com.aldenix.core.kropper.base

import com.aldenix.core.kropper.shapes.Shape

/**
 * Shared by the control and dimmer layers, so both take the same rect, shape and angle.
 */
interface KropperShapingBase {
    /**
     * @param left crop bounds
     * @param top crop bounds
     * @param right crop bounds
     * @param bottom crop bounds
     */
    fun setShapeRect(
        left: Float,
        top: Float,
        right: Float,
        bottom: Float,
    )

    /**
     * Shape paths are unit-sized, so setShapeRect decides their final size and placement.
     */
    fun setShape(shape: Shape)

    fun setAngle(angle: Float)
}
