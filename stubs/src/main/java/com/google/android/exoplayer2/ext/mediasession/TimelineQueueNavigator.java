// Stand-in for ExoPlayer 2.14's extension-mediasession TimelineQueueNavigator (not served at 2.14): publishes the player's windows as the session queue.
package com.google.android.exoplayer2.ext.mediasession;

import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ControlDispatcher;
import com.google.android.exoplayer2.Player;
import java.util.ArrayList;
import java.util.List;

public abstract class TimelineQueueNavigator {
    private final MediaSessionCompat mediaSession;

    public TimelineQueueNavigator(MediaSessionCompat mediaSession) {
        this.mediaSession = mediaSession;
    }

    /** The description of the window at windowIndex, shown as its queue item (whose id is the window index). */
    public abstract MediaDescriptionCompat getMediaDescription(Player player, int windowIndex);

    /**
     * Publishes every window, whereas the library caps the queue at maxQueueSize, 10 by default.
     */
    void publishQueue(Player player) {
        List<MediaSessionCompat.QueueItem> queue = new ArrayList<>();
        int count = player.getCurrentTimeline().getWindowCount();
        for (int i = 0; i < count; i++) queue.add(new MediaSessionCompat.QueueItem(getMediaDescription(player, i), i));
        mediaSession.setQueue(queue);
    }

    long getSupportedActions(Player player) {
        int count = player.getCurrentTimeline().getWindowCount();
        return (count > 1 ? PlaybackStateCompat.ACTION_SKIP_TO_QUEUE_ITEM : 0)
                | (player.hasNext() ? PlaybackStateCompat.ACTION_SKIP_TO_NEXT : 0)
                | (player.hasPrevious() ? PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS : 0);
    }

    void onSkipToQueueItem(Player player, ControlDispatcher dispatcher, long id) {
        if (id >= 0 && id < player.getCurrentTimeline().getWindowCount()) dispatcher.dispatchSeekTo(player, (int) id, C.TIME_UNSET);
    }
}
