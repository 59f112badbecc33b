/*
 * Builds a LinkInfo preview for a link by resolving its redirects with HEAD requests and then
 * either handing the resolved URL to a custom extractor or scraping the page itself. extract calls
 * unshort first; for URLs left to this class it returns an image-only result when the URL ends in
 * an image extension, or else fetches the page with makeRequest, strips it with cleanUp, and
 * passes the page and getMetas' name/content pairs to getTitle, getDescription and getImage. The
 * companion's regexes and helpers keep no state between calls, and headClient is one OkHttpClient
 * shared by every unshort call.
 */
package com.aldenix.core.helper.extractor.impl

import android.net.Uri
import com.aldenix.core.helper.extractor.BaseLinkExtractor
import com.aldenix.core.helper.extractor.LinkExtractorFactory
import com.aldenix.core.managers.executor.BackgroundExecutor
import io.reactivex.Single
import okhttp3.OkHttpClient
import okhttp3.Request
import util.HtmlDecoder
import java.util.concurrent.TimeUnit

class DefaultLinkExtractorV2(
    private val link: String,
    depth: Int
) : BaseLinkExtractor(depth) {

    override fun extract(): Single<LinkInfo> {
        val urlString = if (link.startsWith("http://") || link.startsWith("https://")) link else "http://$link"
        return unshort(urlString).flatMap { outLink ->
            val extractor = LinkExtractorFactory.getExtractorCustomForLink(outLink, depth + 1)
            if (extractor == null || extractor.isDefault()) {
                // imagePattern must match the entire URL, so "a.png" matches but "a.png?x=1" does
                // not and is fetched as a page.
                if (imagePattern.matches(outLink)) {
                    val linkInfo = LinkInfo()
                    linkInfo.title = "Image"
                    linkInfo.url = outLink
                    Single.just(linkInfo)
                } else {
                    val request = Request.Builder().get().url(outLink).build()
                    makeRequest(request).map { response ->
                        val page = response.body?.string()
                        // With no body the map lambda throws, so the returned Single fails instead
                        // of emitting.
                        if (page != null) {
                            val finalPage = cleanUp(page)
                            val metas = getMetas(finalPage)
                            val linkInfo = LinkInfo()
                            // The stored url is the normalized input string, while the image
                            // branch above stores the URL reached after redirects.
                            linkInfo.url = urlString
                            linkInfo.title = getTitle(finalPage, metas)?.let { HtmlDecoder.decodeHtml(it) }
                            linkInfo.description = getDescription(metas)?.let { HtmlDecoder.decodeHtml(it) }
                            linkInfo.imageUrl = getImage(finalPage, metas)?.let {
                                var finalUrl = it
                                // If parsing throws, outLinkUri is null and the image value is
                                // returned as found.
                                val outLinkUri = try {
                                    Uri.parse(outLink)
                                } catch (ignored: Exception) {
                                    null
                                }
                                if (outLinkUri != null) {
                                    val scheme = outLinkUri.scheme
                                    val host = outLinkUri.host
                                    if (!finalUrl.startsWith("http") && scheme != null && host != null) {
                                        if (finalUrl.startsWith("/"))
                                            finalUrl = scheme + "://" + host + finalUrl
                                        else
                                            finalUrl = scheme + "://" + host + "/" + finalUrl
                                    }
                                }

                                finalUrl
                            }
                            linkInfo
                        } else throw Error()
                    }
                }
            } else {
                extractor.extract()
            }
        }
    }

    /**
     * Returning true marks this as the fallback extractor, which lets extract skip delegating to
     * another default one.
     */
    override fun isDefault(): Boolean {
        return true
    }

    companion object {
        /**
         * Matches the whole string, extension case-insensitive, e.g. "photo.JPG".
         */
        @JvmField val imagePattern = "(.+?)\\.(gif|jpg|jpeg|png|bmp)$".toRegex(RegexOption.IGNORE_CASE)
        /**
         * Each pattern captures width in group 1 and height in group 2 from URL forms such as
         * "photo_640x480.jpg" (640 and 480) or "fit=800,600".
         */
        @JvmField val imageWhPattern = listOf(
            "([0-9]+)x([0-9]+)\\.\\w+$".toRegex(),
            "/([0-9]+)x([0-9]+)/".toRegex(),
            "fit=([0-9]+),([0-9]+)".toRegex(),
            "&w=([0-9]+)&h=([0-9]+)".toRegex(),
            "/w_([0-9]+),h_([0-9]+)".toRegex()
        )
        private val titleRegex = "<title\\b[^>]*>([\\s\\S]*?)</title>".toRegex(RegexOption.IGNORE_CASE)
        private val imgtagsRegex = "<img\\b([^>]*)>".toRegex(RegexOption.IGNORE_CASE)
        /**
         * Each attribute list tries the double-quoted form first, then the single-quoted form;
         * group 2 holds the value without quotes.
         */
        @JvmField val imgtagSrcRegex = listOf(propertyRegex("src"), propertyRegex("src", "'"))
        @JvmField val imgtagWidthRegex = listOf(propertyRegex("width"), propertyRegex("width", "'"))
        @JvmField val imgtagHeightRegex =listOf(propertyRegex("height"), propertyRegex("height", "'"))
        private val metatagsRegex = "<meta\\b([^>]*)>".toRegex(RegexOption.IGNORE_CASE)
        @JvmField val metatagNameRegex = listOf(propertyRegex("name"), propertyRegex("name", "'"))
        @JvmField val metatagPropertyRegex = listOf(propertyRegex("property"), propertyRegex("property", "'"))
        @JvmField val metatagContentRegex = listOf(propertyRegex("content"), propertyRegex("content", "'"))
        private val linkPattern = "<link\\b[^>]*>".toRegex()
        private val inlineStylePattern = "<style\\b[^>]*>([\\s\\S]*?)</style>".toRegex()
        private val inlineScriptPattern = "<script\\b[^>]*>([\\s\\S]*?)</script>".toRegex()
        private val scriptPattern = "<script\\b[^>]*>".toRegex()
        private val commentPattern = "(?=<!--)([\\s\\S]*?)-->".toRegex()
        private val extraSpacePattern = "\\s{2,}".toRegex()

        /**
         * propertyRegex("src") yields src\s?=\s?("([^"]*)"), allowing at most one whitespace
         * character on each side of the equals sign.
         */
        private fun propertyRegex(string: String, q: String = "\""): Regex {
            return "$string\\s?=\\s?($q([^$q]*)$q)".toRegex(option = RegexOption.IGNORE_CASE)
        }

        /**
         * Comments go first so commented-out markup cannot pair with later tags, and script blocks
         * with bodies go before bare script tags. Runs of two or more whitespace characters are
         * deleted outright, so "a  b" becomes "ab".
         */
        fun cleanUp(string: String): String {
            return string
                .replace(commentPattern, "")
                .replace(inlineScriptPattern, "")
                .replace(inlineStylePattern, "")
                .replace(scriptPattern, "")
                .replace(linkPattern, "")
                .replace(extraSpacePattern, "")
        }

        /**
         * Returns the first match of the first regex in list order that finds one anywhere in
         * input, or null.
         */
        fun firstMatch(list: List<Regex>, input: String): MatchResult? {
            for (regex in list) {
                val match = regex.find(input)
                if (match != null) {
                    return match
                }
            }

            return null
        }

        /**
         * Each meta tag with a content attribute yields up to two pairs, keyed by trimmed name and
         * by trimmed property; content is not trimmed, and tags with no content or with neither
         * key are dropped.
         */
        fun getMetas(string: String): List<Pair<String, String>> {
            return metatagsRegex.findAll(string).iterator().asSequence()
            .flatMap {
                val match = it.groups[1] ?: return@flatMap emptyList<Pair<String, String>>()
                val value = match.value

                val content = firstMatch(metatagContentRegex, value)?.groups?.get(2)?.value ?: return@flatMap emptyList()

                val name = firstMatch(metatagNameRegex, value)?.groups?.get(2)?.value?.trim()
                val property = firstMatch(metatagPropertyRegex, value)?.groups?.get(2)?.value?.trim()

                if (name != null && property != null) {
                    listOf(Pair(name, content), Pair(property, content))
                } else if (name != null) {
                    listOf(Pair(name, content))
                } else if (property != null) {
                    listOf(Pair(property, content))
                } else {
                    emptyList()
                }
            }
            .toList()
        }

        /**
         * Any key ending in "title" (og:title, twitter:title) is a candidate and the longest value
         * wins; when it is missing or blank, the trimmed text of the title element is used, and
         * null when that is blank too.
         */
        fun getTitle(string: String, metas: List<Pair<String, String>>) : String? {
            val candidates = metas
                .filter { it.first.endsWith("title") }
                .map { it.second }

            val metaTitle = candidates.maxByOrNull { it.length }
            if (metaTitle != null && metaTitle.isNotBlank()) return metaTitle

            return titleRegex.find(string)?.groups?.get(1)?.value?.trim()?.takeIf { it.isNotBlank() }
        }

        /**
         * Unlike getTitle, a blank longest value is returned as is; null only when no key ends in
         * "description".
         */
        fun getDescription(metas: List<Pair<String, String>>) : String? {
            return metas
                .filter { it.first.endsWith("description") }
                .map { it.second }
                .maxByOrNull { it.length }
        }

        /**
         * Keys ending in "image" or "image:secured" are candidates and the longest value wins when
         * not blank.
         */
        fun getImage(string: String, metas: List<Pair<String, String>>) : String? {
            val metaImage = metas
                .filter { it.first.endsWith("image") || it.first.endsWith("image:secured") }
                .map { it.second }
                .maxByOrNull { it.length }

            if (metaImage != null && metaImage.isNotBlank()) return metaImage

            // The fallback scores each img tag whose src is an image file by area: both width and
            // height attributes when positive, else a size template in src, else 0. width="300"
            // height="200" (60000) beats "thumb_100x100.png" (10000); ties keep the earlier tag.
            return imgtagsRegex.findAll(string).iterator().asSequence()
                .mapNotNull {
                    val match = it.groups[1] ?: return@mapNotNull null
                    val tag = match.value

                    // fetch src and verify it is a supported image format
                    val src = firstMatch(imgtagSrcRegex, tag)?.groups?.get(2)?.value?.trim()
                    val isImage = !src.isNullOrBlank() && imagePattern.matches(src)
                    if (!isImage) return@mapNotNull null

                    val widthProperty = firstMatch(imgtagWidthRegex, tag)?.groups?.get(2)?.value?.trim()?.toIntOrNull()
                    val heightProperty = firstMatch(imgtagHeightRegex, tag)?.groups?.get(2)?.value?.trim()?.toIntOrNull()

                    val (width, height) = if (widthProperty != null && heightProperty != null && widthProperty > 0 && heightProperty > 0) {
                        widthProperty to heightProperty
                    } else {
                        val templateMatch = firstMatch(imageWhPattern, src)
                        val widthTemplate = templateMatch?.groups?.get(1)?.value?.trim()?.toIntOrNull()
                        val heightTemplate = templateMatch?.groups?.get(2)?.value?.trim()?.toIntOrNull()

                        if (widthTemplate != null && heightTemplate != null && widthTemplate > 0 && heightTemplate > 0) {
                            widthTemplate to heightTemplate
                        } else {
                            0 to 0
                        }
                    }

                    src to (width * height)
                }
                .maxByOrNull { it.second }?.first
        }

        // Follows redirects with HEAD requests until the URL stops changing
        fun unshort(url: String, depth: Int = 0) : Single<String> {
            // Depth counts hops, so at most six HEAD requests (depth 0 to 5) run before the error.
            if (depth > 5) return Single.error(Error("Too many redirects"))
            val request = Request.Builder().head().url(url).build()
            // execute blocks, so the call is deferred and run on the BackgroundExecutor scheduler;
            // an exception from execute becomes the Single's error.
            return Single.fromCallable {
                headClient.newCall(request).execute()
            }
                .subscribeOn(BackgroundExecutor.getScheduler())
                .flatMap { response ->
                    val outUrl = response.request.url.toString()
                    // response.request.url is the URL of the request that produced the response,
                    // so the loop ends once a HEAD request comes back for the same URL it was sent
                    // to.
                    if (outUrl != url) {
                        unshort(outUrl, depth + 1)
                    } else {
                        Single.just(outUrl)
                    }
                }
        }

        /**
         * The 20-second call timeout bounds each whole HEAD call, including connecting and any
         * redirects OkHttp follows within that call.
         */
        private val headClient = OkHttpClient.Builder()
                .callTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .build()
    }
}
