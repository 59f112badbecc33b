/*
 * Lets callers pass an untyped bound to Query range methods by dispatching on its runtime type;
 * numbers become Double, and unsupported types throw IllegalArgumentException.
 */
package com.aldenix.core.fpc

import com.google.firebase.database.Query

fun Query.startAt(start: Any?): Query {
    return when (start) {
        null -> startAt(null)
        is String -> startAt(start)
        is Boolean -> startAt(start)
        is Number -> startAt(start.toDouble())
        else -> throw IllegalArgumentException()
    }
}

fun Query.endAt(end: Any?): Query {
    return when (end) {
        null -> endAt(null)
        is String -> endAt(end)
        is Boolean -> endAt(end)
        is Number -> endAt(end.toDouble())
        else -> throw IllegalArgumentException()
    }
}

fun Query.equalTo(value: Any?): Query {
    // Using the same value as both bounds limits results to that value.
    return this.startAt(value).endAt(value)
}
