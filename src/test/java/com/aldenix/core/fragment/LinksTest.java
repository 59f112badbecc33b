/*
 * Covers links into the app and the push topics of new streams. Helpers create a group through
 * SHOperationManager and read it back, cold-start HomePageActivity with a VIEW intent for a link,
 * and count the server's invite records for a group. opened matches the top GroupFragment's
 * unpacked channel id against the group. topicQueue reads FCM's pending topic operations from
 * Firebase's preferences so that subscriptions can be checked without a server round trip.
 */
package com.aldenix.core.fragment;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.aldenix.core.Manager.FireBaseManager;
import com.aldenix.core.R;
import com.aldenix.core.activity.HomePageActivity;
import com.aldenix.core.app.Session;
import com.aldenix.core.fragment.setting.DeepLinkFragment;
import com.aldenix.core.managers.SHChannelManager;
import com.aldenix.core.managers.SHOperationManager;
import com.aldenix.core.managers.SHSubscriptionManager;
import com.aldenix.core.managers.enums.ChannelType;
import com.aldenix.core.managers.utils.ChannelUtils;
import com.aldenix.core.managers.utils.RxFbUtils;
import com.aldenix.core.model.Channel;
import com.aldenix.core.model.Feed;
import com.aldenix.core.model.User;
import com.aldenix.core.ui.navigation.actions.ActionToDeepLink;
import com.google.firebase.FirebaseApp;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;

