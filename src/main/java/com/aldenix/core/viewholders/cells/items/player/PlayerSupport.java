/*
 * Drives inline video playback inside one cell's FrameLayout. It takes a player from a pool
 * through the presenter, inserts the pool's player view above the thumbnail, and switches the
 * thumbnail, progress, sound, play icon, controls and time label to match the player's state.
 * bindVideoLink stores an unresolved link. When autoplay is on, handleDetails either sets up an
 * already bound video or asks the presenter to resolve the link, whose answer comes back through
 * linkRequestBegin and linkRequestResult. That path leads on to bindVideo, updatePlayer and
 * setupVideo, while removePlayer unhooks the listener and hands the container back to the
 * presenter. While enabled is false, most entry points return at once.
 */
package com.aldenix.core.viewholders.cells.items.player;

import android.graphics.Typeface;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.aldenix.core.R;
import com.aldenix.core.helper.DateUtils;
import com.aldenix.core.mvp.presenter.cells.CellItemPlayerPresenter;
import com.aldenix.core.mvp.view.contract.cells.CellItemPlayerSupport;
import com.aldenix.core.shared.storage.ExoPlayerPool;
import com.aldenix.core.ui.utils.MediaPlayerController;
import com.aldenix.core.views.MediaPlayerControlView;

import java.lang.ref.WeakReference;
import java.util.Objects;

import org.parceler.Parcel;
import org.parceler.ParcelConstructor;

public class PlayerSupport implements CellItemPlayerSupport {

    /**
     * Held only through a WeakReference, so whoever registers a listener must keep its own strong
     * reference or no callbacks arrive.
     */
    public interface EventListener {
        void onPlayerAttached(@NonNull PlayerSupport caller);
        void onPlayerDetached(@NonNull PlayerSupport caller);
        void onPlayerLooped(@NonNull PlayerSupport caller);
    }

    @Parcel(Parcel.Serialization.BEAN)
    public final static class PlayingInfo {
        private String videoUri;
        private String videoType;
        private long duration;
        private long position;
        private boolean mute;

        @ParcelConstructor
        PlayingInfo(String videoUri, String videoType, long position, long duration, boolean mute){
            this.videoUri = videoUri;
            this.videoType = videoType;
            this.position = position;
            this.duration = duration;
            this.mute = mute;
        }

        public boolean isMute() {
            return mute;
        }

        public String getVideoUri() {
            return videoUri;
        }

        public String getVideoType() {
            return videoType;
        }

        public long getDuration() {
            return duration;
        }

        public long getPosition() {
            return position;
        }
    }

    @NonNull private FrameLayout playerFrame;
    /**
     * The last URL given to bindVideo. While it is non-null, handleDetails and updatePlayer can
     * set up a player without another link request.
     */
    private String prevVideo = null;
    private String prevVideoType = null;
    /**
     * An unresolved link from bindVideoLink. handleDetails sends it to presenter.requestLink only
     * when no bound video exists.
     */
    private String videoLink = null;

    /**
     * Starts muted and is kept across player swaps. setupVideo reapplies it to each newly attached
     * player.
     */
    private boolean mute = true;
    private ExoPlayer player;
    /**
     * The pool entry that supplies both player and playerView. It is set in setupVideo, passed to
     * presenter.releasePlayer and cleared in removePlayer.
     */
    private ExoPlayerPool.PlayerContainer container;

    private ImageView imagePlay;
    private ImageView imageSound;

    private Player.EventListener listener = null;
    private PlayerView playerView;
    /**
     * Set after a loop restart so the buffering caused by seekTo(0) does not show the spinner. The
     * listener clears it after the first buffering state it reports.
     */
    private boolean ignoreNextBuffering = false;
    /**
     * The fallback value for the time label, used when no player is attached or the player's
     * remaining time comes out negative, as when its duration is not yet known.
     */
    private long duration = 0;
    private TextView timeDurationSender;
    private MediaPlayerControlView playerControlView;
    private View progressView, thumbnailView, soundContainer, shadow;
    private boolean enabled = true;
    private boolean isLive = false;
    /**
     * Set by linkRequestBegin and cleared by linkRequestResult. It stops handleDetails from
     * issuing a second link request while one is pending.
     */
    private boolean inLinkRequest = false;
    private boolean isLoopEnabled = true;

    private final MediaPlayerController playerController = new MediaPlayerController();

    private CellItemPlayerPresenter presenter;
    private WeakReference<EventListener> eventListenerWeakReference = new WeakReference<>(null);


