/*
 * Bounded pool that reuses elements through a free queue and tracks handed-out ones in a set, with
 * subclasses supplying creation, setup and teardown. get takes a free element or creates one while
 * the total stays under size, then runs initElement. offer tears a used element down and queues it
 * for reuse.
 */
package com.aldenix.core.shared.storage

import android.util.Log

import java.util.ArrayDeque
import java.util.Queue

abstract class QueuePool<T>(val size:Int) : Pool {
    protected val freeElements: Queue<T> = ArrayDeque<T>()
    protected val usedElements: MutableSet<T> = HashSet<T>()

    fun canGet() : Boolean {
        return freeElements.size > 0 || freeElements.size + usedElements.size < size
    }

    fun get():T? {
        var element = freeElements.poll()

        // Example: with size 2, one used and none free, a second element is created; with two
        // used, get returns null.
        if (element == null && freeElements.size + usedElements.size < size) {
            element = createElement()
        }
        Log.d(this.javaClass.simpleName, "get: $element")
        if (element != null) {
            usedElements.add(element)
            initElement(element)
        }
        return element
    }

    fun offer(element: T) {
        Log.d(this.javaClass.simpleName, "offer: $element")
        // Elements this pool didn't hand out, or ones offered twice, are ignored.
        if (usedElements.contains(element)) {
            usedElements.remove(element)
            releaseElement(element, false)?.let {
                freeElements.offer(it)
            }
        }
    }

    /**
     * Teardown here passes force as true, and its results are discarded because both collections
     * are cleared.
     */
    override fun release() {
        for (element in freeElements) {
            releaseElement(element, true)
        }
        freeElements.clear()
        for (element in usedElements) {
            releaseElement(element, true)
        }
        usedElements.clear()
    }

    protected abstract fun initElement(element:T)
    protected abstract fun createElement():T?
    protected abstract fun releaseElement(element: T, force:Boolean):T?
}
