/*
 * Builds a preview for links that match detectRegex. It fetches the page through makeRequest with
 * a fixed User-Agent header, then scrapes the Open Graph title, description and image out of the
 * raw HTML with regexes. The mapped Single fails when the body is null, or when og:title is
 * missing or blank.
 */
package com.aldenix.core.helper.extractor.impl

import com.aldenix.core.helper.extractor.BaseLinkExtractor
import com.aldenix.core.managers.SHDynamicLinkManager
import io.reactivex.Single

class AldenixLinkExtractor(private val link: String, depth: Int) : BaseLinkExtractor(depth) {
    companion object {
        /**
         * Matches the escaped app link prefix, or an app or app-test host, anywhere in the string,
         * ignoring case.
         */
        val detectRegex = Regex("""((${Regex.escape("https://linkhub.example/app")})|(app(-test)?\.linkhub\.example))""", RegexOption.IGNORE_CASE)

        private val titleRegex = Regex("""property="og:title"\s+content="(.*?)"""")
        private val descriptionRegex = Regex("""property="og:description"\s+content="(.*?)"""")
        private val imageRegex = Regex("""property="og:image"\s+content="(.*?)"""")
    }

    override fun extract(): Single<LinkInfo> {
        return makeRequest(link) {
            it.header("User-Agent", "User-Agent: WhatsApp/0.3.1649 N")
        }.map { resp ->
            val body = resp.body?.string() ?: throw Error()

            LinkInfo().also {
                it.url = link

                // A missing or blank title throws, so the Single errors instead of emitting a
                // preview with no title.
                it.title = titleRegex.find(body)?.groups?.get(1)?.value?.takeIf { !it.isBlank() }?.trim() ?: throw Error()
                it.description = descriptionRegex.find(body)?.groups?.get(1)?.value?.trim()
                // Unescapes two HTML entities, so "a&amp;b&#x3D;1" becomes "a&b=1". A missing
                // og:image falls back to the placeholder.
                it.imageUrl = imageRegex.find(body)?.groups?.get(1)?.value?.trim()
                    ?.replace("&amp;", "&", true)
                    ?.replace("&#x3D;", "=", true)
                    ?: SHDynamicLinkManager.placeholder
                it.imageIsPermalink = true
            }

        }
    }
}
