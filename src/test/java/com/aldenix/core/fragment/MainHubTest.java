/*
 * Checks the main hub's pages and buttons against data seeded on the server. Each test signs up
 * users, seeds streams, posts, alerts or podcasts through the managers or raw database writes,
 * starts HomePageActivity on the hub, taps controls and waits for text in the chatList or for a
 * target fragment. shows searches visible text recursively, and showsInList reports every text and
 * item count of the list when its wait fails. swipe calls a row's swipe actions directly.
 * searchFrom and createFrom open a screen and return to the hub so that the next tab can be tried.
 * Subscriptions and server values are read back to check the effects of swipe actions.
 */
package com.aldenix.core.fragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.aldenix.core.Manager.FireBaseManager;
import com.aldenix.core.R;
import com.aldenix.core.activity.HomePageActivity;
import com.aldenix.core.app.Session;
import com.aldenix.core.db.dataAccess.SubscriptionDataAccess;
import com.aldenix.core.fragment.edit.EditProfilePageFragment;
import com.aldenix.core.fragment.forum.CreateForumSelectCategoreyFragment;
import com.aldenix.core.fragment.podcast.FeedPodcastsFragment;
import com.aldenix.core.fragment.search.SearchFeedFragment;
import com.aldenix.core.fragment.search.SearchForumFragment;
import com.aldenix.core.fragment.search.SearchGroupFragment;
import com.aldenix.core.fragment.setting.ChatColorSettingsFragment;
import com.aldenix.core.fragment.setting.SettingPageFragment;
import com.aldenix.core.managers.SHMessageManager;
import com.aldenix.core.managers.SHOperationManager;
import com.aldenix.core.managers.SHUserManager;
import com.aldenix.core.managers.utils.RxFbUtils;
import com.aldenix.core.model.Channel;
import com.aldenix.core.model.Feed;
import com.aldenix.core.model.Forum;
import com.aldenix.core.model.Message;
import com.aldenix.core.model.Subscription;
import com.aldenix.core.model.User;
import com.aldenix.core.model.base.StreamBase;
import com.aldenix.core.ui.navigation.actions.ActionGoMain;
import com.aldenix.core.ui.utils.SwipeActions;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static com.aldenix.core.app.Session.answer;
import static com.aldenix.core.app.Session.await;
import static com.aldenix.core.app.Session.tap;
import static com.aldenix.core.app.Session.write;
import static com.aldenix.core.app.Session.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main hub: its pages open by their tab controls and show what the stand-in server holds; its buttons lead on. */
@RunWith(RobolectricTestRunner.class)
public class MainHubTest {

    /**
     * Set by each test before top, page, swipe, searchFrom or createFrom are used, since they all
     * read the current hub from it.
     */
    private HomePageActivity activity;

    @Test
    public void feedHomeShowsPostsOfFollowedFeeds() throws Exception {
        // followFeedOf ends with Ann's sign-up and her joining the feed, so the hub starts after
        // she follows it.
        followFeedOf(Session.signUp("Bea"), "Birds", "First light at the lake");
        activity = Session.startOnMainHub();
        tap(activity, R.id.feed_button);
        // The feed tab is opened first and then its home sub-tab, where followed feeds' posts are
        // listed.
        tap(activity, R.id.home_button);
        showsInList("First light at the lake");
    }

    @Test
    public void feedTabsListFollowedFeedsAndTheirDirectMessages() throws Exception {
        User bea = Session.signUp("Bea");
        Feed feed = followFeedOf(bea, "Birds", "Dawn");
        // Bea is fetched again as a remote User so she can be passed as the member of a direct
        // channel under the feed.
        User beaAsFeed = await(SHUserManager.INSTANCE.getRemoteUser(bea.getUid(), false).toSingle());
        // With the feed as parent, create passes false as the last flag of createChannelWithUsers.
        create(new Channel(), Collections.singletonList(beaAsFeed), feed);
        activity = Session.startOnMainHub();
        tap(activity, R.id.feed_view);
        showsInList("Birds");
        tap(activity, R.id.direct_button);
        // The selected state of direct_button shows that the tap switched the tab before the list
        // is checked.
        assertTrue(page().findViewById(R.id.direct_button).isSelected());
        showsInList("Birds");
    }

    @Test
    public void groupsPageListsMyGroup() throws Exception {
        Session.signUp("Ann");
        create(named(new Channel(), "Hikers"), Collections.emptyList(), null);
        activity = Session.startOnMainHub();
        tap(activity, R.id.group_button);
        showsInList("Hikers");
    }

