// Stand-in for ExoPlayer 2.14's extension-mediasession MediaSessionConnector (not served at 2.14): session commands go to the player
// through the ControlDispatcher; the player's state, metadata and queue are published to the session.
package com.google.android.exoplayer2.ext.mediasession;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ControlDispatcher;
import com.google.android.exoplayer2.DefaultControlDispatcher;
import com.google.android.exoplayer2.Player;

public class MediaSessionConnector {
    public interface MediaMetadataProvider {
        MediaMetadataCompat getMetadata(Player player);
    }

    public interface PlaybackPreparer {
        long getSupportedPrepareActions();

        void onPrepare(boolean playWhenReady);

        void onPrepareFromMediaId(String mediaId, boolean playWhenReady, Bundle extras);

        void onPrepareFromSearch(String query, boolean playWhenReady, Bundle extras);

        void onPrepareFromUri(Uri uri, boolean playWhenReady, Bundle extras);

        boolean onCommand(Player player, ControlDispatcher controlDispatcher, String command, Bundle extras, ResultReceiver cb);
    }

    private static final long PLAYER_ACTIONS = PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE
            | PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_STOP | PlaybackStateCompat.ACTION_SEEK_TO;

    private final MediaSessionCompat mediaSession;
    private final Player.EventListener playerListener = new Player.EventListener() {
        @Override
        public void onEvents(Player player, Player.Events events) {
            if (events.contains(Player.EVENT_TIMELINE_CHANGED)) invalidateMediaSessionQueue();
            invalidateMediaSessionMetadata();
            invalidatePlaybackState();
        }
    };
    private Player player;
    private ControlDispatcher controlDispatcher = new DefaultControlDispatcher();
    private MediaMetadataProvider metadataProvider;
    private PlaybackPreparer preparer;
    private TimelineQueueNavigator queueNavigator;

    public MediaSessionConnector(MediaSessionCompat mediaSession) {
        this.mediaSession = mediaSession;
    }

    public void setControlDispatcher(ControlDispatcher controlDispatcher) {
        this.controlDispatcher = controlDispatcher;
    }

    public void setMediaMetadataProvider(MediaMetadataProvider provider) {
        metadataProvider = provider;
        invalidateMediaSessionMetadata();
    }

    public void setPlaybackPreparer(PlaybackPreparer preparer) {
        this.preparer = preparer;
        invalidatePlaybackState();
    }

    public void setQueueNavigator(TimelineQueueNavigator navigator) {
        queueNavigator = navigator;
        invalidateMediaSessionQueue();
    }

    /** Session callbacks run on the player's application looper; null detaches the session from the player. */
    public void setPlayer(Player player) {
        // Unlike the library, which rejects a player whose application looper differs from the
        // connector's, this accepts any looper.
        if (this.player != null) this.player.removeListener(playerListener);
        this.player = player;
        mediaSession.setCallback(player == null ? null : new SessionCallback(), player == null ? null : new Handler(player.getApplicationLooper()));
        if (player != null) player.addListener(playerListener);
        invalidateMediaSessionQueue();
        invalidateMediaSessionMetadata();
        invalidatePlaybackState();
    }

    public void invalidateMediaSessionQueue() {
        if (player != null && queueNavigator != null) queueNavigator.publishQueue(player);
    }

    /**
     * With no provider this publishes empty metadata, whereas the library's connector defaults to
     * a DefaultMediaMetadataProvider.
     */
    public void invalidateMediaSessionMetadata() {
        MediaMetadataCompat metadata = player != null && metadataProvider != null ? metadataProvider.getMetadata(player) : null;
        mediaSession.setMetadata(metadata != null ? metadata : new MediaMetadataCompat.Builder().build());
    }