    /**
     * Only shows or hides the overlay widgets and does not detach an active player. Once this is
     * false, most other methods return early, so no state changes until it is enabled again.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;

        int visibility = enabled ? View.VISIBLE : View.GONE;
        timeDurationSender.setVisibility(visibility);
        imagePlay.setVisibility(visibility);
        imageSound.setVisibility(visibility);

        visibility = enabled ? View.VISIBLE : View.GONE;
        soundContainer.setVisibility(visibility);
    }

    public void setLoopEnabled(boolean loopEnabled) {
        this.isLoopEnabled = loopEnabled;
    }

    public MediaPlayerController getPlayerController() {
        return playerController;
    }

    /**
     * Child views are looked up by id, and the control view and shadow may be absent. The
     * controller is bound to the control view only when that view exists.
     */
    public PlayerSupport(@NonNull FrameLayout playerFrame, CellItemPlayerPresenter presenter) {
        this.presenter = presenter;
        this.playerFrame = playerFrame;
        timeDurationSender = playerFrame.findViewById(R.id.time_duration_sender);
        imagePlay = playerFrame.findViewById(R.id.ivImage_play);
        imageSound = playerFrame.findViewById(R.id.ivSound);
        soundContainer = playerFrame.findViewById(R.id.flSoundContainer);
        playerControlView = playerFrame.findViewById(R.id.video_play_view);
        shadow = playerFrame.findViewById(R.id.video_shadow);

        if (playerControlView != null) {
            playerController.setManagesPlaybackState(false);
            playerController.bindControlView(playerControlView);
        }
    }

    /**
     * Returns true when it started something. A bound video wins: a player is requested and
     * updatePlayer runs setupVideo. Otherwise the link is sent off for resolution. It returns
     * false when autoplay is off, this is disabled, a player is already attached or a link request
     * is pending.
     */
    public boolean handleDetails() {
        if (presenter.getAutoplayStatus() && this.enabled && player == null && !inLinkRequest) {
            if (prevVideo != null && !prevVideo.isEmpty()) {
                presenter.requestPlayer();
                updatePlayer();
                return true;
            } else if (videoLink != null && !videoLink.isEmpty()) {
                presenter.requestLink(videoLink);
                return true;
            }
        }
        return false;
    }

    @Nullable public ExoPlayer getPlayer() {
        return player;
    }

    public void setEventListener(EventListener listener) {
        eventListenerWeakReference = new WeakReference<>(listener);
    }

    public void setProgressView(View progressView) {
        this.progressView = progressView;
    }

