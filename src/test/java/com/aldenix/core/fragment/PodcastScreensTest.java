/*
 * Tests a feed's podcast screens, with episodes, categories, plays and counts written straight
 * into the server's nodes in the shape the app sends them. talks sets up Ann's feed with its forum
 * and two episodes and fills the feed and forum fields that podcast, counts and podcastRef read.
 * Screens are reached by clicks, swipe actions and dialog answers, and next waits for a new top
 * fragment of the expected class before returning its view. The checks wait on visible text or on
 * values read back from the server.
 */
package com.aldenix.core.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aldenix.core.Manager.FireBaseManager;
import com.aldenix.core.R;
import com.aldenix.core.activity.HomePageActivity;
import com.aldenix.core.app.Session;
import com.aldenix.core.fragment.podcast.EditPodcastTitleFragment;
import com.aldenix.core.fragment.podcast.FeedPodcastsFragment;
import com.aldenix.core.fragment.podcast.PodcastsLibraryFragment;
import com.aldenix.core.fragment.setting.ForumSettingGroupFragment;
import com.aldenix.core.fragment.users.AllUsersPlaysFragment;
import com.aldenix.core.managers.SHOperationManager;
import com.aldenix.core.managers.SHPlayManager;
import com.aldenix.core.managers.SHUserManager;
import com.aldenix.core.managers.enums.ChannelType;
import com.aldenix.core.managers.utils.RxFbUtils;
import com.aldenix.core.model.Feed;
import com.aldenix.core.model.Forum;
import com.aldenix.core.model.User;
import com.aldenix.core.ui.navigation.actions.ActionGoChat;
import com.aldenix.core.ui.navigation.actions.ActionToChatSettings;
import com.aldenix.core.ui.navigation.actions.ActionToPodcastLibrary;
import com.aldenix.core.ui.utils.SwipeActions;
import com.google.firebase.database.DatabaseReference;


import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.aldenix.core.app.Session.answer;
import static com.aldenix.core.app.Session.await;
import static com.aldenix.core.app.Session.serverValue;
import static com.aldenix.core.app.Session.write;
import static com.aldenix.core.app.Session.waitFor;

/** A feed's podcasts screens, reached through the app's own buttons, over the stand-in server's tree. */
@RunWith(RobolectricTestRunner.class)
public class PodcastScreensTest {

    /**
     * feed and forum are set by talks or by a test, and activity by the test or
     * openPodcastsOfMyFeed; next, podcast, counts and podcastRef need them set first.
     */
    private HomePageActivity activity;
    private Feed feed;
    private Forum forum;

    @Test
    public void myPodcastsListTheirCategoriesShowPlaysAndAnEpisodeIsRenamedBySwipe() throws Exception {
        // With categories on, the feed's podcasts button opens the category list first; with them
        // off it shows the episodes directly.
        talks(true);
        View categories = openPodcastsOfMyFeed();
        waitFor(() -> shows(categories, "News"));
        View episodes = next(() -> Session.click(categories.findViewById(R.id.forumsList), "News"), FeedPodcastsFragment.class);
        // "1 play" comes from the playsCount of 1 seeded on p2.
        waitFor(() -> shows(episodes, "Episode two") && shows(episodes, "1 play"));

        RecyclerView list = episodes.findViewById(R.id.forumsList);
        // The wait above ensures the row showing "Episode two" exists, so its adapter position is
        // a real row.
        List<SwipeActions.Action> actions = ((FeedPodcastsFragment) Session.top(activity))
                .provideRightActions(new SwipeActions(), list, list.getChildAdapterPosition(row(list, "Episode two")));
        actions.get(0).getListener().invoke(actions.get(0), done -> Unit.INSTANCE);
        View edit = next(() -> answer(activity.getString(R.string.edit_title)), EditPodcastTitleFragment.class);
        ((EditText) edit.findViewById(R.id.et_feed_descr)).setText("Episode 2");
        edit.findViewById(R.id.tvNext).performClick();
        // The rename must reach p2's title on the server; the wait compares it with equals.
        waitFor(() -> "Episode 2".equals(serverValue(podcastRef("p2").child("title"))));
    }

