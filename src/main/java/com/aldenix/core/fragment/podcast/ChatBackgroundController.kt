/*
 * Tracks whether the chat background image is showing by setting a flag on a StreamPalette.State
 * at each Fresco controller event, then handing the palette and state to the fragment. The
 * fragment is held weakly, so updates are skipped once it is gone.
 */
package com.aldenix.core.fragment.podcast

import android.graphics.drawable.Animatable

import com.facebook.imagepipeline.image.ImageInfo
import com.aldenix.core.helper.FrescoHelper
import com.aldenix.core.model.base.StreamPalette

import java.lang.ref.WeakReference

class ChatBackgroundController constructor(private val weakReference: WeakReference<FeedPodcastsFragment>, private val state: StreamPalette.State, private val palette: StreamPalette?) : FrescoHelper.BaseController() {


    override fun onSubmit(id: String?, callerContext: Any?) {
        super.onSubmit(id, callerContext)
        val fragment = weakReference.get()
        // Submit and failure both clear the flag, so a reload or a broken image reads as not
        // loaded.
        state.isBackgroundLoaded = false
        fragment?.updatePalette(palette, state)
    }

    override fun onFailure(id: String?, throwable: Throwable?) {
        super.onFailure(id, throwable)
        val fragment = weakReference.get()
        state.isBackgroundLoaded = false
        fragment?.updatePalette(palette, state)
    }

    override fun onFinalImageSet(id: String?, imageInfo: ImageInfo?, animatable: Animatable?) {
        super.onFinalImageSet(id, imageInfo, animatable)
        val fragment = weakReference.get()
        state.isBackgroundLoaded = true
        fragment?.updatePalette(palette, state)
    }

    /**
     * An intermediate image already counts as loaded, and the final image keeps the flag true.
     */
    override fun onIntermediateImageSet(id: String?, imageInfo: ImageInfo?) {
        super.onIntermediateImageSet(id, imageInfo)
        val fragment = weakReference.get()
        state.isBackgroundLoaded = true
        fragment?.updatePalette(palette, state)
    }
}
