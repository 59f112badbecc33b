/*
 * Exercises the app's main jobs end to end through the managers and the Firebase database. Sign-up
 * writes a user both to the database and to local storage, and a dialog message sent by one user
 * is read by the other after switching accounts. A like shows up in the likes monitor, a podcast
 * written to a feed reaches the podcast monitor, and a feed search finds a new feed by name. The
 * static helpers feed, group and send create data and block until it exists, and ManagerRulesTest
 * reuses them.
 */
package com.aldenix.core.managers;

import com.aldenix.core.Manager.FireBaseManager;
import com.aldenix.core.adapter.ExploreFeedsAdapter;
import com.aldenix.core.managers.enums.ChannelType;
import com.aldenix.core.managers.utils.SHSearchManager;
import com.aldenix.core.model.Channel;
import com.aldenix.core.model.Feed;
import com.aldenix.core.model.Message;
import com.aldenix.core.model.Podcast;
import com.aldenix.core.model.User;
import com.aldenix.core.model.base.StreamBase;
import com.aldenix.core.app.Session;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import io.reactivex.Single;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static com.aldenix.core.app.Session.await;
import static com.aldenix.core.app.Session.signUp;
import static com.aldenix.core.app.Session.waitFor;
import static org.junit.Assert.assertEquals;

/** The app's jobs through its managers against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ManagersTest {

    @Test
    public void createdUserIsOnTheServerAndStoredLocally() throws Exception {
        User ann = signUp("Ann");
        // The user is read back straight from the database under its uid, not through the
        // managers, so this checks what was actually stored remotely.
        User remote = read(FireBaseManager.INSTANCE.returnUserDataBaseReference().child(ann.getUid())).getValue(User.class);
        assertEquals("Ann", remote.getFirstName());
        // The saved copy is compared by uid and name to show the same user was also kept locally.
        User local = SHUserManager.INSTANCE.getSavedUser();
        assertEquals(ann.getUid(), local.getUid());
        assertEquals("Ann", local.getFirstName());
    }

    @Test
    public void dialogMessageReachesTheOtherUsersMonitor() throws Exception {
        User bob = signUp("Bob");
        User ann = signUp("Ann");
        StreamBase dialog = await(SHOperationManager.INSTANCE.getOrCreateDialogWith(bob, null, null, null));
        Message msg = send(dialog, ann, "Hello Bob");

        // Log out and local data deletion run in that order as one chain; toSingleDefault turns
        // the completable into a single so await can block on it.
        await(SHOperationManager.INSTANCE.logOut().andThen(SHOperationManager.INSTANCE.deleteLocalData()).toSingleDefault(0));
        Session.signIn(bob.getPhone());
        // Sign-in finishes asynchronously, so the test waits for the current uid to become Bob's
        // before watching messages.
        waitFor(() -> bob.getUid().equals(SHUserManager.INSTANCE.getCurrentUid()));
        // Held to the end: a dropped reference releases the monitor when collected.
        var watch = SHMessageManager.INSTANCE.watchForMessages(dialog.getId(), null, ChannelType.GROUP, true);
        SHMessageManager.MessagesMonitor monitor = watch.get();
        waitFor(() -> monitor.getStoredById(msg.getId()) != null);
        Message got = monitor.getStoredById(msg.getId()).getValue();
        assertEquals("Hello Bob", got.getContent());
        assertEquals(ann.getUid(), got.getFromID());
        watch.close();
    }

    @Test
    public void likeIsCounted() throws Exception {
        User ann = signUp("Ann");
        Message msg = send(group(), ann, "Like me");
        await(SHOperationManager.INSTANCE.likeMessage(msg));
        var watch = SHLikesManager.INSTANCE.watchForMessageLikes(msg.getId());
        SHLikesManager.LikesMonitor likes = watch.get();
        waitFor(() -> likes.getStored().size() == 1);
        // The one stored like must carry Ann's uid as its user id.
        assertEquals(ann.getUid(), likes.getStored().get(0).getValue().getUser_id());
        watch.close();
    }

    @Test
    public void podcastListIsWatched() throws Exception {
        String feedId = UUID.randomUUID().toString();
        Map<String, Object> podcast = new HashMap<>();
        podcast.put("id", "p1");
        podcast.put("type", "podcast");
        podcast.put("streamId", feedId);
        podcast.put("groupType", "feed");
        podcast.put("title", "Episode one");
        // The monitor is opened before the podcast is written, so the entry must arrive as a later
        // change rather than in the monitor's first read.
        var watch = SHPodcastManager.INSTANCE.watchForPodcasts(feedId, true);
        SHPodcastManager.PodcastsMonitor monitor = watch.get();
        FireBaseManager.INSTANCE.returnFeedTweetDataBaseReference().child(feedId).child("p1").setValue(podcast, null);
        waitFor(() -> monitor.getStoredById("p1") != null);
        Podcast got = monitor.getStoredById("p1").getValue();
        // The title is read from the attached message, so the flat fields written into the map
        // must be parsed into the podcast's message.
        assertEquals("Episode one", got.getAttachedMessage().getTitle());
        watch.close();
    }

    @Test
    public void searchReturnsTheMatchingFeed() throws Exception {
        signUp("Ann");
        Feed feed = feed("Zebracorn Radio");
        SHSearchManager.FeedProvider provider = new SHSearchManager.FeedProvider("feeds", SHSearchManager.FeedProvider.Mode.Top);
        provider.start();
        // The query is lower case while the feed name is capitalised, so a match here relies on
        // the search ignoring case.
        provider.search("zebracorn");
        waitFor(() -> provider.getCount() > 0);
        List<Feed> found = ((ExploreFeedsAdapter) provider.getAdapter()).getFeedList();
        // Exactly one result is expected, so any other feed whose name also matches would fail
        // this test.
        assertEquals(1, found.size());
        assertEquals(feed.getId(), found.get(0).getId());
    }

    static Feed feed(String name) throws InterruptedException {
        Feed feed = new Feed();
        feed.setName(name);
        // createFeed completes without a value; toSingleDefault hands back the same Feed object,
        // which callers then use for its id.
        return await(SHOperationManager.INSTANCE.createFeed(feed).toSingleDefault(feed));
    }

    static StreamBase group() throws InterruptedException {
        Channel group = new Channel();
        group.setName("Walkers");
        return await(SHOperationManager.INSTANCE.createChannel(group).toSingleDefault(group));
    }

    static Message send(StreamBase chat, User from, String text) throws InterruptedException {
        // prepareMessage builds the message for this chat and sender; content is set afterwards,
        // and the same object is returned once sending completes.
        Message msg = SHMessageManager.INSTANCE.prepareMessage(chat, null, from, null);
        msg.setContent(text);
        return await(SHMessageManager.INSTANCE.sendTextMessage(msg).toSingleDefault(msg));
    }

    static DataSnapshot read(Query ref) throws InterruptedException {
        // Wraps a one-time database read in a Single so await can block until data or a
        // cancellation arrives.
        return await(Single.create(emitter -> ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                emitter.onSuccess(snapshot);
            }

            @Override
            public void onCancelled(DatabaseError error) {
                // Cancellation is turned into an error so await fails instead of waiting for a
                // value that never comes.
                emitter.onError(error.toException());
            }
        })));
    }
}
