/*
 * Supplies ExoPlayer data sources that read through a 200 MiB least-recently-used disk cache in
 * the app's cache directory. Misses are fetched through the plain factory exposed as default. One
 * instance is created lazily and shared, so the cache is opened once.
 */
package com.aldenix.core.helper

import com.aldenix.core.app.AldenixBuddyApplication
import com.google.android.exoplayer2.database.ExoDatabaseProvider
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import java.io.File

/**
 * Media sources read through a disk cache of played media; [default] reads without it.
 */
class CacheDataSourceFactory private constructor() : DataSource.Factory {

    private val app = AldenixBuddyApplication.getInstance()

    val default: DataSource.Factory = DefaultDataSourceFactory(app)

    /**
     * ExoPlayer lets only one SimpleCache use a directory at a time, and the single shared
     * instance keeps that rule. On a cache read error, the source bypasses the cache and reads
     * upstream.
     */
    private val cached = CacheDataSource.Factory()
            .setCache(SimpleCache(File(app.cacheDir, "media"), LeastRecentlyUsedCacheEvictor(MAX_CACHE_SIZE), ExoDatabaseProvider(app)))
            .setUpstreamDataSourceFactory(default)
            .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR)

    override fun createDataSource(): DataSource = cached.createDataSource()

    companion object {
        private const val MAX_CACHE_SIZE = 200L * 1024 * 1024

        private val shared by lazy { CacheDataSourceFactory() }

        @JvmStatic
        fun getInstance() = shared
    }
}
