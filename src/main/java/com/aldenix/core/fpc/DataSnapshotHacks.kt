/*
 * Adds a hash property to Firebase DataSnapshot by reading its private node field through
 * reflection.
 */
package com.aldenix.core.fpc

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.snapshot.IndexedNode

// Reflective access to DataSnapshot's private "node" field.
private val getNode = try {
    DataSnapshot::class.java.getDeclaredField("node").apply {
        if (!isAccessible)
            isAccessible = true
    }
} catch (e: Exception) {
    null
}
/**
 * Yields null if the field lookup failed or reading it throws.
 */
val DataSnapshot.hash: String?
    get() = try {
        (getNode?.get(this) as IndexedNode).node.hash
    } catch (e: Exception) {
        null
    }
