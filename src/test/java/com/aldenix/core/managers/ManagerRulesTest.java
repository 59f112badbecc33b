/*
 * Checks rules the managers keep, each through the operation manager's own calls. A second like by
 * the same user leaves one stored like, and a dislike clears it as seen by a likes monitor. Asking
 * twice for a dialog with the same user returns the same stream, and a dialog with oneself fails.
 * A blank feed search leaves out a feed with no posts, and a podcast monitor over a feed keeps
 * only entries typed as podcasts. Monitors are opened through a watch handle that each test closes
 * at its end.
 */
package com.aldenix.core.managers;

import com.aldenix.core.Manager.FireBaseManager;
import com.aldenix.core.adapter.ExploreFeedsAdapter;
import com.aldenix.core.managers.utils.SHSearchManager;
import com.aldenix.core.managers.utils.SHSearchManager.Provider.LoadingState;
import com.aldenix.core.model.Feed;
import com.aldenix.core.model.Message;
import com.aldenix.core.model.User;
import com.aldenix.core.model.base.StreamBase;
import com.aldenix.core.monitor.Monitor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static com.aldenix.core.app.Session.await;
import static com.aldenix.core.app.Session.signUp;
import static com.aldenix.core.app.Session.waitFor;
import static com.aldenix.core.managers.ManagersTest.feed;
import static com.aldenix.core.managers.ManagersTest.group;
import static com.aldenix.core.managers.ManagersTest.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/** Rules the managers' jobs rest on: one like per user, dialogs by id, what the lists leave out. */
@RunWith(RobolectricTestRunner.class)
public class ManagerRulesTest {

    @Test
    public void likingTwiceCountsOnceAndDislikeRemovesIt() throws Exception {
        User ann = signUp("Ann");
        Message msg = send(group(), ann, "Like me");
        // The same like is sent twice; the later check of exactly one stored like is what proves
        // the second is not counted.
        await(SHOperationManager.INSTANCE.likeMessage(msg));
        await(SHOperationManager.INSTANCE.likeMessage(msg));
        // The manager's own likes monitor is awaited to hold data before a per-message watch is
        // opened.
        waitFor(() -> SHLikesManager.INSTANCE.getMessageLikesMonitor().hasStored());
        // Held to the end: a dropped reference releases the monitor when collected.
        var watch = SHLikesManager.INSTANCE.watchForMessageLikes(msg.getId());
        SHLikesManager.LikesMonitor likes = watch.get();
        waitFor(() -> likes.getStored().size() > 0);
        // Exactly one, not at least one: a counted second like from the same user would make this
        // two.
        assertEquals(1, likes.getStored().size());

        // Disliked from the local copy, before the monitor's first server answer is delivered.
        await(SHOperationManager.INSTANCE.dislikeMessage(msg).toSingleDefault(0));
        // Both conditions must hold at once, so the wait ends only when the monitor is ready and
        // has dropped the like.
        waitFor(() -> likes.getStateEvent() == Monitor.StateEvent.READY && likes.getStored().isEmpty());
        watch.close();
    }

    @Test
    public void aSecondDialogRequestFindsTheFirstDialog() throws Exception {
        User bob = signUp("Bob");
        signUp("Ann");
        // Both requests ask for a dialog with Bob while Ann is the last user signed up.
        StreamBase first = await(SHOperationManager.INSTANCE.getOrCreateDialogWith(bob, null, null, null));
        StreamBase second = await(SHOperationManager.INSTANCE.getOrCreateDialogWith(bob, null, null, null));
        assertEquals(first.getId(), second.getId());
        assertEquals("Ann, Bob", second.getName());
    }

    @Test
    public void aDialogWithOneselfIsRefused() throws Exception {
        User ann = signUp("Ann");
        // A dialog with the signed-in user herself must fail, and the failure is expected to come
        // out of await as an AssertionError.
        assertThrows(AssertionError.class, () -> await(SHOperationManager.INSTANCE.getOrCreateDialogWith(ann, null, null, null)));
    }

    @Test
    public void blankSearchHidesAFeedWithoutPosts() throws Exception {
        signUp("Ann");
        Feed feed = feed("Quokka Hour");
        SHSearchManager.FeedProvider provider = new SHSearchManager.FeedProvider("feeds", SHSearchManager.FeedProvider.Mode.Top);
        List<LoadingState> states = new ArrayList<>();
        // Subscribing before start means the LOADING state cannot be missed.
        provider.getLoading().subscribe(states::add);
        provider.start();
        // A null query stands for the blank search.
        provider.search(null);
        // Requiring LOADING to have been seen and IDLE to be the latest state means a full load
        // has ended, not just the idle state before loading began.
        waitFor(() -> states.contains(LoadingState.LOADING) && states.get(states.size() - 1) == LoadingState.IDLE);
        for (Feed found : ((ExploreFeedsAdapter) provider.getAdapter()).getFeedList()) {
            // The new feed has no posts, so it must be absent from the results; an empty result
            // list also passes.
            assertTrue(!feed.getId().equals(found.getId()));
        }
    }

    @Test
    public void podcastListLeavesOutOtherMessages() throws Exception {
        String feedId = UUID.randomUUID().toString();
        var watch = SHPodcastManager.INSTANCE.watchForPodcasts(feedId, true);
        SHPodcastManager.PodcastsMonitor monitor = watch.get();
        // The text entry is written before the podcast, so by the time p1 shows up t1 has had its
        // chance to arrive and its absence means something.
        put(feedId, "t1", "text");
        put(feedId, "p1", "podcast");
        waitFor(() -> monitor.getStoredById("p1") != null);
        assertNull(monitor.getStoredById("t1"));
        watch.close();
    }

    private static void put(String feedId, String id, String type) {
        Map<String, Object> message = new HashMap<>();
        message.put("id", id);
        message.put("type", type);
        message.put("streamId", feedId);
        message.put("groupType", "feed");
        // Entries are written straight under the feed's node, keyed by id, with no completion
        // listener, without going through the managers.
        FireBaseManager.INSTANCE.returnFeedTweetDataBaseReference().child(feedId).child(id).setValue(message, null);
    }
}
