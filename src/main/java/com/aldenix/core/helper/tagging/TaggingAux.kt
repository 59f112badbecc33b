package com.aldenix.core.helper.tagging

import android.util.Patterns
import java.util.Locale
import kotlin.text.Regex

object TaggingAux {
    /**
     * A match needs a start or non-word character before "#", and a tag directly followed by ";"
     * is rejected so entity-like text such as "&#123;" is not taken as a tag.
     */
    val hashTag = Regex("(^|\\W)(#[a-zA-Z0-9_\\-]+\\b)(?!;)" )
    val userTag = Regex("(@\\u2060(.*?)\\u2060+)" )

    fun getHashTags(string: String?): Set<String> {
        if (string == null) return emptySet()

        val urlPattern = Patterns.WEB_URL
        // Each character is lower-cased on its own, so string length and indices stay equal to the
        // original and the ranges apply to the unmodified text.
        val matcher = urlPattern.matcher(string.map { it.lowercaseChar() }.joinToString(""))
        val urlRanges = arrayListOf<Pair<Int, Int>>()

        // Collect URL ranges so hashtags inside them are ignored; URLs preceded by "@" are not protected
        while (matcher.find()) {
            if (matcher.start() > 0) {
                val url = string.substring(matcher.start() - 1, matcher.start())
                if (url == "@") continue
            }

            urlRanges.add(Pair(matcher.start(), matcher.end()))
        }


        return hashTag.findAll(string).mapNotNull {
            val g = it.groups[2] ?: return@mapNotNull null

            // The URL end is exclusive, so a "#" right after a URL also counts as inside it; this
            // keeps fragments like "site.com/#x" out.
            if (urlRanges.any {
                    it.first <= g.range.first &&
                            g.range.first <= it.second
                }) {
                return@mapNotNull null
            }

            // The "#" is dropped and the tag lowercased, so "#Foo" and "#foo" collapse to one set
            // entry.
            return@mapNotNull string
                .substring(g.range.first + 1, g.range.last + 1)
                .lowercase(Locale.getDefault())
        }.toSet()
    }
}
