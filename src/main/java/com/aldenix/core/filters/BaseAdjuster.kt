package com.aldenix.core.filters

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle

import com.aldenix.gpuimage.filter.GPUImageFilter

/**
 * Each adjuster drives one filter instance and stores its state as a value plus a dirty flag.
 */
abstract class BaseAdjuster<T : GPUImageFilter>(val filter: T, default: Float) {

    companion object {
        const val KEY_VALUE = "value"
        const val KEY_DIRTY = "dirty"
    }

    /** Current value of this adjuster. **/
    var value = default
        protected set

    /** Whether the value was changed, meaning it needs to be applied. **/
    var dirty = false
        protected set

    /** Default to use when resetting the effect. **/
    protected var default = default

    /** Sets value and adds dirty to the current flag. **/
    open fun adjust(percentage: Float, dirty: Boolean = false) {
        this.value = percentage
        // The flag is sticky: passing false never clears it, so only setDefault resets it.
        this.dirty = (this.dirty or dirty)
    }

    /** Updates this adjuster based on the current values. **/
    open fun update() = adjust(value, false)

    /** Sets this adjuster to the default value. **/
    open fun setDefault() {
        adjust(default, false)
        // Needed because adjust with false keeps an earlier true flag.
        dirty = false
    }

    /**
     * Inserts values of this adjuster in the specified bundle.
     */
    open fun saveState(bundle: Bundle) {
        bundle.putFloat(KEY_VALUE, value)
        bundle.putBoolean(KEY_DIRTY, dirty)
    }

    /**
     * Extracts values of this adjuster from the specified bundle.
     */
    open fun restoreState(bundle: Bundle) {
        value = bundle.getFloat(KEY_VALUE)
        dirty = bundle.getBoolean(KEY_DIRTY, false)
        // Clean states fall back to the default, so a stored value is kept only when it was marked
        // dirty.
        if (!dirty) value = default
    }

    /**
     * Gets the icon of this adjuster.
     */
    abstract fun getIcon(context: Context): Drawable?

    /**
     * Gets the display name of this adjuster.
     */
    abstract fun getName(context: Context): String


    /** Converts the specified percentage into a value bounded by [start, end]. **/
    protected fun range(percentage: Float, start: Float, end: Float): Float {
        // This is a linear map where 0 gives start and 1 gives end; with start -1 and end 1, 0.25
        // gives -0.5. Inputs outside 0..1 land outside the range.
        return start + (end - start) * percentage
    }
}
