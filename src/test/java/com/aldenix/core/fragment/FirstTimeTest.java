/*
 * Robolectric tests for what a new user meets once: the sign-up flow and the light-or-dark
 * wallpaper question, help and notice dialogs closed with "Got it", a guide tooltip, the
 * leaving-link alert, onboarding slides, the dashboard choice, the podcast badge and a forum info
 * row. Most tests sign up through Session, create feeds, groups or forums with write, start the
 * hub, and then drive it with tap, answer and navigate. Dialogs are found by searching each shown
 * dialog's view tree with a Predicate built by text(). waitFor polls until a screen or dialog
 * appears, and restarting the hub checks that a choice or a dismissed dialog stays.
 */
package com.aldenix.core.fragment;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.aldenix.core.Manager.FireBaseManager;
import com.aldenix.core.R;
import com.aldenix.core.activity.HomePageActivity;
import com.aldenix.core.app.Session;
import com.aldenix.core.fragment.login.SignUpFirstNamePageFragment;
import com.aldenix.core.fragment.login.SignUpPageFragment_v1;
import com.aldenix.core.fragment.login.SignUpPageVerifyCodeFragment;
import com.aldenix.core.fragment.onboarding.OnboardingAppFragment;
import com.aldenix.core.fragment.feed.EditFeedBioFragment;
import com.aldenix.core.fragment.setting.DashboardLayoutSettingFragment;
import com.aldenix.core.fragment.setting.FeedProfilePageFragment;
import com.aldenix.core.fragment.setting.ForumSettingGroupInfoFragment;
import com.aldenix.core.fragment.setting.SettingPageFragment;
import com.aldenix.core.fragment.setting.SettingProfilePageFragment;
import com.aldenix.core.managers.SHMessageManager;
import com.aldenix.core.managers.SHOperationManager;
import com.aldenix.core.managers.SHUserManager;
import com.aldenix.core.managers.utils.RxFbUtils;
import com.aldenix.core.model.Channel;
import com.aldenix.core.model.Feed;
import com.aldenix.core.model.Forum;
import com.aldenix.core.model.Message;
import com.aldenix.core.model.User;
import com.aldenix.core.model.base.StreamBase;
import com.aldenix.core.ui.navigation.actions.ActionToChatForumInfoSettings;
import com.aldenix.core.ui.utils.ScalableDrawableSpan;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Collections;
import java.util.Map;
import java.util.function.Predicate;

import static com.aldenix.core.app.Session.answer;
import static com.aldenix.core.app.Session.await;
import static com.aldenix.core.app.Session.tap;
import static com.aldenix.core.app.Session.serverValue;
import static com.aldenix.core.app.Session.write;
import static com.aldenix.core.app.Session.smsCodeFor;
import static com.aldenix.core.app.Session.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A new user's first-time state: the light/dark question, notices and help popups once with their words, a guide tooltip, the hub's own settings. */
@RunWith(RobolectricTestRunner.class)
public class FirstTimeTest {

    /**
     * The Robolectric application context, used to resolve string resources when matching view
     * text.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set by each test as it starts or restarts the hub; top() and page() read whatever activity
     * is current.
     */
    private HomePageActivity activity;