    @Test
    public void theForumChipOpensTheForumAndThePlaysNameTheListeners() throws Exception {
        User bob = listener("Bob");
        User cy = listener("Cy");
        talks(false);
        // Three plays are recorded, two by Bob and one by Cy, matching the seeded playsCount of 2
        // on p1 and 1 on p2; two different users give "2 listeners".
        write(SHPlayManager.INSTANCE.markAsPlay(bob.getUid(), ChannelType.FEED, feed.getId(), "p1"));
        write(SHPlayManager.INSTANCE.markAsPlay(bob.getUid(), ChannelType.FEED, feed.getId(), "p2"));
        write(SHPlayManager.INSTANCE.markAsPlay(cy.getUid(), ChannelType.FEED, feed.getId(), "p1"));
        View episodes = openPodcastsOfMyFeed();
        waitFor(() -> shows(episodes, "Episode one") && shows(episodes, "3 plays"));

        View plays = next(() -> episodes.findViewById(R.id.tvMembers).performClick(), AllUsersPlaysFragment.class);
        // "Bob news" and "Cy news" are the feed names that listener stores in each profile.
        waitFor(() -> shows(plays, "Bob news") && shows(plays, "Cy news") && shows(plays, "2 listeners"));
        activity.onBackPressed();
        waitFor(() -> Session.top(activity) instanceof FeedPodcastsFragment && Session.top(activity).getView() != null);
        // The row is looked up again in the view of the current top fragment after the back press.
        View again = Session.top(activity).requireView();
        waitFor(() -> row(again.findViewById(R.id.forumsList), "Episode one") != null);
        // Episode one is the episode linked to the forum, so its chip must open the ForumFragment
        // named "Talks club".
        next(() -> row(again.findViewById(R.id.forumsList), "Episode one").findViewById(R.id.openForum).performClick(), ForumFragment.class);
        waitFor(() -> shows(Session.top(activity).requireView(), "Talks club"));
    }

    @Test
    public void podcastsLinkToAForumFromItsSettings() throws Exception {
        talks(false);
        activity = Session.startOnMainHub();
        activity.navigate(new ActionToChatSettings(forum));
        waitFor(() -> Session.top(activity) instanceof ForumSettingGroupFragment && Session.top(activity).getView() != null);
        View link = next(() -> Session.top(activity).requireView().findViewById(R.id.ll_link_podcast).performClick(), PodcastLinkFragment.class);
        // Episode one starts in the selected list because talks links p1 to the forum.
        waitFor(() -> shows(link.findViewById(R.id.selectedList), "Episode one"));
        ((EditText) link.findViewById(R.id.searchBar)).setText("two");
        // The click is inside the wait, so it is retried until the filtered list shows "Episode
        // two".
        waitFor(() -> !shows(link.findViewById(R.id.selectedList), "Episode one") && Session.click(link.findViewById(R.id.unselectedList), "Episode two"));
        // The link must move: p2 points at the forum and p1's linkedForumId is gone.
        waitFor(() -> forum.getId().equals(serverValue(podcastRef("p2").child("linkedForumId"))) && serverValue(podcastRef("p1").child("linkedForumId")) == null);
    }

    @Test
    public void libraryListsAFollowedPodcastFeed() throws Exception {
        Session.signUp("Bea");
        // Bea is still the signed-in user when her feed is made, so Radio is hers; Ann signs up
        // afterwards and follows it.
        feed = feed("Radio");
        podcast("r1", "Radio one", Map.of());
        counts(1, false);
        Session.signUp("Ann");
        write(SHOperationManager.INSTANCE.joinChannel(feed));
        activity = Session.startOnMainHub();
        View library = next(() -> activity.navigate(new ActionToPodcastLibrary()), PodcastsLibraryFragment.class);
        waitFor(() -> Session.click(library.findViewById(R.id.forumsList), "Radio"));
        waitFor(() -> Session.top(activity) instanceof FeedPodcastsFragment && shows(Session.top(activity).requireView(), "Radio one"));
    }

    /** Ann's feed "Talks" with its forum, two episodes (one linked to the forum, one in the category "News") and the counts the backend keeps. */
    private void talks(boolean categories) throws InterruptedException {
        Session.signUp("Ann");
        feed = feed("Talks");
        forum = new Forum();
        forum.setName("Talks club");
        forum.setFeedId(feed.getId());
        // The forum is tied to the feed by feedId and created with no members and no parent.
        write(SHOperationManager.INSTANCE.createChannelWithUsers(forum, Collections.emptyList(), null, true));
        podcast("p1", "Episode one", Map.of("linkedForumId", forum.getId(), "playsCount", 2));
        podcast("p2", "Episode two", Map.of("podcastCategory", "news", "playsCount", 1));
        // The category key is the feed id plus "_news", matching the podcastCategory "news" set on
        // p2; its count is 1.
        write(RxFbUtils.INSTANCE.setValue(FireBaseManager.INSTANCE.returnPodcastCategoriesDataBaseReference().child(feed.getId() + "_news"),
                Map.of("feedId", feed.getId(), "name", "News", "count", 1)));
        counts(2, categories);
    }

