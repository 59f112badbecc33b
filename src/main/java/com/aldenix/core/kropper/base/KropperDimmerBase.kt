/*
 * Extends the shaping contract with start, stop and reset dimming calls.
 */
package com.aldenix.core.kropper.base

interface KropperDimmerBase : KropperShapingBase {
    fun startDimming()

    fun stopDimming()

    fun resetDimming()
}
