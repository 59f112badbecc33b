/*
 * Passes a string only when it equals the given key by value equality.
 */
package com.aldenix.core.managers

import io.reactivex.functions.Predicate

internal class KeyMatcher(private val key: String): Predicate<String> {
    override fun test(it: String) = it == key
}
