package com.aldenix.core.helper

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StringUtilsTest {

    @Test
    fun ellipsizeKeepsMaxLengthWithTrailing() {
        // The ellipsis counts toward the limit: 4 letters plus "…" make 5 characters.
        assertEquals("abcd…", StringUtils.ellipsize("abcdefgh", 5))
        // A string within the limit comes back unchanged.
        assertEquals("abc", StringUtils.ellipsize("abc", 5))
    }

    /** A one-word name padded with spaces past the limit is cut to the word, not past its end. */
    @Test
    fun ellipsizeSplitKeepsAPaddedSingleWord() {
        // 3 letters plus 13 spaces is 16 characters, one over the limit of 15.
        assertEquals("Ann…", StringUtils.ellipsizeSplit("Ann" + " ".repeat(13), 15))
    }

    @Test
    fun validUrlUsesThePlatformPattern() {
        assertTrue(StringUtils.isValidUrl("https://example.com/a?b=c"))
        assertFalse(StringUtils.isValidUrl("not a url"))
        // Null is reported as not a URL rather than throwing.
        assertFalse(StringUtils.isValidUrl(null))
    }
}
