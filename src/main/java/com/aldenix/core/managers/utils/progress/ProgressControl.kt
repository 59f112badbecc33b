/*
 * Leaf progress source set directly by its owner. Each assignment is stored and pushed to a
 * serialized BehaviorSubject, so a new subscriber first gets the latest value, which starts at 0.
 */
package com.aldenix.core.managers.utils.progress

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.Subject

class ProgressControl(override val weight: Float = 1f) : ProgressBaseControl() {
    private val subject: Subject<Float> = BehaviorSubject.createDefault(0f).toSerialized()

    @Volatile
    override var progress: Float = 0f
        set(progress) {
            field = progress
            subject.onNext(progress)
        }

    override val progressUpdates: Observable<Float>
        get() = subject
}
