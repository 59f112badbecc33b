/*
 * Base for link preview extractors. A subclass returns a Single of LinkInfo, built from HTTP
 * responses fetched with the shared makeRequest helpers.
 */
package com.aldenix.core.helper.extractor

import com.aldenix.core.managers.executor.BackgroundExecutor
import io.reactivex.Single
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.util.concurrent.TimeUnit

/**
 * Extracts a link preview. [depth] counts the extractors already chained to reach this link.
 */
abstract class BaseLinkExtractor(val depth: Int) {

    /**
     * Mutable preview result; every field starts null or false, and extractors fill in what they
     * find.
     */
    data class LinkInfo(
        var url: String? = null,
        var title: String? = null,
        var description: String? = null,
        var imageUrl: String? = null,
        var imageIsPermalink: Boolean = false,
        var isVideo: Boolean = false,
        var videoUrl: String? = null,
        var videoType: String? = null,
        var videoIsPermalink: Boolean = false,
        var videoExtract: Boolean = false,
        var videoDuration: Long? = null
    )

    abstract fun extract(): Single<LinkInfo>

    /** True for the generic page extractor, which other extractors fall back to. */
    open fun isDefault(): Boolean = false

    companion object {
        /**
         * One client is shared by every extractor; callTimeout bounds the whole request and
         * readTimeout bounds each read.
         */
        private val client = OkHttpClient.Builder()
                .callTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .build()

        /**
         * Nothing is sent until subscription; the blocking call then runs on the background
         * scheduler. The caller owns the Response and must close it or read its body.
         */
        @JvmStatic
        protected fun makeRequest(request: Request): Single<Response> =
                Single.fromCallable { client.newCall(request).execute() }
                        .subscribeOn(BackgroundExecutor.getScheduler())

        /**
         * The builder lambda runs after the URL is set, so it can add headers or a method; by
         * default it adds nothing.
         */
        @JvmStatic
        protected fun makeRequest(url: String, builder: (Request.Builder) -> Unit = {}): Single<Response> =
                makeRequest(Request.Builder().url(url).apply(builder).build())
    }
}
