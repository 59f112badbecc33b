/*
 * Builds a link preview for a tweet or a profile by first getting guest credentials and then
 * querying the 1.1 REST API with them. extract runs getAuth, then getTweet or getUser. getAuth
 * loads the embedded video page, reads the player script link and two cookies, pulls a bearer
 * token out of that script, and trades it for a guest token. The resulting Auth adds these headers
 * to every later request. When a tweet yields no image, its last expanded link goes back through
 * LinkExtractorFactory at depth + 1, and that result is merged in; Unshort follows a meta refresh
 * page in the same way.
 */
package com.aldenix.core.helper.extractor.impl

import com.aldenix.core.helper.extractor.BaseLinkExtractor
import com.aldenix.core.helper.extractor.LinkExtractorFactory
import io.reactivex.Single
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * A non-null tweet selects the status lookup; a null tweet selects the profile lookup by user.
 * Every nested extractor created here gets depth + 1.
 */
class TwitterLinkExtractor(val user: String, val tweet: String?, depth: Int) : BaseLinkExtractor(depth) {

    companion object {
        /**
         * Group 1 captures the word characters after t.co/.
         */
        val shortRegex = Regex("t\\.co\\/(\\w+)")
        /**
         * For twitter.com/jack/status/20, group 1 is jack and group 3 is 20; group 2 only holds
         * the optional "es", and group 3 is absent for a bare profile path.
         */
        val detectRegex = Regex("twitter\\.com\\/(?:#!\\/)?(\\w+)(?:\\/status(es)?/(\\w+))?")

        /**
         * Lazy capture: with several quoted attributes on one line the group stops at the first
         * closing quote after src.
         */
        private val playerRegex = Regex("script src=\"(.*?)\"")
        /**
         * The greedy capture runs to the last quote that is followed by "; Max", so the quotes
         * around the value are left out.
         */
        private val personalizationRegex = Regex("personalization_id=\"(.*)\";\\s*Max")
        /**
         * Greedy as well: "guest_id=abc; Max-Age=100" gives abc, but the capture stretches to the
         * last "; Max" on the line.
         */
        private val guestIdRegex = Regex("guest_id=(.*);\\s*Max")
        /**
         * DOT_MATCHES_ALL lets the lazy capture run across newlines in the minified script, so
         * the token is everything up to the first match of the closing quote and "x-csrf".
         */
        private val bearerRegex = Regex("authorization:\"Bearer (.*?)\",\"x-csrf", RegexOption.DOT_MATCHES_ALL)

        /**
         * Three requests run strictly in sequence, because each needs something the previous
         * response produced. Any missing piece throws inside the chain, so the Single ends without
         * an Auth.
         */
        private fun getAuth(): Single<Auth> {
            return makeRequest("https://twitter.com/i/videos/tweet/?language_code=en")
                    .flatMap { r ->
                        val body = r.body?.string() ?: throw Error()

                        val playerScriptLink = playerRegex.find(body)?.groups?.get(1)?.value ?: throw Error()

                        var personalizationIdKey : String? = null
                        var guestIdKey : String? = null

                        // All Set-Cookie headers are scanned, and a later match overwrites an
                        // earlier one, so the last cookie carrying each name wins.
                        for (cookie in r.headers("Set-Cookie")) {
                            val personalizationId = personalizationRegex.find(cookie)
                            if (personalizationId != null) {
                                personalizationId.groups[1]?.value?.let { personalizationIdKey = it }
                            }

                            guestIdRegex.find(cookie)?.groups?.get(1)?.value?.let { guestIdKey = it }
                        }

                        // This throws IllegalStateException when either cookie is missing, which
                        // is what lets the !! below go unchecked.
                        check(personalizationIdKey != null && guestIdKey != null)

                        // The cookies ride along in a Triple, because the next stage only receives
                        // the script response.
                        makeRequest(playerScriptLink).map { Triple(it, personalizationIdKey!!, guestIdKey!!) }
                    }
                    .flatMap {
                        val body = it.first.body?.string() ?: throw Error()
                        val personalizationId = it.second
                        val guestId = it.third

                        val bearer = bearerRegex.find(body)?.groups?.get(1)?.value ?: throw Error()

                        // The guest activation call needs the bearer token and both cookies, and
                        // its JSON answer carries guest_token.
                        makeRequest("https://api.twitter.com/1.1/guest/activate.json") {
                            it.addHeader("Authorization", "Bearer ${bearer}")
                            // Both values are sent in one Cookie line, each written in the
                            // "name=value" form a Set-Cookie pair uses.
                            it.addHeader("Cookie", "personalization_id=${personalizationId}; guest_id=${guestId}")

                            // OkHttp's post requires a body, so an empty one with no media type is
                            // sent.
                            it.post("".toRequestBody(null))
                        }.map {
                            val body = it.body?.string() ?: throw Error()

                            val guest = JSONObject(body).optString("guest_token") ?: throw Error()

                            return@map Auth(bearer, personalizationId, guestId, guest)
                        }
                    }
        }


        private data class Auth(val bearer: String, val personalization_id : String, val guest_id : String, val guest_token : String) {
            /**
             * Adds the bearer, the guest token and the cookie line to the given builder and
             * returns that same builder, so it can serve directly as the makeRequest lambda.
             */
            fun fill(request: Request.Builder) : Request.Builder {
                request.addHeader("Authorization", "Bearer ${bearer}")
                request.addHeader("x-guest-token", guest_token)
                request.addHeader("Cookie", "personalization_id=${personalization_id}; guest_id=${guest_id}")
                return request
            }
        }
    }

