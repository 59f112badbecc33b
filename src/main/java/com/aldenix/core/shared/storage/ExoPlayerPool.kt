/*
 * Pools ExoPlayer instances together with their player views on top of QueuePool. A container's
 * view is created once by the optional PlayerViewProvider. A new muted player is built each time
 * the container is handed out and released when it is returned, so only the view is reused. On
 * return, the view is detached from its parent, unbound and stripped of click and touch listeners
 * before it goes back to the free queue.
 */
package com.aldenix.core.shared.storage

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout

import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView
import com.aldenix.core.R
import com.aldenix.core.helper.video.ExoHelper

class ExoPlayerPool(val context: Context, size: Int) :
    QueuePool<ExoPlayerPool.PlayerContainer>(size) {
    interface PlayerViewProvider {
        fun providePlayerView(context: Context):PlayerView
    }
    /**
     * player is null while the container sits in the free queue; aspect is the view's content
     * frame, or null when there is no view.
     */
    class PlayerContainer(var player: SimpleExoPlayer?, val view: PlayerView?) {
        val aspect: AspectRatioFrameLayout? = view?.findViewById<AspectRatioFrameLayout>(R.id.exo_content_frame)
    }

    /**
     * If this is null when a container is first created, that container never gets a view.
     */
    var playerViewProvider: PlayerViewProvider? = null

    override fun createElement(): PlayerContainer {
        return PlayerContainer(null, playerViewProvider?.providePlayerView(context))
    }

    override fun initElement(element: PlayerContainer) {
        val player = SimpleExoPlayer.Builder(context).build().apply {
            setForegroundMode(true)
        }
        element.player = player
        element.player?.volume = 0f
        // Resets any ratio left over from the container's previous use.
        element.aspect?.setAspectRatio(-1f)
        element.view?.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
        element.view?.player = player
    }

    override fun releaseElement(element: PlayerContainer, force: Boolean): PlayerContainer {
        val player = element.player
        element.player = null

        player?.playWhenReady = false
        player?.let { ExoHelper.release(it) }

        // Resets layout params so sizing from a previous parent doesn't carry over.
        element.view?.layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        (element.view?.parent as? ViewGroup)?.apply {
            element.view?.let {
                removeView(it)
            }
        }

        element.view?.player = null
        // remove possible listeners
        element.view?.setOnClickListener(null)
        element.view?.setOnLongClickListener(null)
        element.view?.setOnTouchListener(null)

        return element
    }

    override fun release() {
        super.release()
    }
}
