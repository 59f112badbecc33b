/*
 * Keeps one media item, identified by an id and optional extras, in step with the app-wide
 * playback state published by SHMediaManager, and turns the clicks and seek drags of a bound
 * MediaPlayerControlView into media-session transport commands. start() subscribes to the state
 * stream and to a 250 ms ticker, both delivered on the main thread. Each emission, and each
 * bindMedia or setupDuration call, runs updateState. updateState decides whether the global state
 * belongs to this item, pushes play, buffering, position and duration into the view, and reports
 * active/inactive changes to the listener. stop() disposes both subscriptions.
 */
package com.aldenix.core.ui.utils

import android.os.Bundle
import android.support.v4.media.session.MediaControllerCompat
import com.aldenix.core.managers.SHMediaManager
import com.aldenix.core.views.MediaPlayerControlView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit

class MediaSessionPlayerController: MediaPlayerControlView.ControlListener {
    /**
     * onActiveStateChanged reports when the global state starts or stops matching this item's id;
     * onPlayerLongPress returns whether the long press was consumed.
     */
    interface Listener {
        fun onActiveStateChanged(controller: MediaSessionPlayerController, isActive: Boolean)
        fun onPlayerLongPress(controller: MediaSessionPlayerController): Boolean
    }

    private var mediaId: String? = null
    private var mediaExtras: Bundle? = null
    /**
     * Whether playback was running when a seek drag began, so onStopSeek knows whether to resume
     * it.
     */
    private var seekPlaying = false
    /**
     * The global state while it belongs to mediaId, else null; play, seek and stop-seek all branch
     * on it.
     */
    private var activeState: SHMediaManager.MediaControllerState? = null
    private var globalState: SHMediaManager.MediaControllerState? =null
    private var disposable: Disposable? = null
    private var timeDisposable: Disposable? = null
    private var isActive: Boolean = false

    /**
     * Held weakly, so the caller must keep its own reference to the listener or callbacks stop
     * arriving.
     */
    private var weakListener = WeakReference<Listener?>(null)
    private var controlView: MediaPlayerControlView? = null

    private var lastPosition: Long = 0
    private var lastDuration: Long = -1
    /**
     * Fallback duration from setupDuration, used when no matching state exists or the state
     * reports a negative duration; -1 means unknown.
     */
    private var savedDuration: Long = -1

    fun setListener(listener: Listener) {
        weakListener = WeakReference(listener)
    }

    /**
     * Unhooks the previous view's listener before taking the new one, so an old view can no longer
     * drive this media; rebinding the same view does nothing.
     */
    fun bindControlView(cv: MediaPlayerControlView?) {
        if (cv == controlView)
            return
        controlView?.setControlListener(null)
        controlView = cv
        controlView?.setControlListener(this)
    }

    fun setupDuration(duration: Long) {
        savedDuration = duration
        updateState()
    }

    fun bindMedia(mediaId: String?) {
        bindMedia(mediaId, null)
    }

    fun bindMedia(mediaId: String?, extras: Bundle?) {
        this.mediaId = mediaId
        this.mediaExtras = extras
        updateState()
    }

    /**
     * Reports the current active flag first so the listener starts from a known value, then
     * replaces any earlier subscriptions, so calling start twice does not double the updates.
     */
    fun start() {
        weakListener.get()?.onActiveStateChanged(this, isActive)
        disposable?.dispose()
        disposable = SHMediaManager.getInstance().getMediaState().observeOn(AndroidSchedulers.mainThread()).subscribe(object : Consumer<SHMediaManager.MediaControllerState?> {
            override fun accept(state: SHMediaManager.MediaControllerState?) {
                globalState = state
                updateState()
            }
        })
        timeDisposable?.dispose()
        // Ticks every 250 ms so the position keeps advancing in the view even when the state
        // stream emits nothing; the tick value itself is ignored.
        timeDisposable = Observable.interval(250, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Consumer<Long?> {
            override fun accept(l: Long?) {
                updateState()
            }
        })
    }

