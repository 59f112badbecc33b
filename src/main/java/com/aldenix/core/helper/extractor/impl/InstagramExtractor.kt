/*
 * Builds a preview for an Instagram post by requesting its JSON at prefix/postId with ?__a=1 and
 * reading graphql.shortcode_media. The largest display resource becomes the image, and the joined
 * captions become the title. The owner, location and media type feed the publisher line and the
 * description. Each optional field is read inside its own try, so a missing one yields null or a
 * fallback. An unparseable body, or a missing graphql or shortcode_media object, fails the Single.
 */
package com.aldenix.core.helper.extractor.impl

import com.aldenix.core.helper.extractor.BaseLinkExtractor
import io.reactivex.Single
import org.json.JSONObject

class InstagramExtractor(private val postId: String, private val prefix: String, depth: Int) : BaseLinkExtractor(depth) {
    companion object {
        /**
         * Group 2 captures p or tv, and group 3 captures the post id up to a slash, question mark,
         * hash or ampersand.
         */
        val detectRegex = Regex("""((?:instagram\.com|instagr\.am))\/(p|tv)\/([^/?#&]+)(\S+)?$""", RegexOption.IGNORE_CASE)
    }

    override fun extract(): Single<LinkInfo> {
        return makeRequest("https://www.instagram.com/$prefix/$postId/?__a=1").map {
            val json = JSONObject(it.body?.string() ?: "")
            val data  = json.getJSONObject("graphql").getJSONObject("shortcode_media")

            val image = try {
                val array = data.getJSONArray("display_resources")
                val allImages = arrayListOf<JSONObject>()
                for (i in 0 until array.length()) allImages.add(array.getJSONObject(i))

                // Picks the resource with the largest width times height, counting a missing size
                // as 1. For example, 1080x608 (656640) beats 640x640 (409600). An empty array
                // gives null, and a missing array falls back to display_url.
                allImages.map { Pair(it, (it.optInt("config_width", 1) * it.optInt("config_height", 1))) }.maxBy { it.second }?.first?.optString("src")

            } catch(e : Exception) {
                data.getString("display_url")
            }

            val text = try {
                val array = data.getJSONObject("edge_media_to_caption").getJSONArray("edges")
                val textArray = arrayListOf<String>()
                for (i in 0 until array.length()) {
                    (array.optJSONObject(i)?.optJSONObject("node")?.optString("text"))?.let { n ->
                        textArray.add(n)
                    }
                }

                // Captions from all edges are joined with ", ". A missing caption object makes
                // text null.
                textArray.joinToString(", ")
            } catch (e: Exception) {
                null
            }

            val isVideo = data.optBoolean("is_video", false)
            val type =
                if (isVideo) "Video"
                else "Photo"

            val location =
                try {
                    data.getJSONObject("location").optString("name")
                } catch (e: Exception) {
                    null
                }

            val publisher = try {
                val owner =  data.getJSONObject("owner")
                val name = owner.optString("full_name") ?: "Post"
                val username = owner.optString("username") ?: "Instagram"

                "Instagram $type by $name (@$username)"
            } catch(e : Exception) {
                null
            }

            LinkInfo().apply {
                if (isVideo) {
                    try {
                        this.videoUrl = data.getString("video_url")
                        this.videoDuration =
                            data.optDouble("video_duration", 0.0).toLong()
                    } catch (e: Exception) {
                        // Do nothing
                    }
                }


                this.imageUrl = image

                // With a caption, the caption is the title and the description is the publisher
                // line, with " at " plus the location appended when a location is present. Without
                // a caption, the publisher line is the title and the description is the location,
                // or else Video or Photo.
                if (text != null && !text.isBlank()) {
                    this.title = text
                    this.description =
                        if (location != null) "$publisher at $location"
                        else publisher
                } else {
                    this.title = publisher
                    this.description =
                        location ?: type
                }

                this.url = "https://www.instagram.com/$prefix/$postId"

                this.isVideo = isVideo

                this.videoExtract = isVideo
                this.imageIsPermalink = false
                this.videoIsPermalink = false
            }
        }
    }
}
