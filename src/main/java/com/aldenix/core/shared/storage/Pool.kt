/*
 * Common contract for pools whose resources can all be freed at once through release.
 */
package com.aldenix.core.shared.storage

interface Pool {
    fun release()
}