    private fun updateState() {
        // The global state counts only when its id equals mediaId; a null mediaId matches a state
        // whose id is also null.
        val state = if (globalState?.id == mediaId) globalState else null

        activeState = state
        val listener = weakListener.get()
        if (state != null) {
            lastPosition = state.currentPosition
            lastDuration = state.duration
            // A negative duration in the state means unknown: state.duration = -1 with
            // savedDuration = 180000 gives 180000.
            if (lastDuration < 0) {
                lastDuration = savedDuration
            }
            // The listener hears only transitions, inactive to active here and active to inactive
            // below, not every tick.
            if (!isActive && listener != null) {
                listener.onActiveStateChanged(this, true)
            }
            isActive = true
        } else {
            lastPosition = 0
            lastDuration = savedDuration
            if (isActive && listener != null) {
                listener.onActiveStateChanged(this, false)
            }
            isActive = false
        }
        controlView?.run {
            this.setPlaying(state?.isPlaying ?: false)
            this.setBuffering(state?.isBuffering ?: false)
            this.setPosition(lastPosition)
            // Zero or negative values, such as the initial -1, reach the view as 0.
            if (lastDuration > 0) {
                this.setDuration(lastDuration)
            } else {
                this.setDuration(0)
            }
        }
    }

    /**
     * Reports inactive unconditionally and clears the flag, so the first matching update after the
     * next start() reports active again.
     */
    fun stop() {
        disposable?.dispose()
        disposable = null
        timeDisposable?.dispose()
        timeDisposable = null
        weakListener.get()?.onActiveStateChanged(this, false)

        isActive = false
    }

    // activate non-active media
    fun activate() {
        SHMediaManager.getInstance().mediaController?.let {
            if (!isActive) {
                it.transportControls.playFromMediaId(mediaId, null)
            }
        }
    }

    override fun onPlayClick(control: MediaPlayerControlView?) {
        SHMediaManager.getInstance().mediaController?.let {
            // With no matching state the item is not loaded, so play starts it by id with its
            // extras, using the literal id "unknown" when none is bound; exceptions from the
            // controller are only printed.
            if (activeState == null) {
                try {
                    it.transportControls.playFromMediaId(mediaId ?:"unknown", mediaExtras)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                // Otherwise the button toggles the already loaded item.
                if (activeState?.isPlaying == true)
                    it.transportControls.pause()
                else
                    it.transportControls.play()
            }
        }
    }

    override fun onStartSeek(control: MediaPlayerControlView?) {
        SHMediaManager.getInstance().mediaController?.let {
            // Not loaded: prepare without playing so later seeks have something to act on; there
            // is nothing to resume afterwards.
            if (activeState == null) {
                try {
                    it.transportControls.prepareFromMediaId(mediaId ?:"unknown", mediaExtras)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                seekPlaying = false
            } else {
                // Playback pauses for the length of the drag, and whether to resume is remembered.
                seekPlaying = activeState?.isPlaying ?: false
                it.transportControls.pause()
            }
        }
    }

    override fun onSeek(control: MediaPlayerControlView?, position: Long) {
        SHMediaManager.getInstance().mediaController?.let {
            // Seeks are sent only while this item is the one loaded in the session.
            if (activeState != null) {
                it.transportControls.seekTo(position)
            }
        }
    }

    override fun onStopSeek(control: MediaPlayerControlView?) {
        SHMediaManager.getInstance().mediaController?.let {
            if (activeState != null) {
                // Resumes only when the drag interrupted playback.
                if (seekPlaying) {
                    it.transportControls.play()
                }
            }
        }
    }

    override fun onLongPress(control: MediaPlayerControlView?): Boolean {
        // False when no listener is reachable, so the view treats the press as unhandled.
        return weakListener.get()?.onPlayerLongPress(this) ?: false
    }
}
