/*
 * String helpers for truncation, URL checks, Firebase Storage link rewriting, K/M/B number labels,
 * URI parsing, form URL coding and setting URL parameters. Internal calls: canOptimizeUrl runs
 * optimizeUrl, the public ellipsizeSplit runs its recursive private form, and the Int formatter
 * runs the Long one.
 */
package com.aldenix.core.helper

import android.net.Uri
import android.util.Patterns
import com.google.firebase.FirebaseApp
import java.net.URLDecoder
import java.net.URLEncoder
import java.util.Locale

object StringUtils {

    /**
     * Ellipsized string to max length
     */
    @JvmStatic
    @JvmOverloads
    fun ellipsize(input: String?, maxLength: Int, trailing: String = "…") : String? {
        input ?: return input

        // The cut leaves room for the trailing text: "abcdefghij" with maxLength 5 gives "abcd…".
        return if (input.length > maxLength && input.length >= trailing.length) {
            input.substring(0, maxLength - trailing.length) + trailing
        } else {
            input
        }
    }

    /**
     * Ellipsize string by words up to max length
     */
    @JvmStatic
    @JvmOverloads
    fun ellipsizeSplit(input: String?, maxLength: Int, trailing: String = "…", trailingOne: String = "…", split: String = " ") : String? {
        return ellipsizeSplit(input, maxLength, trailing, trailingOne, split, false)
    }

    /**
     * Each pass shortens the last word to one letter, or drops it if it is already one letter,
     * until the text fits; req then appends trailing. For "hello big world" and maxLength 10 the
     * passes give "hello big w" (11 characters), then "hello big", then "hello big…".
     */
    @JvmStatic
    private fun ellipsizeSplit(input: String?, maxLength: Int, trailing: String, trailingOne: String, split: String, req: Boolean) : String? {
        input ?: return input
        if (input.length > maxLength && input.length >= trailing.length) {
            val words = input.split(split).filter { it.isNotEmpty() }.toMutableList()
            if (words.size > 1) {
                // Shorten the last word to its first character, or drop it if it is already that short
                val lastWord = words.removeAt(words.size - 1)
                if (lastWord.length > 1) {
                    words.add(lastWord.substring(0, 1))
                }
                return ellipsizeSplit(words.joinToString(split), maxLength, trailing, trailingOne, split, true)
            } else {
                // A lone word is cut by characters; input made only of separators leaves no word
                // and returns null.
                return words.firstOrNull()?.let { it.substring(0, minOf(it.length, maxLength - trailing.length)) }?.plus(if (req) trailing else trailingOne)
            }
        } else {
            return if (req) {
                input + trailing
            } else {
                input
            }
        }
    }


    /**
     * Check if string is valid URL
     */
    @JvmStatic
    fun isValidUrl(url: String?): Boolean {
        url ?: return false

        // The whole lowercased string must match, so a URL inside other text fails.
        val p = Patterns.WEB_URL
        val m = p.matcher(url.lowercase(Locale.getDefault()))
        return m.matches()
    }

    /**
     * Detect Firebase storage file URL and convert it to the storage.googleapis.com format
     */
    @JvmStatic
    fun optimizeUrl(original: String?): String? {
        // Firebase must be initialized even for null input. With project id demo, the
        // firebasestorage v0/b/demo.appspot.com/o/ prefix becomes
        // storage.googleapis.com/demo.appspot.com/, and other links return unchanged.
        val options = FirebaseApp.getInstance().options
        val projectId = options.projectId
        val fileUrl = "https://firebasestorage.googleapis.com/v0/b/${projectId}.appspot.com/o/"
        val newFileUrl = "https://storage.googleapis.com/${projectId}.appspot.com/"
        if (original == null) return null
        return if (original.startsWith(fileUrl)) {
            original.replace(fileUrl, newFileUrl)
        } else {
            original
        }
    }

    /**
     * Determine if the URL can be optimized
     */
    @JvmStatic
    fun canOptimizeUrl(original: String?) : Boolean {
        // True only when the prefix was rewritten; null gives false.
        val optimized = optimizeUrl(original)
        return optimized != original
    }

    private val suffixNumber = arrayOf("K", "M", "B")

    @JvmStatic
    fun suffixedNumber(number: Int): String {
        return suffixedNumber(number.toLong())
    }

    @JvmStatic
    fun suffixedNumber(number: Long): String {
        if (number < 1000) return number.toString()
        var value = number.toDouble()
        value *= .001
        // Each pass scales by 1000 to the next suffix: 1500 gives 1.5K, 2000 gives 2K, 250000
        // gives 250K and 1500000 gives 1.5M; values past B end with Z.
        suffixNumber.forEach {
            if (value < 10) {
                // One decimal place unless it is zero
                return (if(((value *10).toInt() %10) == 0) {
                    String.format(Locale.ENGLISH, "%.0f", value)
                } else {
                    String.format(Locale.ENGLISH, "%.1f", value)
                })+it
            }
            if (value < 1000) {
                // Value can be no decimal place
                return String.format(Locale.ENGLISH, "%.0f", value)+it
            }
            value *= .001
        }
        // Must be trillions
        return String.format(Locale.ENGLISH, "%.0f", value)+"Z"
    }

    fun toUri(string: String?): Uri {
        return try {
            Uri.parse(string)
        } catch (e: Exception) {
            Uri.EMPTY
        }
    }

    fun decodeUrl(string: String?): String? {
        if (string == null) return null
        return try {
            // Plus signs become spaces; a malformed escape such as %zz throws, which gives null.
            URLDecoder.decode(string, "UTF-8")
        } catch (e: Exception) {
            return null
        }
    }

    fun encodeUrl(string: String?): String? {
        if (string == null) return null
        return try {
            URLEncoder.encode(string, "UTF-8")
        } catch (e: Exception) {
            return null
        }
    }


    fun setQueryParam(string: String, key: String, value: String) : String {
        if (string.isBlank()) return string
        // Check exists
        val regex = Regex("[\\?&](${Regex.escape(key)}(?:=.*?)?)(?:&|\\/|\$)")
        regex.find(string)?.groups?.get(1)?.let { match ->
            return string.replaceRange(match.range, "$key=${value}")
        }
        return if (string.indexOf('?') >= 0) {
            "$string&$key=${value}"
        } else {
            "$string?$key=${value}"
        }
    }

    fun setRouteParam(string: String, key: String, value: String) : String {
        if (string.isBlank()) return string
        // Check exists
        val regex = Regex("/(${Regex.escape(key)}(?:/.*?)?)(?:/|\$)")
        regex.find(string)?.groups?.get(1)?.let { match ->
            return string.replaceRange(match.range, "$key/${value}")
        }
        return "$string/$key/${value}"
    }
}
