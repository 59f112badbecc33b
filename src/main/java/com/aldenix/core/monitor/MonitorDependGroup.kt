/*
 * Chains several managers so they act as one: process feeds each manager the latest non-null
 * result, remove reaches every member, and updateEvent merges all member streams.
 */
package com.aldenix.core.monitor

import io.reactivex.Observable
import kotlin.Pair

class MonitorDependGroup<U, T>(private val group: List<Monitor.DependManager<U, T>>): Monitor.DependManager<U, T> {

    override fun process(record: T, mutate: Boolean): T? {
        var child: T? = null
        var mutated = mutate
        group.forEach {
            val mut = it.process(child ?: record, mutated)
            if (mut != null)
                child = mut
            // Once any result differs from the input, later managers get mutate = true; for
            // example, if the first returns null and the second returns a new record, the third
            // receives that record marked mutated.
            if (child != null && child !== record)
                mutated = true
        }
        return child
    }

    override fun remove(record: T?) {
        group.forEach {
            it.remove(record)
        }
    }

    override val updateEvent: Observable<Pair<U, Monitor.Trace?>>
        get() {
            val sources = ArrayList<Observable<Pair<U, Monitor.Trace?>>>(group.size)
            group.forEach {
                sources.add(it.updateEvent)
            }
            return Observable.merge(sources)
        }

    constructor(vararg group: Monitor.DependManager<U, T>): this(group.toList())
}