    override fun extract(): Single<LinkInfo> {
        return getAuth().flatMap {
            if(tweet != null) {
                getTweet(it, tweet);
            } else {
                getUser(it, user);
            }
        }
    }

    private fun getUser(auth : Auth, user: String?) : Single<LinkInfo> {
        // The same Auth headers are attached here as for status lookups; tweet_mode=extended asks
        // for the untruncated fields.
        return makeRequest("https://api.twitter.com/1.1/users/show/${user}.json?tweet_mode=extended") { auth.fill(it) }
                .map {
                    val body = it.body?.string() ?: throw Error()
                    val jdata = JSONObject(body)

                    var info = LinkInfo()
                    info.url = "https://twitter.com/${user}"

                    // Any "errors" key leaves the preview with only the profile URL and a generic
                    // title.
                    if(jdata.opt("errors") != null) {
                        info.title = "Twitter"
                        return@map info
                    }

                    val name = jdata.optString("name") ?: user

                    // For name Ada and screen_name ada, this gives "Ada (@ada) on Twitter".
                    info.title = "$name (@${jdata.optString("screen_name")}) on Twitter" ?: "$name on Twitter"
                    info.description = jdata.optString("description") ?: jdata.optString("location") ?: info.title
                    info.imageUrl = jdata.optString("profile_image_url_https") ?: jdata.optString("profile_image_url")

                    return@map info
                }
    }