    private void invalidatePlaybackState() {
        PlaybackStateCompat.Builder state = new PlaybackStateCompat.Builder();
        if (player == null) {
            mediaSession.setPlaybackState(state.setState(PlaybackStateCompat.STATE_NONE, 0, 0).build());
            return;
        }
        int sessionState;
        switch (player.getPlaybackState()) {
            case Player.STATE_BUFFERING:
                sessionState = player.getPlayWhenReady() ? PlaybackStateCompat.STATE_BUFFERING : PlaybackStateCompat.STATE_PAUSED;
                break;
            case Player.STATE_READY:
                sessionState = player.getPlayWhenReady() ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED;
                break;
            case Player.STATE_ENDED:
                sessionState = PlaybackStateCompat.STATE_STOPPED;
                break;
            default:
                sessionState = player.getPlayerError() != null ? PlaybackStateCompat.STATE_ERROR : PlaybackStateCompat.STATE_NONE;
        }
        long actions = PLAYER_ACTIONS | (preparer != null ? preparer.getSupportedPrepareActions() : 0)
                | (queueNavigator != null ? queueNavigator.getSupportedActions(player) : 0);
        float speed = sessionState == PlaybackStateCompat.STATE_PLAYING ? player.getPlaybackParameters().speed : 0f;
        mediaSession.setPlaybackState(state.setActions(actions)
                .setActiveQueueItemId(queueNavigator != null ? player.getCurrentWindowIndex() : MediaSessionCompat.QueueItem.UNKNOWN_ID)
                .setBufferedPosition(player.getBufferedPosition())
                .setState(sessionState, player.getCurrentPosition(), speed)
                .build());
    }

    private boolean prepares(long action) {
        return preparer != null && (preparer.getSupportedPrepareActions() & action) != 0;
    }

    private final class SessionCallback extends MediaSessionCompat.Callback {
        /**
         * Commands are not checked against enabled playback actions as the library does, so play,
         * pause, stop and seek always reach the dispatcher.
         */
        @Override
        public void onPlay() {
            if (player.getPlaybackState() == Player.STATE_IDLE) {
                if (prepares(PlaybackStateCompat.ACTION_PREPARE)) preparer.onPrepare(true);
                else controlDispatcher.dispatchPrepare(player);
            } else if (player.getPlaybackState() == Player.STATE_ENDED) {
                controlDispatcher.dispatchSeekTo(player, player.getCurrentWindowIndex(), C.TIME_UNSET);
            }
            controlDispatcher.dispatchSetPlayWhenReady(player, true);
        }

        @Override
        public void onPause() {
            controlDispatcher.dispatchSetPlayWhenReady(player, false);
        }

        @Override
        public void onStop() {
            controlDispatcher.dispatchStop(player, true);
        }

        @Override
        public void onSeekTo(long position) {
            controlDispatcher.dispatchSeekTo(player, player.getCurrentWindowIndex(), position);
        }

        @Override
        public void onSkipToNext() {
            if (queueNavigator != null) controlDispatcher.dispatchNext(player);
        }

        @Override
        public void onSkipToPrevious() {
            if (queueNavigator != null) controlDispatcher.dispatchPrevious(player);
        }

        @Override
        public void onSkipToQueueItem(long id) {
            if (queueNavigator != null) queueNavigator.onSkipToQueueItem(player, controlDispatcher, id);
        }

        @Override
        public void onPrepare() {
            if (prepares(PlaybackStateCompat.ACTION_PREPARE)) preparer.onPrepare(false);
        }

        @Override
        public void onPrepareFromMediaId(String mediaId, Bundle extras) {
            if (prepares(PlaybackStateCompat.ACTION_PREPARE_FROM_MEDIA_ID)) preparer.onPrepareFromMediaId(mediaId, false, extras);
        }

        @Override
        public void onPlayFromMediaId(String mediaId, Bundle extras) {
            if (prepares(PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID)) preparer.onPrepareFromMediaId(mediaId, true, extras);
        }

        @Override
        public void onPrepareFromSearch(String query, Bundle extras) {
            if (prepares(PlaybackStateCompat.ACTION_PREPARE_FROM_SEARCH)) preparer.onPrepareFromSearch(query, false, extras);
        }

        @Override
        public void onPlayFromSearch(String query, Bundle extras) {
            if (prepares(PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH)) preparer.onPrepareFromSearch(query, true, extras);
        }

        @Override
        public void onPrepareFromUri(Uri uri, Bundle extras) {
            if (prepares(PlaybackStateCompat.ACTION_PREPARE_FROM_URI)) preparer.onPrepareFromUri(uri, false, extras);
        }

        @Override
        public void onPlayFromUri(Uri uri, Bundle extras) {
            if (prepares(PlaybackStateCompat.ACTION_PLAY_FROM_URI)) preparer.onPrepareFromUri(uri, true, extras);
        }

        @Override
        public void onCommand(String command, Bundle extras, ResultReceiver cb) {
            if (preparer != null) preparer.onCommand(player, controlDispatcher, command, extras, cb);
        }
    }
}
