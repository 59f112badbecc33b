/*
 * Common shape for progress sources: a current value, an update stream, and a weight that defaults
 * to 1.
 */
package com.aldenix.core.managers.utils.progress

import io.reactivex.Observable

abstract class ProgressBaseControl {
    open val weight: Float
        get() = 1f

    abstract val progress: Float

    abstract val progressUpdates: Observable<Float>
}
