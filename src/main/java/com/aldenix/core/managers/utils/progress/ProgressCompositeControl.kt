/*
 * Combines named child controls into one weighted average of their progress. progress reads the
 * children on demand. progressUpdates builds a combineLatest stream over the children's weighted
 * streams. For example, 0.5 at weight 1 and 1.0 at weight 3 give (0.5 + 3) / 4 = 0.875.
 */
package com.aldenix.core.managers.utils.progress

import io.reactivex.Observable

class ProgressCompositeControl(
        var subControls: Map<String, ProgressBaseControl>,
        override val weight: Float = 1f
) : ProgressBaseControl() {

    constructor(): this(1f)

    constructor(weight: Float): this(LinkedHashMap(), weight)

    constructor(subControls: Map<String, ProgressBaseControl>): this(subControls, 1f)

    override val progress: Float
        get() {
            // With an empty map both folds give 0, so the result is 0f/0f, which is NaN.
            val weightSum = subControls.values.fold(0f) { acc, c -> acc + c.weight }
            return subControls.values.fold(0f) { acc, c -> acc + c.progress * c.weight } / weightSum
        }

    override val progressUpdates: Observable<Float>
        get() {
            // The weight sum is fixed when the stream is built, so swapping subControls later
            // doesn't change an existing stream.
            val sum = subControls.values.fold(0f) { acc, c -> acc + c.weight }

            return Observable.combineLatest(
                    subControls.values.map { child ->
                        child.progressUpdates.map { it -> it * child.weight }
                    }) {
                        it.fold(0f) { sum, i -> sum + i as Float } / sum
                    }
        }

    operator fun get(ix: String): ProgressBaseControl? {
        return subControls[ix]
    }

    /**
     * Returns null when the key is missing or the child is another kind of control, such as a
     * nested composite.
     */
    fun getControl(ix: String): ProgressControl? {
        return subControls[ix] as? ProgressControl
    }
}