    public void setThumbnailView(View view) {
        thumbnailView = view;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setTypeface(Typeface typeface) {
        timeDurationSender.setTypeface(typeface);
    }

    public View getSoundContainer() {
        return soundContainer;
    }

    @Nullable
    public PlayerView getPlayerView() {
        return playerView;
    }

    public TextView getTimeDurationSender() {
        return timeDurationSender;
    }

    public ImageView getImagePlay() {
        return imagePlay;
    }

    @Nullable
    @Override
    public PlayingInfo getPlayingInfo() {
        // Returns null unless both a player and a bound URL exist. Position and duration are read
        // live from the player.
        ExoPlayer player = getPlayer();
        if (player != null && prevVideo != null)
            return new PlayingInfo(prevVideo, prevVideoType, player.getCurrentPosition(), player.getDuration(), mute);
        return null;
    }

    private void updateVolume() {
        if (player != null) {
            // Volume is 0 or 1. A SimpleExoPlayer is set directly; otherwise the audio component
            // is used, and when that is null the volume is left unchanged.
            if (player instanceof SimpleExoPlayer) {
                ((SimpleExoPlayer) player).setVolume(mute ? 0 : 1);
            }
            else {
                final ExoPlayer.AudioComponent component = player.getAudioComponent();
                if (component != null)
                    component.setVolume(mute ? 0 : 1);
            }
        }
    }

    @Override
    public void setMute(boolean value) {
        if (!enabled) return;

        mute = value;

        // Goes through updatePlayback, which swaps the speaker icon, toggles the controls against
        // the time label and reapplies the volume.
        updatePlayback();
    }

    @Override
    public void updateTime() {
        if (!enabled) return;

        if (isLive) {
            timeDurationSender.setText(timeDurationSender.getContext().getString(R.string.video_live));
        } else {
            // Shows remaining time, for example duration 60000 and position 15000 give 45000. A
            // negative difference keeps the stored duration.
            long dur = duration;
            if (player != null) {
                final long d = player.getDuration() - player.getCurrentPosition();
                if (d >= 0) dur = d;
            }
            final String time = DateUtils.getTimeString(dur);
            timeDurationSender.setText(time);
        }
    }

    @Override
    public void linkRequestResult(String url, String videoType, Long duration) {
        if (!enabled) return;

        // The duration is stored before bindVideo so that setupVideo's bindMedia receives it. With
        // no player attached, bindVideo only records the URL, and updatePlayer then runs
        // setupVideo, which fetches the container via presenter.getPlayer.
        inLinkRequest = false;
        if (duration != null) setDuration(duration);
        progressView.setVisibility(View.GONE);
        presenter.requestPlayer();
        bindVideo(url, videoType);
        updatePlayer();
    }

    @Override
    public void linkRequestBegin() {
        if (!enabled) return;

        inLinkRequest = true;
        progressView.setVisibility(View.VISIBLE);
    }

    public void bindVideo(String url, String videoType) {
        if (!enabled) return;

        // An attached player gets the new media only when the URL changes. Binding the same URL
        // again leaves playback where it is.
        if (player != null && !Objects.equals(url, prevVideo)) {
            setupVideo(url, videoType);
        }

        prevVideo = url;
        prevVideoType = videoType;
        // The "hls" type is treated as live: the label shows the live text, the video never loops
        // at its end and the controls stay hidden.
        isLive = Objects.equals(videoType, "hls");
        updatePlayback();
    }

    public void bindVideoLink(String url) {
        if (!enabled) return;

        videoLink = url;

        updatePlayback();
    }

    public void setShadowVisible(boolean v) {
        if (shadow != null)
            shadow.setVisibility(v ? View.VISIBLE : View.GONE);
    }

    @Override
    public void updatePlayer() {
        if (!enabled) return;

        // Only a missing player triggers setup. An attached player keeps its current media here.
        if (player == null) {
            if (prevVideo != null) {
                setupVideo(prevVideo, prevVideoType);
            }
        }

        updatePlayback();
    }

    private void updatePlayback() {
        if (!enabled) return;

        // With no player attached, the thumbnail, play icon and time label show, while the player
        // view, controls, sound button and spinner are hidden.
        if (player == null) {
            if (thumbnailView != null) {
                thumbnailView.setVisibility(View.VISIBLE);
            }

            if (playerView != null) {
                playerView.setVisibility(View.GONE);
            }
            if (playerControlView != null) {
                playerControlView.setVisibility(View.GONE);
            }

            timeDurationSender.setVisibility(View.VISIBLE);
            soundContainer.setVisibility(View.GONE);
            imagePlay.setVisibility(View.VISIBLE);
            if (progressView != null) {
                progressView.setVisibility(View.GONE);
            }
        } else {
            // The spinner shows only while buffering, except for the buffering that follows a loop
            // restart.
            if (player.getPlaybackState() == Player.STATE_BUFFERING && !ignoreNextBuffering) {
                if (progressView != null) {
                    progressView.setVisibility(View.VISIBLE);
                }
            } else {
                if (progressView != null) {
                    progressView.setVisibility(View.GONE);
                }
            }

            // The thumbnail stays visible because the player view is inserted above it in
            // playerFrame.
            if (thumbnailView != null) {
                thumbnailView.setVisibility(View.VISIBLE);
            }

            if (playerView != null) {
                playerView.setVisibility(View.VISIBLE);
            }

            if (playerControlView != null) {
                // The controls show only when sound is on and the video is not live. Otherwise the
                // time label takes their place, so the two never show together.
                playerControlView.setVisibility(mute || isLive ? View.GONE : View.VISIBLE);
                timeDurationSender.setVisibility(mute || isLive ? View.VISIBLE : View.GONE);
            } else {
                timeDurationSender.setVisibility(View.VISIBLE);
            }
            imageSound.setImageResource(mute ? R.drawable.ic_speaker_off : R.drawable.ic_speaker_on);
            soundContainer.setVisibility(View.VISIBLE);
            imagePlay.setVisibility(View.GONE);
        }

        updateTime();
        updateVolume();
    }

    private void setupVideo(String videoUrl, String videoType) {
        // A disabled state, a null URL or an unparsable URL all tear down any attached player
        // rather than leave old media playing.
        if (!enabled) {
            removePlayer();
            return;
        }

        if (videoUrl == null) {
            removePlayer();
            return;
        }

        Uri uri;
        try {
            uri = Uri.parse(videoUrl);
        } catch (Exception e) {
            removePlayer();
            return;
        }

        final CellItemPlayerPresenter presenter = this.presenter;

        // When a player is already attached, only new media is bound from position 0 and playback
        // resumes. The listener and view are reused.
        if (player != null && container != null) {
            playerController.bindMedia(uri, videoType, 0, duration);
            player.setPlayWhenReady(true);
            return;
        }


        // The pool may yield nothing, in which case player stays null and the method simply ends,
        // leaving updatePlayback to show the thumbnail state.
        container = presenter.getPlayer();
        player = container != null ? container.getPlayer() : null;
        if (player != null) {

            playerController.bindPlayer(player);

            ignoreNextBuffering = false;
            if (thumbnailView != null) {
                thumbnailView.setVisibility(View.VISIBLE);
            }

            player.setPlayWhenReady(true);

            // One listener per attached player: removePlayer nulls it so the next attach adds a
            // fresh one. The state-change callback reaches this object only through weakSelf.
            if (listener == null) {
                final WeakReference<PlayerSupport> weakSelf = new WeakReference<>(this);
                listener = new Player.EventListener() {
                    @Override
                    public void onPlaybackStateChanged(int playbackState) {
                        PlayerSupport self = weakSelf.get();
                        if (self == null) return;

                        self.updatePlayback();
                        // At the end of a non-live video with looping on, it notifies the
                        // listener, seeks to 0, resumes play and sets ignoreNextBuffering.
                        // updatePlayback has already run for this state.
                        if (playbackState == Player.STATE_ENDED) {
                            if (self.isLoopEnabled && !self.isLive) {
                                final EventListener listener = self.eventListenerWeakReference.get();
                                if (listener != null)
                                    listener.onPlayerLooped(self);

                                // restart from the beginning to loop the video
                                if (self.player != null) {
                                    self.player.seekTo(0);
                                    self.player.setPlayWhenReady(true);
                                }

                                self.ignoreNextBuffering = true;
                            }
                        } else if (playbackState == Player.STATE_BUFFERING) {
                            self.ignoreNextBuffering = false;
                        }
                    }

                    @Override
                    public void onIsPlayingChanged(boolean isPlaying) {
                        updatePlayback();
                    }

                    @Override
                    public void onPlayerError(ExoPlaybackException error) {
                        player.retry();
                    }
                };
                player.addListener(listener);
            }

            if (playerView == null) {
                playerView = container.getView();
                if (playerView != null) {
                    playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
                    playerView.setUseController(false);

                    // The view is inserted right after the thumbnail so it draws on top of it. For
                    // example, a thumbnail at index 2 of 3 children gives index 3, which is not
                    // below the child count, so -1 appends it at the end. Without a thumbnail,
                    // index 0 puts it beneath every other child.
                    int index = 0;
                    if (thumbnailView != null) {
                        index = playerFrame.indexOfChild(thumbnailView) + 1;
                        if (index >= playerFrame.getChildCount())
                            index = -1; //add at end of list
                    }
                    playerFrame.addView(playerView, index, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }
            }

            playerController.bindMedia(uri, videoType, 0, duration);

            presenter.startUpdateTime();

            playerFrame.requestLayout();
            // Reapplies the retained mute state to the newly attached player through
            // updatePlayback.
            setMute(mute);

            final EventListener listener = eventListenerWeakReference.get();
            if (listener != null)
                listener.onPlayerAttached(this);
        }
    }

    @Override
    public void removePlayer() {
        removePlayer(true);
    }

    @Override
    public void removePlayer(boolean force) {
        final CellItemPlayerPresenter presenter = this.presenter;

        // A non-forced removal returns without change when presenter.checkPoolCanGet() reports
        // true, keeping the player attached.
        if (!force && presenter.checkPoolCanGet()) {
            return;
        }

        presenter.stopUpdateTime();

        // Cleared even when no player is attached, so the next setupVideo takes the view from the
        // new container.
        playerView = null;
        if (player != null) {
            if (listener != null) {
                player.removeListener(listener);
                listener = null;
            }

            playerController.bindPlayer(null);

            // The container goes back to the presenter together with the force flag. After that
            // the player, container and listener references are dropped and updatePlayback
            // switches to the thumbnail state.
            presenter.releasePlayer(container, force);

            final EventListener listener = eventListenerWeakReference.get();
            if (listener != null)
                listener.onPlayerDetached(this);
        }

        listener = null;
        player = null;
        container = null;

        updatePlayback();
    }
}
