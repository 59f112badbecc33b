/*
 * Length-limiting input filter that also tells a weakly held listener whenever the limit cuts off
 * or rejects typed text.
 */
package com.aldenix.core.ui.utils

import android.text.InputFilter
import android.text.Spanned

import java.lang.ref.WeakReference

class LengthFilterDetect(listener: OnLimitReachedListener, private val limit: Int) : InputFilter.LengthFilter(limit){

    /**
     * Held weakly so the filter does not keep the listener alive.
     */
    private val wRef: WeakReference<OnLimitReachedListener> = WeakReference(listener)

    interface OnLimitReachedListener {
        fun onLimitReached(limit: Int)
    }

    override fun filter(source: CharSequence?, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int): CharSequence? {
        val result = super.filter(source, start, end, dest, dstart, dend)
        // LengthFilter returns null when the input fits unchanged, so any non-null result means
        // the limit was hit.
        if(null != result){
            wRef.get()?.onLimitReached(limit)
        }
        return result
    }
}