    @Test
    public void forumsPageListsMyForumAndItsDirectMessages() throws Exception {
        User bea = Session.signUp("Bea");
        Session.signUp("Ann");
        Forum forum = create(named(new Forum(), "Chess club"), Collections.emptyList(), null);
        // A direct channel with Bea under the forum; its row is expected to show her name on the
        // forum's direct tab.
        create(new Channel(), Collections.singletonList(bea), forum);
        activity = Session.startOnMainHub();
        tap(activity, R.id.forum_button);
        tap(activity, R.id.home_forum_button);
        showsInList("Chess club");
        tap(activity, R.id.direct_forum_button);
        showsInList("Bea");
    }

    @Test
    public void alertsPageShowsWhoJoinedMyGroup() throws Exception {
        User bea = Session.signUp("Bea");
        User ann = Session.signUp("Ann");
        Channel group = create(named(new Channel(), "Hikers"), Collections.emptyList(), null);
        // The alert text is built from Bea's profile firstName and the group's name, as both waits
        // check.
        joinAlert(ann, "a1", bea, "Bea", group);
        activity = Session.startOnMainHub();
        tap(activity, R.id.iv_alert_button);
        showsInList("Bea joined your group");
        showsInList("Hikers");
    }

    /** Bea and Cid join my group as two alerts; when Bea's is taken back, the alerts page still shows Cid's. */
    @Test
    public void alertsPageKeepsCidsJoinWhenBeasJoinIsRemoved() throws Exception {
        User bea = Session.signUp("Bea");
        User cid = Session.signUp("Cid");
        User ann = Session.signUp("Ann");
        Channel group = create(named(new Channel(), "Hikers"), Collections.emptyList(), null);
        joinAlert(ann, "a1", bea, "Bea", group);
        // "a10" begins with "a1"; the test requires Cid's row under "a10" to survive the removal
        // of "a1".
        joinAlert(ann, "a10", cid, "Cid", group);
        activity = Session.startOnMainHub();
        tap(activity, R.id.iv_alert_button);
        showsInList("Bea joined your group");
        showsInList("Cid joined your group");
        // The entry is removed on the server while the page is open, so the list must drop Bea's
        // row without being reopened.
        write(RxFbUtils.INSTANCE.removeValue(FireBaseManager.INSTANCE.getActivityRef().child(ann.getUid()).child("a1")));
        waitFor(() -> !shows(page().findViewById(R.id.chatList), "Bea joined your group"));
        showsInList("Cid joined your group");
    }

    @Test
    public void podcastLibraryListsFollowedFeedsWithPodcasts() throws Exception {
        Feed feed = followFeedOf(Session.signUp("Bea"), "Talks", "Episode one is out");
        // podcastCount 1 and lastPodcast are merged into the feed's node; the p1 entry below is a
        // podcast message under the feed.
        write(RxFbUtils.INSTANCE.updateChildValues(FireBaseManager.INSTANCE.returnFeedDataBaseReference().child(feed.getId()),
                Map.of("podcastCount", 1, "lastPodcast", System.currentTimeMillis())));
        write(RxFbUtils.INSTANCE.setValue(FireBaseManager.INSTANCE.returnFeedTweetDataBaseReference().child(feed.getId()).child("p1"),
                Map.of("id", "p1", "type", "podcast", "streamId", feed.getId(), "groupType", "feed", "title", "Episode one")));
        activity = Session.startOnMainHub();
        tap(activity, R.id.podcast_button);
        showsInList("Talks");
        assertTrue(Session.click(page().findViewById(R.id.chatList), "Talks"));
        // The wait also needs the FeedPodcastsFragment to list the seeded episode in its
        // forumsList, not just to be on top.
        waitFor(() -> top() instanceof FeedPodcastsFragment && shows(page().findViewById(R.id.forumsList), "Episode one"));
    }

    @Test
    public void settingsButtonOpensSettings() throws Exception {
        Session.signUp("Ann");
        activity = Session.startOnMainHub();
        tap(activity, R.id.btSetting);
        waitFor(() -> top() instanceof SettingPageFragment);
    }

    @Test
    public void searchButtonOpensTheSearchOfThePage() throws Exception {
        Session.signUp("Ann");
        activity = Session.startOnMainHub();
        searchFrom(R.id.feed_button, SearchFeedFragment.class);
        searchFrom(R.id.group_button, SearchGroupFragment.class);
        searchFrom(R.id.forum_button, SearchForumFragment.class);
    }

    @Test
    public void createButtonsOpenTheCreateFlowOfThePage() throws Exception {
        Session.signUp("Ann");
        activity = Session.startOnMainHub();
        createFrom(R.id.group_button, R.id.ivChatCreation, GroupMembersFragment.class);
        createFrom(R.id.forum_button, R.id.ivForumCreation, CreateForumSelectCategoreyFragment.class);
        createFrom(R.id.feed_button, R.id.tvProfileCreate, EditProfilePageFragment.class);
    }

