/*
 * Mirrors the chat background controller for the header image. Each Fresco event sets
 * isHeaderBackgroundLoaded on the shared state and then hands palette and state to the fragment,
 * which is held weakly so a destroyed fragment is skipped.
 */
package com.aldenix.core.fragment.podcast

import android.graphics.drawable.Animatable

import com.facebook.imagepipeline.image.ImageInfo
import com.aldenix.core.helper.FrescoHelper
import com.aldenix.core.model.base.StreamPalette

import java.lang.ref.WeakReference

/**
 * palette may be null and is passed through unchanged; only state is mutated here.
 */
class HeaderBackgroundController constructor(private val weakReference: WeakReference<FeedPodcastsFragment>, private val state: StreamPalette.State, private val palette: StreamPalette?) : FrescoHelper.BaseController() {

    override fun onSubmit(id: String?, callerContext: Any?) {
        super.onSubmit(id, callerContext)
        val fragment = weakReference.get()
        // Cleared on submit as well as on failure, so a new request starts as not loaded.
        state.isHeaderBackgroundLoaded = false
        fragment?.updatePalette(palette, state)
    }

    override fun onFailure(id: String?, throwable: Throwable?) {
        super.onFailure(id, throwable)
        val fragment = weakReference.get()
        state.isHeaderBackgroundLoaded = false
        fragment?.updatePalette(palette, state)
    }

    override fun onFinalImageSet(id: String?, imageInfo: ImageInfo?, animatable: Animatable?) {
        super.onFinalImageSet(id, imageInfo, animatable)
        val fragment = weakReference.get()
        state.isHeaderBackgroundLoaded = true
        fragment?.updatePalette(palette, state)
    }

    override fun onIntermediateImageSet(id: String?, imageInfo: ImageInfo?) {
        super.onIntermediateImageSet(id, imageInfo)
        val fragment = weakReference.get()
        // Partial images count as loaded, so the flag becomes true before the final image arrives.
        state.isHeaderBackgroundLoaded = true
        fragment?.updatePalette(palette, state)
    }

}
