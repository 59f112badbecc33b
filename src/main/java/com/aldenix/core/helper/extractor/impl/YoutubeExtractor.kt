/*
 * Builds a preview for one YouTube video id by fetching the oEmbed JSON for its watch page.
 */
package com.aldenix.core.helper.extractor.impl

import com.aldenix.core.helper.extractor.BaseLinkExtractor
import io.reactivex.Single
import org.json.JSONObject
import java.net.URLEncoder

class YoutubeExtractor(private val videoId: String, depth: Int) : BaseLinkExtractor(depth) {
    companion object {
        /**
         * Group 3 is the 11-character video id. It follows watch?v= (possibly after other query
         * parameters), embed/, shorts/, v/ or the short youtu.be host.
         */
        val detectRegex = Regex("""(https?://)?((?:www\.|m\.)?youtube\.com/(?:watch\?(?:\S*?&)?v=|embed/|shorts/|v/)|youtu\.be/)([\w-]{11})""", RegexOption.IGNORE_CASE)
    }

    /**
     * Title, channel and thumbnail from YouTube's oEmbed endpoint.
     */
    override fun extract(): Single<LinkInfo> {
        val watchUrl = "https://www.youtube.com/watch?v=$videoId"
        return makeRequest("https://www.youtube.com/oembed?format=json&url=" + URLEncoder.encode(watchUrl, "UTF-8")).map {
            val json = JSONObject(it.body?.string() ?: throw Error())
            LinkInfo().apply {
                url = watchUrl
                // A missing title throws and fails the Single. A missing author or thumbnail reads
                // as blank; a blank thumbnail falls back to the standard image address built from
                // the id.
                title = json.getString("title")
                description = json.optString("author_name").takeIf { name -> name.isNotBlank() }
                imageUrl = json.optString("thumbnail_url").takeIf { thumb -> thumb.isNotBlank() }
                        ?: "https://img.youtube.com/vi/$videoId/hqdefault.jpg"
                imageIsPermalink = true
            }
        }
    }
}