    @Test
    public void swipeSettingsMutesAGroup() throws Exception {
        User ann = Session.signUp("Ann");
        Channel group = create(named(new Channel(), "Hikers"), Collections.emptyList(), null);
        activity = Session.startOnMainHub();
        tap(activity, R.id.group_button);
        showsInList("Hikers");
        // Action 0 of the first row leads to the settings choices; turning off notifications must
        // leave one subscription, marked mute.
        swipe(0);
        answer(RuntimeEnvironment.getApplication().getString(R.string.turn_off_notification));
        waitFor(() -> subscriptions(ann, group).size() == 1 && subscriptions(ann, group).get(0).isMute());
    }

    @Test
    public void swipeExitLeavesAGroup() throws Exception {
        User ann = Session.signUp("Ann");
        Channel group = create(named(new Channel(), "Hikers"), Collections.emptyList(), null);
        activity = Session.startOnMainHub();
        tap(activity, R.id.group_button);
        showsInList("Hikers");
        // Action 1 of the first row is exit; leaving must remove every local subscription for the
        // group and drop its row.
        swipe(1);
        answer(RuntimeEnvironment.getApplication().getString(R.string.leave));
        waitFor(() -> subscriptions(ann, group).isEmpty() && !shows(page().findViewById(R.id.chatList), "Hikers"));
    }

    @Test
    public void swipeSettingsDeletesMyForum() throws Exception {
        User ann = Session.signUp("Ann");
        Forum forum = create(named(new Forum(), "Chess club"), Collections.emptyList(), null);
        activity = Session.startOnMainHub();
        tap(activity, R.id.forum_button);
        showsInList("Chess club");
        swipe(0);
        // Two answers in order: the delete choice of the settings list, then the confirming
        // delete.
        answer(RuntimeEnvironment.getApplication().getString(R.string.delete_forum));
        answer(RuntimeEnvironment.getApplication().getString(R.string.delete));
        waitFor(() -> subscriptions(ann, forum).isEmpty() && !shows(page().findViewById(R.id.chatList), "Chess club"));
    }

    @Test
    public void swipeSettingsMakesMyForumPrivate() throws Exception {
        Session.signUp("Ann");
        Forum forum = create(named(new Forum(), "Chess club"), Collections.emptyList(), null);
        activity = Session.startOnMainHub();
        tap(activity, R.id.forum_button);
        showsInList("Chess club");
        swipe(0);
        answer(RuntimeEnvironment.getApplication().getString(R.string.make_forum_private));
        answer(RuntimeEnvironment.getApplication().getString(R.string.yes));
        // Boolean.TRUE.equals keeps the wait false, not failing, while isPrivate is missing and
        // the value is null.
        waitFor(() -> Boolean.TRUE.equals(serverValue(FireBaseManager.INSTANCE.returnFourmDataBaseReference()
                .child(forum.getId()).child("isPrivate")).getValue(Boolean.class)));
    }

