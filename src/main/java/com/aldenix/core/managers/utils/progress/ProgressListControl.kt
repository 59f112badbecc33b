/*
 * Same weighted average as the keyed composite, but over an ordered list of children addressed by
 * index.
 */
package com.aldenix.core.managers.utils.progress

import io.reactivex.Observable

class ProgressListControl(
        var subControls: List<ProgressBaseControl>,
        override val weight: Float = 1f
) : ProgressBaseControl() {

    constructor(): this(1f)

    constructor(weight: Float): this(ArrayList<ProgressBaseControl>(), weight)

    constructor(subControls: List<ProgressBaseControl>): this(subControls, 1f)

    override val progress: Float
        get() {
            val weightSum = subControls.fold(0f) { acc, c -> acc + c.weight }
            return subControls.fold(0f) { acc, c -> acc + c.progress * c.weight } / weightSum
        }

    override val progressUpdates: Observable<Float>
        get() {
            // Captured when the getter runs; combineLatest emits only after every child has
            // emitted once, then again on each child update.
            val sum = subControls.fold(0f) { acc, c -> acc + c.weight }

            return Observable.combineLatest(
                    subControls.map { child ->
                        child.progressUpdates.map { it * child.weight }
                    }) {
                        // Each element is already progress times weight: values 0.2 and 0.6 at
                        // weight 1 each give 0.8 / 2 = 0.4.
                        it.fold(0f) { sum, i -> sum + i as Float } / sum
                    }
        }

    /**
     * An out-of-range index throws from the list, unlike the keyed variant, which returns null for
     * a missing key.
     */
    operator fun get(ix: Int): ProgressBaseControl {
        return subControls[ix]
    }

    fun getControl(ix: Int): ProgressControl? {
        return subControls[ix] as? ProgressControl
    }
}