    /** Native graphics: the black wallpaper's asset is decoded (legacy graphics don't honour inBitmap). */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void signUpShowsTheResendWordThenTheHubAsksLightOrDark() throws Exception {
        // Logs out first so the launch lands on the phone sign-up screen; toSingleDefault(0) only
        // lets await block on the Completable.
        await(SHOperationManager.INSTANCE.logOut().toSingleDefault(0));
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The activity is started from the package's launch intent, the way a launcher would start
        // it.
        activity = Robolectric.buildActivity(HomePageActivity.class, launch).setup().get();
        waitFor(() -> top() instanceof SignUpPageFragment_v1);
        String phone = Session.newPhone();
        ((EditText) page().findViewById(R.id.et_phone_number)).setText(phone);
        page().findViewById(R.id.tvNext).performClick();
        // Waits until the code field is enabled, so the resend word checked below is already in
        // place.
        waitFor(() -> top() instanceof SignUpPageVerifyCodeFragment && page().findViewById(R.id.et_code).isEnabled());
        TextView resend = page().findViewById(R.id.tv_send_code);
        assertTrue(resend.isShown() && context.getString(R.string.resend_code).equals(resend.getText().toString()));

        // A one-element array lets the polling lambda store the code. smsCodeFor returns null
        // until a code has been sent to that phone.
        String[] code = new String[1];
        waitFor(() -> (code[0] = smsCodeFor(phone)) != null);
        ((EditText) page().findViewById(R.id.et_code)).setText(code[0]);
        page().findViewById(R.id.tvFinsih).performClick();
        waitFor(() -> top() instanceof SignUpFirstNamePageFragment);
        ((EditText) page().findViewById(R.id.et_name)).setText("Ann");
        page().findViewById(R.id.tvNext).performClick();
        // Answers the two dialogs that follow the name step, in order, by their button texts.
        answer(context.getString(R.string.no));
        answer(context.getString(R.string.agree));
        waitFor(() -> top() instanceof MainHomeFragment);

        // The hub's light-or-dark question: black is chosen, then confirmed with continue.
        answer(context.getString(R.string.black));
        answer(context.getString(R.string.continue_word));
        String uid = SHUserManager.INSTANCE.getCurrentUid();
        // Polls the user's groupBackground on the server until it holds the exact string the black
        // choice stores.
        waitFor(() -> "%black%".equals(serverValue(FireBaseManager.INSTANCE.returnUserDataBaseReference().child(uid).child("groupBackground"))));
    }

