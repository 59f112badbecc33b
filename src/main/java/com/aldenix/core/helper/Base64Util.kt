/*
 * Converts strings or bytes to Base64 text without line breaks (NO_WRAP) and back, treating
 * strings as UTF-8; each method returns null for null input.
 */
package com.aldenix.core.helper

import android.util.Base64
import java.nio.charset.StandardCharsets

object Base64Util {

    @JvmStatic
    fun encBase64(string: String?): String? {
        return string?.let {
            val bytes = it.toByteArray(StandardCharsets.UTF_8)
            Base64.encodeToString(bytes, Base64.NO_WRAP)
        }
    }

    @JvmStatic
    fun encBase64(bytes: ByteArray?) : String? =
        bytes?.let { Base64.encodeToString(it, Base64.NO_WRAP) }

    @JvmStatic
    fun decBase64(string: String?): String? {
        return try {
            string?.let { String(Base64.decode(it, Base64.NO_WRAP), StandardCharsets.UTF_8) }
        } catch (ex: Exception) {
            null
        }
    }
}