    /** A user with a feed of their own, and the profile the backend keeps for them. */
    private static User listener(String name) throws InterruptedException {
        User user = Session.signUp(name);
        // The user's own feed gives the feedName that the plays screen shows after the name.
        Feed own = feed(name + " news");
        write(RxFbUtils.INSTANCE.setValue(FireBaseManager.INSTANCE.getProfilesRef().child(user.getUid()),
                Map.of("firstName", name, "userName", name, "feedId", own.getId(), "feedName", own.getName())));
        return user;
    }

    private static Feed feed(String name) throws InterruptedException {
        Feed feed = new Feed();
        feed.setName(name);
        write(SHOperationManager.INSTANCE.createFeed(feed));
        // The wait ends once the cached user's feedId equals the new feed's id, so the feed
        // belongs to the user signed in at the time.
        waitFor(() -> feed.getId().equals(SHUserManager.INSTANCE.getCachedUser().getFeedId()));
        return feed;
    }

    /** A podcast message as the app sends it. */
    private void podcast(String id, String title, Map<String, Object> extra) throws InterruptedException {
        // Map.of is immutable, so extra is copied first; the standard fields then overwrite any
        // same keys in extra.
        Map<String, Object> value = new HashMap<>(extra);
        // fromID takes the feed's admin id, so the feed must have been created before this call.
        value.putAll(Map.of("id", id, "type", "podcast", "streamId", feed.getId(), "groupType", "feed", "title", title,
                "displayName", feed.getName(), "fromID", feed.getAdminId()));
        write(RxFbUtils.INSTANCE.setValue(podcastRef(id), value));
    }

    /** The feed's counts the backend keeps, and its setting for podcast categories. */
    private void counts(int podcasts, boolean categories) throws InterruptedException {
        // updateChildValues merges only these three children and leaves the rest of the feed's
        // node as it was.
        write(RxFbUtils.INSTANCE.updateChildValues(FireBaseManager.INSTANCE.returnFeedDataBaseReference().child(feed.getId()),
                Map.of("podcastCount", podcasts, "lastPodcast", System.currentTimeMillis(), "allowPodcastCategories", categories)));
    }

    /** The app from its start, my feed opened from the main hub, then its podcasts button. */
    private View openPodcastsOfMyFeed() throws InterruptedException {
        activity = Session.startOnMainHub();
        activity.navigate(new ActionGoChat(feed, ActionGoChat.Type.FROM_MAIN));
        // The podcasts button must be shown, not just present, before it is clicked.
        waitFor(() -> Session.top(activity) instanceof FeedFragment && Session.top(activity).requireView().findViewById(R.id.feed_podcasts).isShown());
        return next(() -> Session.top(activity).requireView().findViewById(R.id.feed_podcasts).performClick(), FeedPodcastsFragment.class);
    }

    /**
     * Allows steps that throw InterruptedException to be written as lambdas.
     */
    private interface Step {
        void run() throws InterruptedException;
    }

    /** Runs the step and returns the view of the new screen it opens. */
    private View next(Step step, Class<?> screen) throws InterruptedException {
        Object before = Session.top(activity);
        step.run();
        // The identity check needs a new instance: going from categories to episodes opens a
        // second FeedPodcastsFragment, which a class check alone would accept straight away.
        waitFor(() -> Session.top(activity) != before && screen.isInstance(Session.top(activity)) && Session.top(activity).getView() != null);
        return Session.top(activity).requireView();
    }

    private DatabaseReference podcastRef(String id) {
        return FireBaseManager.INSTANCE.returnFeedTweetDataBaseReference().child(feed.getId()).child(id);
    }

    /** The list's row that shows this text. */
    private static View row(RecyclerView list, String text) {
        // Only the list's laid-out child views are searched; null means no current row shows the
        // text.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) return list.getChildAt(i);
        }
        return null;
    }

    private static boolean shows(View view, String text) {
        // A hidden view stops the search at once, so none of its children can match.
        if (!view.isShown()) return false;
        if (view instanceof TextView) return ((TextView) view).getText().toString().contains(text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