    @Test
    public void firstStartAsksForContactsAndWatchesThemOnceAllowed() throws Exception {
        Session.signUp("Ann");
        activity = Session.startOnMainHub();
        // The OK answer comes first; only after it does the test read the permission request the
        // activity recorded.
        answer(RuntimeEnvironment.getApplication().getString(R.string.ok));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.READ_CONTACTS));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Robolectric records the request without a system dialog, so the granted result is
        // delivered to the activity by hand after the grant.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // The wait ends once at least one content observer is registered on the contacts URI.
        waitFor(() -> !shadowOf(activity.getContentResolver()).getContentObservers(ContactsContract.Contacts.CONTENT_URI).isEmpty());
    }

    @Test
    public void afterAGroupWallpaperTheHubOffersTheTextColour() throws Exception {
        Session.signUp("Ann");
        activity = Session.startOnMainHub();
        ((MainHomeFragment) top()).navigate(new ActionGoMain().hint(ActionGoMain.Hint.AFTER_SET_GROUP_WALLPAPER));
        answer(RuntimeEnvironment.getApplication().getString(R.string.change));
        waitFor(() -> top() instanceof ChatColorSettingsFragment);
    }

    /** Bea's feed with one post; then Ann signs up and follows it. */
    private Feed followFeedOf(User owner, String name, String post) throws InterruptedException {
        // The feed and its post are made as whoever signed up last, whose user is passed to
        // prepareMessage; Ann signs up only afterwards and joins it.
        Feed feed = named(new Feed(), name);
        write(SHOperationManager.INSTANCE.createFeed(feed));
        Message message = SHMessageManager.INSTANCE.prepareMessage(feed, null, owner, null);
        message.setContent(post);
        write(SHMessageManager.INSTANCE.sendTextMessage(message));
        Session.signUp("Ann");
        write(SHOperationManager.INSTANCE.joinChannel(feed));
        return feed;
    }

    /** The actor's first name, and the actor's join of the group as the owner's alert with this id. */
    private static void joinAlert(User owner, String id, User actor, String name, Channel group) throws InterruptedException {
        // setValue replaces the actor's whole profile node with just firstName, which the alert
        // row shows.
        write(RxFbUtils.INSTANCE.setValue(FireBaseManager.INSTANCE.getProfilesRef().child(actor.getUid()), Map.of("firstName", name)));
        // Shape of one join alert under the owner's activity: its type, ts, the channel's id and
        // type in summaryInfo, and actors keyed by the actor's uid.
        write(RxFbUtils.INSTANCE.setValue(FireBaseManager.INSTANCE.getActivityRef().child(owner.getUid()).child(id), Map.of(
                "type", "join", "ts", System.currentTimeMillis(),
                "summaryInfo", Map.of("channelId", group.getId(), "channelType", "group"),
                "actors", Map.of(actor.getUid(), Map.of("ts", System.currentTimeMillis())))));
    }

    private static <T extends StreamBase> T named(T stream, String name) {
        // Returns the same stream so it can be passed straight to create.
        stream.setName(name);
        return stream;
    }

    private static <T extends StreamBase> T create(T stream, List<User> users, StreamBase parent) throws InterruptedException {
        // The last flag is true only for streams without a parent, such as a group or forum, and
        // false for direct channels under a feed or forum; the stream's id is set by this call.
        write(SHOperationManager.INSTANCE.createChannelWithUsers(stream, users, parent, parent == null));
        return stream;
    }

    private static DataSnapshot serverValue(DatabaseReference reference) {
        try {
            // Any interrupt while waiting becomes an AssertionError, so serverValue can be used
            // inside waitFor lambdas.
            return await(RxFbUtils.INSTANCE.observeSingleValueEvent(reference));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private static List<Subscription> subscriptions(User user, StreamBase stream) {
        try {
            // The DAO lookup by user uid and stream id runs on the io scheduler, and await blocks
            // until the list arrives.
            return await(Single.fromCallable(() -> SubscriptionDataAccess.getSubscriptionDao().findByIds(user.getUid(), stream.getId()))
                    .subscribeOn(Schedulers.io()));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs a swipe action of the first row, as the row's swipe does. */
    private void swipe(int action) {
        MainHomeFragment hub = (MainHomeFragment) top();
        // Position 0 is always the first row of chatList; the SwipeActions argument is null here.
        List<SwipeActions.Action> actions = hub.provideRightActions(null, page().findViewById(R.id.chatList), 0);
        // The listener runs with a completion callback that does nothing but return Unit, as if
        // the swipe had ended.
        actions.get(action).getListener().invoke(actions.get(action), done -> Unit.INSTANCE);
    }

    private void searchFrom(int tab, Class<? extends Fragment> screen) throws InterruptedException {
        tap(activity, tab);
        tap(activity, R.id.iv_search_button);
        // The wait accepts the given fragment class or any subclass of it on top.
        waitFor(() -> screen.isInstance(top()));
        activity.onBackPressed();
        // Waiting for the hub's view means the next tab tap finds its controls again.
        waitFor(() -> top() instanceof MainHomeFragment && top().getView() != null);
    }

    /**
     * Same round trip as searchFrom, with the page's own create button in place of the search
     * button.
     */
    private void createFrom(int tab, int button, Class<? extends Fragment> screen) throws InterruptedException {
        tap(activity, tab);
        tap(activity, button);
        waitFor(() -> screen.isInstance(top()));
        activity.onBackPressed();
        waitFor(() -> top() instanceof MainHomeFragment && top().getView() != null);
    }

    private Fragment top() {
        return Session.top(activity);
    }

    private View page() {
        return top().requireView();
    }

    private void showsInList(String text) throws InterruptedException {
        try {
            waitFor(() -> shows(page().findViewById(R.id.chatList), text));
        } catch (AssertionError e) {
            // A failed wait is rethrown with the list's texts and item counts, so the message
            // shows what the list held.
            throw new AssertionError("no \"" + text + "\" in " + texts(page().findViewById(R.id.chatList), new StringBuilder()));
        }
    }

    private static boolean shows(View view, String text) {
        // isShown is false when the view or any ancestor is hidden, so text in hidden rows never
        // matches, while its children are still searched.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(text)) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private static StringBuilder texts(View view, StringBuilder out) {
        if (view instanceof TextView) out.append('[').append(((TextView) view).getText()).append(']');
        // -1 marks a RecyclerView that has no adapter; unlike shows, texts also collects hidden
        // views.
        if (view instanceof RecyclerView) out.append(" items=").append(((RecyclerView) view).getAdapter() == null ? -1 : ((RecyclerView) view).getAdapter().getItemCount());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }
}
