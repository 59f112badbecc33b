/*
 * Produces the fallback preview. It wraps the callback-based TextCrawler in a Single and copies
 * the title, description, final URL and first image into a LinkInfo. isDefault returns true for
 * this extractor only.
 */
package com.aldenix.core.helper.extractor.impl

import android.util.Patterns
import com.leocardz.link.preview.library.LinkPreviewCallback
import com.leocardz.link.preview.library.SourceContent
import com.leocardz.link.preview.library.TextCrawler
import com.aldenix.core.helper.extractor.BaseLinkExtractor
import io.reactivex.Single

class DefaultLinkExtractor(private val link: String, depth: Int) : BaseLinkExtractor(depth) {
    private fun makePreview(url: String): Single<SourceContent> {
        return Single.create<SourceContent> { emitter ->
            TextCrawler().makePreview(object : LinkPreviewCallback {
                override fun onPre() {}
                override fun onPos(content: SourceContent?, flag: Boolean) {
                    // A null or unsuccessful crawl ends the Single with an error instead of a
                    // preview.
                    if (content == null || !content.isSuccess) return emitter.onError(Error())

                    emitter.onSuccess(content)
                }
            }, url)
        }
    }

    override fun extract(): Single<LinkInfo> {
        return makePreview(link).map {
            val preview = LinkInfo()
            preview.title = it.title
            preview.description = it.description
            preview.url = it.finalUrl

            val image = it.images.firstOrNull()
            if (image != null)  {
                val protocol = try {
                    it.finalUrl.split(Regex(":\\/\\/"))[0] + ':'
                } catch(e: Exception) {
                    e.printStackTrace()
                    "http:"
                }

                val imageUrl =
                    if (image.startsWith("//")) {
                        protocol + image
                    } else if (image.startsWith("/")) {
                        protocol + "//" + it.cannonicalUrl + image
                    } else {
                        image
                    }

                // A built URL that fails Patterns.WEB_URL is stored as null rather than kept.
                preview.imageUrl = if (Patterns.WEB_URL.matcher(imageUrl).matches()) imageUrl else null
            }



            preview
        }
    }

    override fun isDefault(): Boolean = true
}