    @Test
    public void firstTimeNoticesAndHelpPopupsShowOnce() throws Exception {
        Session.signUp("Ann");
        // write waits for the Completable to finish before the next step.
        write(SHOperationManager.INSTANCE.createFeed(named(new Feed(), "Ann's notes")));
        create(named(new Channel(), "Hikers"));
        create(named(new Forum(), "Chess club"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        activity = Session.startOnMainHub();
        // The popups are expected in this order: feed help, the feed notice, then the feed-modes
        // guide. The guide is only waited for, not closed.
        close(text(R.string.help_feed_sub_title));
        close(text(R.string.feed_profile_first_message));
        // The guide is searched in the activity's own window, not in the dialogs. isShown is added
        // because find tests hidden views too.
        waitFor(() -> find(activity.getWindow().getDecorView(), text(R.string.guide_feed_modes).and(View::isShown)));
        tap(activity, R.id.group_button);
        close(text(R.string.help_group_sub_title));
        tap(activity, R.id.forum_button);
        // The forum help is matched by its text and must also draw its settings icon grey.
        close(text(R.string.help_forum_customize).and(this::showsGreyIcon));
        close(text(R.string.forum_profile_first_message));

        // A fresh hub: visiting every tab again must show no dialog at all, since v -> true
        // matches any shown dialog.
        activity = Session.startOnMainHub();
        tap(activity, R.id.group_button);
        tap(activity, R.id.forum_button);
        tap(activity, R.id.feed_button);
        assertFalse(dialogShows(v -> true));
    }

    /** Before ever opening the feed page, I save a new bio from my feed's profile settings: the feed page then doesn't explain my feed. */
    @Test
    public void savingMyFeedsBioFromSettingsSkipsTheFeedNotice() throws Exception {
        Session.signUp("Ann");
        activity = Session.startOnMainHub();
        // The group tab is opened first, so the feed page is never shown before the bio is saved.
        tap(activity, R.id.group_button);
        write(SHOperationManager.INSTANCE.createFeed(named(new Feed(), "Ann's notes")));
        tap(activity, R.id.btSetting);
        waitFor(() -> top() instanceof SettingPageFragment);
        tap(activity, R.id.ll_Profile);
        waitFor(() -> top() instanceof SettingProfilePageFragment);
        tap(activity, R.id.ll_feed);
        waitFor(() -> top() instanceof FeedProfilePageFragment);
        tap(activity, R.id.ll_feed_description);
        waitFor(() -> top() instanceof EditFeedBioFragment);
        ((EditText) page().findViewById(R.id.et_feed_descr)).setText("Notes from the trail");
        tap(activity, R.id.tvNext);
        // Saving the bio lands on FeedFragment. Going back returns to the hub, whose feed tab must
        // then show no feed notice.
        waitFor(() -> top() instanceof FeedFragment);
        activity.onBackPressed();
        waitFor(() -> top() instanceof MainHomeFragment && top().getView() != null);
        tap(activity, R.id.feed_button);
        assertFalse(dialogShows(text(R.string.feed_profile_first_message)));
    }

    @Test
    public void outsideLinkShowsTheLeavingAlertOnce() throws Exception {
        Session.signUp("Ann");
        activity = Session.startOnMainHub();
        ((MainHomeFragment) top()).openLinkHtmlPage("https://example.org/page");
        waitFor(() -> dialogShows(text(R.string.leave_alert_message)));
        answer(context.getString(R.string.continue_word));
        waitFor(() -> top() instanceof WebViewFragment);
        activity.onBackPressed();
        waitFor(() -> top() instanceof MainHomeFragment && top().getView() != null);
        ((MainHomeFragment) top()).openLinkHtmlPage("https://example.org/page");
        waitFor(() -> top() instanceof WebViewFragment);
        // On the second link the web page opens with no dialog titled alert.
        assertFalse(dialogShows(text(R.string.alert)));
    }

    @Test
    public void longPressOnSettingsOpensTheOnboardingSlides() throws Exception {
        Session.signUp("Ann");
        activity = Session.startOnMainHub();
        // performLongClick returns true only when a long-click listener consumed it.
        assertTrue(page().findViewById(R.id.btSetting).performLongClick());
        waitFor(() -> top() instanceof OnboardingAppFragment);
    }

    @Test
    public void groupsDashboardOpensTheHubOnGroupsAlsoAfterRestart() throws Exception {
        Session.signUp("Ann");
        activity = Session.startOnMainHub();
        tap(activity, R.id.btSetting);
        waitFor(() -> top() instanceof SettingPageFragment);
        tap(activity, R.id.ll_dashboard_format);
        waitFor(() -> top() instanceof DashboardLayoutSettingFragment);
        // Session.click reports whether a view with that text was found and clicked.
        assertTrue(Session.click(page(), context.getString(R.string.choose_groups)));
        answer(context.getString(R.string.ok));
        waitFor(() -> top() instanceof MainHomeFragment && top().getView() != null && onGroups());

        // Restarting the hub must open on groups again, so the dashboard choice persists beyond
        // the running activity.
        activity = Session.startOnMainHub();
        waitFor(this::onGroups);
    }

    @Test
    public void followedFeedsNewPodcastShowsThePodcastBadge() throws Exception {
        User bea = Session.signUp("Bea");
        Feed feed = named(new Feed(), "Talks");
        write(SHOperationManager.INSTANCE.createFeed(feed));
        Message message = SHMessageManager.INSTANCE.prepareMessage(feed, null, bea, null);
        message.setContent("Episode one is out");
        write(SHMessageManager.INSTANCE.sendTextMessage(message));
        Session.signUp("Ann");
        write(SHOperationManager.INSTANCE.joinChannel(feed));
        // The podcast fields are written straight into the feed node after Ann joined it, which
        // should raise the badge on her hub.
        write(RxFbUtils.INSTANCE.updateChildValues(FireBaseManager.INSTANCE.returnFeedDataBaseReference().child(feed.getId()),
                Map.of("podcastCount", 1, "lastPodcast", System.currentTimeMillis())));
        activity = Session.startOnMainHub();
        // A width above zero means the badge frame has been laid out, not merely marked visible.
        waitFor(() -> page().findViewById(R.id.podcast_button_notification_frame).isShown()
                && page().findViewById(R.id.podcast_button_notification_frame).getWidth() > 0);
    }

    @Test
    public void forumInfoRowShowsItsWord() throws Exception {
        Session.signUp("Ann");
        Forum forum = create(named(new Forum(), "Chess club"));
        activity = Session.startOnMainHub();
        activity.navigate(new ActionToChatForumInfoSettings(forum));
        waitFor(() -> top() instanceof ForumSettingGroupInfoFragment);
        assertEquals(context.getString(R.string.edit_group), ((TextView) page().findViewById(R.id.forum_edit_title)).getText().toString());
    }

    /**
     * The hub counts as on groups when its title reads the groups string.
     */
    private boolean onGroups() {
        return context.getString(R.string.groups).equals(((TextView) page().findViewById(R.id.tvTitle)).getText().toString());
    }

    /**
     * Sets the name and returns the same object, so it can be nested inside create or createFeed
     * calls.
     */
    private static <T extends StreamBase> T named(T stream, String name) {
        stream.setName(name);
        return stream;
    }

    private static <T extends StreamBase> T create(T stream) throws InterruptedException {
        // Creates the stream with no other members and returns the same object, which the test
        // then navigates to.
        write(SHOperationManager.INSTANCE.createChannelWithUsers(stream, Collections.emptyList(), null, true));
        return stream;
    }

    /**
     * Requires a TextView whose whole text equals the resource string; partial text does not
     * match.
     */
    private Predicate<View> text(int id) {
        String text = context.getString(id);
        return v -> v instanceof TextView && text.equals(((TextView) v).getText().toString());
    }

    /** The settings icon in place of the help text's "%icon%" draws grey, not white on the white card. */
    private boolean showsGreyIcon(View view) {
        Spanned text = (Spanned) ((TextView) view).getText();
        ScalableDrawableSpan[] icons = text.getSpans(0, text.length(), ScalableDrawableSpan.class);
        // Requires exactly one icon span whose filter is strong_gray in SRC_IN mode.
        // PorterDuffColorFilter compares both colour and mode in equals.
        return icons.length == 1 && new PorterDuffColorFilter(context.getColor(R.color.strong_gray), PorterDuff.Mode.SRC_IN)
                .equals(icons[0].getDrawable().getColorFilter());
    }

    /** Waits for the dialog holding such a view, then taps its "Got it". */
    private void close(Predicate<View> content) throws InterruptedException {
        // Polls until some dialog holds the content. The loop then clicks "Got it" in the first
        // such dialog, and the assertion fails if that dialog has no such button.
        waitFor(() -> dialogShows(content));
        for (Dialog dialog : Session.shownDialogs()) {
            if (find(dialog.getWindow().getDecorView(), content)) {
                assertTrue(Session.click(dialog.getWindow().getDecorView(), context.getString(R.string.got_it)));
                return;
            }
        }
    }

    private static boolean dialogShows(Predicate<View> content) {
        // Runs pending main-thread work before looking, so newly posted dialogs are already shown.
        Session.idle();
        for (Dialog dialog : Session.shownDialogs()) {
            if (find(dialog.getWindow().getDecorView(), content)) return true;
        }
        return false;
    }

    private static boolean find(View view, Predicate<View> content) {
        // The predicate sees every view, shown or not; callers add View::isShown where visibility
        // matters.
        if (content.test(view)) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (find(((ViewGroup) view).getChildAt(i), content)) return true;
            }
        }
        return false;
    }

    /**
     * The fragment currently on top of the activity's navigation.
     */
    private Fragment top() {
        return Session.top(activity);
    }

    private View page() {
        // Throws when the top fragment has no view yet, so callers wait for the screen first.
        return top().requireView();
    }
}
