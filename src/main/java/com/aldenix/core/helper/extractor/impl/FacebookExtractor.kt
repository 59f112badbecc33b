/*
 * Delegates to the default extractor from LinkExtractorFactory with the same link and depth, then
 * clears the image URL on its result.
 */
package com.aldenix.core.helper.extractor.impl

import com.aldenix.core.helper.extractor.BaseLinkExtractor
import com.aldenix.core.helper.extractor.LinkExtractorFactory
import io.reactivex.Single

class FacebookExtractor(val link: String, depth: Int) : BaseLinkExtractor(depth) {
    companion object {
        /**
         * Matches any link containing facebook.com, ignoring case.
         */
        val detectRegex = Regex("""facebook\.com""", RegexOption.IGNORE_CASE)
    }

    override fun extract(): Single<LinkInfo> {
        return LinkExtractorFactory.getDefaultExtractor(link, depth).extract().map {
            // Facebook previews are shown without an image
            it.imageUrl = null
            it
        }
    }
}
