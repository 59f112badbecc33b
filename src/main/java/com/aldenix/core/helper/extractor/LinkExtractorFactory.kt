/*
 * Picks a link extractor by trying an ordered list of regex rules against the link. It builds the
 * first extractor whose rule matches and whose creator accepts the match, and otherwise falls back
 * to DefaultLinkExtractorV2. A depth of 5 or more short-circuits to an extractor whose result is
 * always an error.
 */
package com.aldenix.core.helper.extractor

import com.aldenix.core.helper.extractor.impl.DefaultLinkExtractorV2
import com.aldenix.core.helper.extractor.impl.FacebookExtractor
import com.aldenix.core.helper.extractor.impl.InstagramExtractor
import com.aldenix.core.helper.extractor.impl.AldenixLinkExtractor
import com.aldenix.core.helper.extractor.impl.TwitterLinkExtractor
import com.aldenix.core.helper.extractor.impl.YoutubeExtractor
import io.reactivex.Single
import kotlin.text.MatchResult
import kotlin.text.Regex

object LinkExtractorFactory {

    /**
     * Order matters: regex find matches anywhere in the link, so the first rule that matches and
     * returns non-null wins. The Twitter detect rule is tried before the shortened-link rule.
     */
    private val extractors = listOf(
        // Youtube
        Extractor(YoutubeExtractor.detectRegex) { depth, _, match ->
            val videoId = match.groups[3]?.value
            // A null creator result lets the search continue with later rules.
            if (videoId != null) {
                YoutubeExtractor(videoId, depth)
            } else {
                null
            }
        },

        // Instagram
        Extractor(InstagramExtractor.detectRegex) { depth, _, match ->
            val type = match.groups[2]?.value ?: "p"
            // A missing group 2 defaults the type to p; only the short code is required.
            val shortCode = match.groups[3]?.value
            if (shortCode != null) {
                InstagramExtractor(shortCode, type, depth)
            } else {
                null
            }
        },

        // Twitter
        Extractor(TwitterLinkExtractor.detectRegex) { depth, _, match ->
            val hostname = match.groups[1]?.value
            // Only the hostname is required; the id may be null.
            val id = match.groups[3]?.value
            if (hostname != null) {
                TwitterLinkExtractor(hostname, id, depth)
            } else {
                null
            }
        },

        // Twitter Unshorten
        Extractor(TwitterLinkExtractor.shortRegex) { depth, link, _ ->
            TwitterLinkExtractor.Unshort(link, depth)
        },

        // Facebook
        Extractor(FacebookExtractor.detectRegex) { depth, link, _ ->
            FacebookExtractor(link, depth)
        },

        // Aldenix
        Extractor(AldenixLinkExtractor.detectRegex) { depth, link, _ ->
            AldenixLinkExtractor(link, depth)
        },

    )

    @JvmStatic
    @JvmOverloads
    fun getExtractorForLink(link: String, depth: Int = 1) : BaseLinkExtractor {
        return getExtractorCustomForLink(link, depth) ?: getDefaultExtractor(link, depth)
    }

    @JvmStatic
    fun getExtractorCustomForLink(link: String, depth: Int = 1) : BaseLinkExtractor? {
        // Returning the non-null FailExtractor here means getExtractorForLink does not fall back
        // to the default extractor for deep links.
        if (depth >= 5) {
            // Stop nested calls
            return FailExtractor(depth)
        }
        extractors.forEach { ex ->
            ex.regex.find(link)?.let {match ->
                val inst = ex.creator(depth, link, match)
                if (inst != null) {
                    return inst
                }
            }

        }
        return null
    }

    @JvmStatic
    @JvmOverloads
    fun getDefaultExtractor(link: String, depth: Int = 1) : BaseLinkExtractor {
        return DefaultLinkExtractorV2(link, depth)
    }

    private class Extractor(
        val regex: Regex,
        val creator: (depth: Int, link: String, match: MatchResult) -> BaseLinkExtractor?
    )

    private class FailExtractor(depth: Int) : BaseLinkExtractor(depth) {
        override fun extract(): Single<LinkInfo> {
            // Subscribers receive an Error through onError; no link info is emitted.
            return Single.error(Error("Too many redirects"))
        }
    }

}