    /**
     * map builds the preview plus an optional link to follow, and flatMap then decides whether a
     * nested extractor must supply the missing image.
     */
    private fun getTweet(auth : Auth, tweet : String?) : Single<LinkInfo> {
        return makeRequest("https://api.twitter.com/1.1/statuses/show/${tweet}.json?tweet_mode=extended") { auth.fill(it) }
                .map {
                    val body = it.body?.string() ?: throw Error()
                    val jdata = JSONObject(body)

                    var info = LinkInfo()
                    // This uses the constructor's user, not the user object read from the JSON
                    // further down.
                    info.url = "https://twitter.com/${user}/status/${tweet}"

                    // With no link in the pair, the flatMap step emits info unchanged.
                    if(jdata.opt("errors") != null) {
                        info.title = "Twitter"
                        return@map Pair(info, null)
                    }

                    var realUrl : String? = null

                    var text = jdata.optString("full_text") ?: "Twitter"

                    val entities = jdata.optJSONObject("entities")

                    if (null != entities) {

                        // handle URLs
                        val entity_urls = entities.optJSONArray("urls")

                        if (null != entity_urls) {
                            // Each url entity's short link is cut from the text, and its
                            // expanded_url overwrites realUrl. With two links in a tweet, the
                            // second one's expansion is the one kept.
                            for (idx in 0..entity_urls.length()-1) {
                                val entityUrl = entity_urls.optJSONObject(idx)

                                if(entityUrl != null) {
                                    val url = entityUrl.optString("url")
                                    if (url != null) {
                                        text = text!!.replace(url!!, "")
                                    }
                                }


                                if(entityUrl != null) {
                                    val expandedUrl = entityUrl.optString("expanded_url")
                                    if(expandedUrl != null) {
                                        realUrl = expandedUrl
                                    }
                                }
                            }
                        }

                        // handle media: strip links, take the first photo as preview
                        val media = entities.optJSONArray("media")
                        if (null != media) {
                            // Each media short link is also cut from the text. Only the first
                            // photo sets imageUrl, because later photos find it already non-blank.
                            for (idx in 0..media.length()-1) {
                                val item = media.optJSONObject(idx)

                                if(item != null) {
                                    val removeUrl = item.optString("url")
                                    if (removeUrl != null) {
                                        text = text!!.replace(removeUrl!!, "")
                                    }
                                }

                                if(item != null) {
                                    val type = item.optString("type")
                                    if(type != null) {
                                        when(type) {
                                            "photo" -> {
                                                if(info.imageUrl.isNullOrBlank()) {
                                                    info.imageUrl = item.optString("media_url_https") ?: item.optString("media_url")
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // first video item of the extended media, if any
                    val extendedEntities = jdata.optJSONObject("extended_entities")
                    // Only the first item typed video is kept; break stops the scan at it.
                    var videoMedia : JSONObject? = null
                    if(extendedEntities != null) {
                        val media = extendedEntities.optJSONArray("media")
                        if (media != null) {
                            for (idx in 0..media.length()-1) {
                                val item = media.optJSONObject(idx) ?: continue

                                val type = item.optString("type") ?: continue

                                if(type == "video") {
                                    videoMedia = item
                                    break
                                }
                            }
                        }
                    }

                    if(videoMedia != null) {
                        // A video thumbnail is used only when no photo already supplied an image.
                        if(info.imageUrl.isNullOrBlank()) {
                            info.imageUrl = videoMedia.optString("media_url_https") ?: videoMedia.optString("media_url")
                        }

                        val videoInfo = videoMedia.optJSONObject("video_info")
                        val duration = videoInfo?.optDouble("duration_millis", 0.0) ?: 0.0

                        // Milliseconds become whole seconds by truncation: 15500 gives 15. A
                        // missing video_info or duration gives 0.
                        info.videoDuration = (duration / 1000.0).toLong()

                        info.isVideo = true
                        if(videoInfo != null) {
                            val variants = videoInfo.optJSONArray("variants")



                            if(variants != null) {
                                // Each variant becomes (bitrate, url, content type). A missing
                                // bitrate becomes -1, so such a variant ranks below any variant
                                // that has one.
                                val variantList = (0 until variants.length())
                                        .map { variants.getJSONObject(it) }
                                        .mapNotNull {
                                            val bitrate = it.optInt("bitrate", -1)
                                            val variantUrl = it.optString("url")
                                            val contentType = it.optString("content_type")

                                            if(variantUrl != null && contentType != null) {
                                                return@mapNotNull Triple(bitrate, variantUrl, contentType)
                                            } else {
                                                return@mapNotNull null
                                            }
                                        }

                                // For bitrates -1, 832000 and 2176000, the 2176000 variant is
                                // chosen. videoType is set only for an HLS content type; otherwise
                                // it is left as it was.
                                variantList.maxByOrNull { it.first }?.let {
                                    info.videoExtract = true
                                    info.videoUrl = it.second
                                    info.videoIsPermalink = false

                                    if(it.third.startsWith("application/x-mpegURL"))
                                        info.videoType = "hls"
                                }
                            }
                        }
                    }

                    // This local user shadows the constructor property from here to the end of the
                    // lambda.
                    val user = jdata.optJSONObject("user")

                    // Newlines are removed rather than turned into spaces, so "a\nb" becomes "ab".
                    info.title = text?.replace("\n", "")
                    info.description = user?.run {
                        val name = optString("name") ?: this
                        // The author line becomes the description, for example "Ada (@ada) on
                        // Twitter".
                        return@run "$name (@${optString("screen_name")}) on Twitter" ?: "$name on Twitter" ?: "Tweet"
                    } ?: "Tweet"
                    // A tweet whose text was only links ends up blank after stripping, and falls
                    // back to "Tweet" here.
                    if (info.title.isNullOrBlank()) {
                        info.title = "Tweet"
                    }

                    info.imageIsPermalink = false

                    return@map (Pair(info, realUrl))
                }
                .flatMap {
                    val info = it.first
                    // The expanded link is followed only when no image was found and a link
                    // exists. If the nested extraction fails, onErrorReturnItem still emits the
                    // preview built so far.
                    return@flatMap if(info.imageUrl.isNullOrBlank()) {
                        if (!it.second.isNullOrBlank()) {
                            LinkExtractorFactory.getExtractorForLink(it.second!!, depth + 1)
                                    .extract()
                                    .map {
                                        // The image is copied even when the nested result has
                                        // none. Video fields are copied only when the nested link
                                        // is a video and the tweet itself is not.
                                        info.imageUrl = it.imageUrl
                                        if(it.isVideo && !info.isVideo) {
                                            info.isVideo = it.isVideo
                                            info.videoType = it.videoType
                                            info.videoExtract = it.videoExtract
                                            info.videoUrl = it.videoUrl
                                            info.videoDuration = it.videoDuration
                                            info.videoIsPermalink = it.videoIsPermalink
                                        }
                                        val title = it.title
                                        if(title != null) {
                                            // The nested title is appended on its own line: "Ada
                                            // (@ada) on Twitter\nPage Title".
                                            info.description = "${info.description?.let { "$it\n" } ?: ""}$title"
                                        }
                                        return@map info
                                    }
                                    .onErrorReturnItem(info)
                        } else {
                            Single.just(info)
                        }
                    } else {
                        Single.just(info)
                    }
                }
    }

    /**
     * Fetches link, reads the target of a meta refresh tag from the body, and extracts that target
     * through the factory at depth + 1. A page without such a tag fails the Single.
     */
    class Unshort(val link : String, depth : Int) : BaseLinkExtractor(depth) {

        companion object {
            /**
             * The lazy capture stops at the first closing quote, so content="0;URL=target" yields
             * just target.
             */
            val regex = Regex("content=\"0;URL=(.*?)\"")
        }

        override fun extract(): Single<LinkInfo> {
            return makeRequest(link)
                    .map {
                        val body = it.body?.string() ?: throw Error()

                        val urlGroup = regex.find(body)?.groups?.get(1) ?: throw Error()

                        val url = urlGroup.value

                        return@map url
                    }
                    .flatMap { LinkExtractorFactory.getExtractorForLink(it, depth+1).extract() }
        }
    }
}