import static com.aldenix.core.app.Session.answer;
import static com.aldenix.core.app.Session.await;
import static com.aldenix.core.app.Session.write;
import static com.aldenix.core.app.Session.click;
import static com.aldenix.core.app.Session.top;
import static com.aldenix.core.app.Session.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Links into the app (a group's link, invite links made on the invite screen) and the push topics of new streams. */
@RunWith(RobolectricTestRunner.class)
public class LinksTest {

    /** A short link of the link service (its stand-in's domain). */
    private static final String SHORT_LINK = "https://app\\.linkhub\\.example/\\w+";

    @Test
    public void coldStartWithAGroupLinkOpensTheGroup() throws Exception {
        Session.signUp("Ann");
        Channel group = group("Hikers");
        // The link is built from the group's id, so group must already hold the id assigned at
        // creation.
        HomePageActivity activity = coldStart("https://applinks.example/group/" + group.getId() + "/");
        waitFor(() -> opened(activity, group));
    }

    @Test
    public void adminCreatesCopiesResetsAndDisablesAnInviteLink() throws Exception {
        Session.signUp("Ann");
        Channel group = group("Hikers");
        HomePageActivity activity = Session.startOnMainHub();
        activity.navigate(new ActionToDeepLink(group));
        waitFor(() -> top(activity) instanceof DeepLinkFragment);
        View page = top(activity).requireView();
        TextView link = page.findViewById(R.id.tvDeepLink);

        assertTrue(click(page, activity.getString(R.string.send_invite)));
        // String.matches needs the whole text to fit SHORT_LINK, so a placeholder or a partial
        // link keeps the wait going.
        waitFor(() -> link.getText().toString().matches(SHORT_LINK));
        String created = link.getText().toString();
        assertTrue(click(page, activity.getString(R.string.copy)));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // contains allows the clip to carry other text around the created link.
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains(created));

        assertTrue(click(page, activity.getString(R.string.reset_link)));
        answer(activity.getString(R.string.yes));
        // After the reset the link must be a new short link, different from the one created; the
        // count then requires exactly one invite record for the group.
        waitFor(() -> link.getText().toString().matches(SHORT_LINK) && !link.getText().toString().equals(created));
        assertEquals(1, invites(group));

        assertTrue(click(page, activity.getString(R.string.disable_link)));
        answer(activity.getString(R.string.yes));
        // Disabling must both show the disabled text and leave zero invite records for the group.
        waitFor(() -> link.getText().toString().equals(activity.getString(R.string.link_is_disabled)) && invites(group) == 0);
    }

    @Test
    public void aSecondUserOpeningACreatedInviteLinkJoinsTheGroup() throws Exception {
        Session.signUp("Ann");
        Channel group = group("Hikers");
        // The controller is kept so the first user's activity can be paused, stopped and destroyed
        // before the second user signs up.
        ActivityController<HomePageActivity> app = start(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
        // createDynamicLink sets the invite link on this same group object, which the assertion
        // below reads.
        write(SHOperationManager.INSTANCE.createDynamicLink(group));
        app.pause().stop().destroy();
        User bob = Session.signUp("Bob");
        assertTrue(group.getInviteLink().matches(SHORT_LINK));
        HomePageActivity activity = coldStart(group.getInviteLink());
        waitFor(() -> opened(activity, group));
        // The remote subscription looked up for the group and the second user must carry that
        // user's uid.
        assertEquals(bob.getUid(), await(SHSubscriptionManager.INSTANCE.getRemoteSubscription(group, bob)).getUserId());
    }

    @Test
    public void creatingAGroupOrFeedSubscribesTheCreatorsDeviceToItsTopic() throws Exception {
        Session.signUp("Ann");
        Channel group = group("Hikers");
        Feed feed = new Feed();
        feed.setName("Birds");
        write(SHOperationManager.INSTANCE.createFeed(feed));
        // For each topic an "S!" entry must appear in the queue and no "U!" entry for the same
        // topic may be present.
        for (String topic : Arrays.asList("group_" + group.getId(), "feed_" + feed.getId())) {
            waitFor(() -> topicQueue().contains("S!" + topic));
            assertFalse(topicQueue().contains("U!" + topic));
        }
    }

    /** Launches the app as a tap on the link does when the app isn't running. */
    private static HomePageActivity coldStart(String link) {
        // setPackage keeps the VIEW intent inside this app; get returns the activity after setup
        // has run it through create, start and resume.
        return start(new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setPackage(RuntimeEnvironment.getApplication().getPackageName())).get();
    }

    private static ActivityController<HomePageActivity> start(Intent intent) {
        // setup takes the activity to the resumed, visible state before returning the controller.
        return Robolectric.buildActivity(HomePageActivity.class, intent).setup();
    }

    private static boolean opened(HomePageActivity activity, Channel group) {
        return top(activity) instanceof GroupFragment && group.getId().equals(ChannelUtils.unpack(top(activity).getArguments()).getId());
    }

    private static Channel group(String name) throws InterruptedException {
        Channel group = new Channel();
        group.setName(name);
        // createChannelWithUsers with no members and true; the group's id set by this call is what
        // the read-back uses, and cast fails if the stored stream isn't a Channel.
        write(SHOperationManager.INSTANCE.createChannelWithUsers(group, Collections.emptyList(), true));
        return await(SHChannelManager.getInstance().getChannel(group.getId(), ChannelType.GROUP).toSingle().cast(Channel.class));
    }

    private static int invites(Channel group) {
        int count = 0;
        try {
            // Counts the children of the invites node ordered by channelId and filtered to equal
            // the group's id.
            for (Object ignored : await(RxFbUtils.INSTANCE.observeSingleValueEvent(
                    FireBaseManager.INSTANCE.getInvitesRef().orderByChild("channelId").equalTo(group.getId()))).getChildren()) count++;
        } catch (InterruptedException e) {
            // InterruptedException is rethrown unchecked so invites can be called inside waitFor
            // lambdas.
            throw new AssertionError(e);
        }
        return count;
    }

    /**
     * FCM's queue of topic changes on this device, waiting for its server (which a device without Play services never
     * reaches), in the preferences of the context Firebase was started with.
     */
    private static String topicQueue() {
        // Empty when the key is absent, so contains stays false until FCM has queued its first
        // operation.
        return FirebaseApp.getInstance().getApplicationContext().getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE)
                .getString("topic_operation_queue", "");
    }
}
