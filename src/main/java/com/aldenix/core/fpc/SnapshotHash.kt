package com.aldenix.core.fpc

import com.google.firebase.database.DataSnapshot

// Both call forms the managers use; the JVM names keep them apart from DataSnapshot.hash.
@JvmName("hashOf")
fun getHash(snapshot: DataSnapshot): String? = snapshot.hash

/**
 * Both functions would compile to the same static getHash(DataSnapshot), so each needs its own JVM
 * name.
 */
@JvmName("hashOfReceiver")
fun DataSnapshot.getHash(): String? = hash
