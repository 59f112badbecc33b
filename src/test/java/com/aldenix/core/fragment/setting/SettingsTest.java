/*
 * Two Robolectric tests drive the settings screens from the main hub. One taps the sounds row,
 * confirms the dialog and waits for the cached user's local info to report sounds off. The other
 * creates dialogs from Ann to two users, walks through settings, notification settings and the
 * group notifications editor, and taps rows to move them from one list to the other. The row
 * helper finds a visible row in a RecyclerView by the name it shows, so rows are matched by their
 * text rather than by position.
 */
package com.aldenix.core.fragment.setting;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aldenix.core.R;
import com.aldenix.core.activity.HomePageActivity;
import com.aldenix.core.app.Session;
import com.aldenix.core.fragment.EditNotificationFragment;
import com.aldenix.core.managers.SHOperationManager;
import com.aldenix.core.managers.SHUserManager;
import com.aldenix.core.model.User;
import com.aldenix.core.ui.navigation.actions.ActionMainToSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.aldenix.core.app.Session.answer;
import static com.aldenix.core.app.Session.idle;
import static com.aldenix.core.app.Session.tap;
import static com.aldenix.core.app.Session.top;
import static com.aldenix.core.app.Session.waitFor;
import static com.aldenix.core.app.Session.write;

/** The settings page turns in-app sounds off in the signed-in user's local settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void soundsRowTurnsInAppSoundsOff() throws Exception {
        Session.signUp("Ann");
        HomePageActivity activity = Session.startOnMainHub();
        activity.navigate(new ActionMainToSettings());
        waitFor(() -> top(activity) instanceof SettingPageFragment);

        top(activity).requireView().findViewById(R.id.ll_Sounds).performClick();
        // The sound change waits on a confirming dialog, and answering it with the app's own OK
        // string is what applies the change.
        answer(activity.getString(R.string.ok));
        waitFor(() -> {
            // Local info may still be null right after sign-up, so null counts as not yet off
            // rather than as a failure.
            User.LocalInfo info = SHUserManager.INSTANCE.getCachedUser().getLocalInfo();
            return info != null && !info.isSoundEnabled();
        });
    }

    /** Ann mutes her chats with Bea and with a user who signed up with a name of spaces; the muted list shows Bea. */
    @Test
    public void mutedChatsListShowsNamedChatBesideNamelessOne() throws Exception {
        User nameless = Session.signUp(""); // the sign-up screen trims a name of spaces to ""
        User bea = Session.signUp("Bea");
        // Ann signs up last, and the dialogs below are created from her side.
        Session.signUp("Ann");
        write(SHOperationManager.INSTANCE.getOrCreateDialogWith(nameless, null, null, null).ignoreElement());
        write(SHOperationManager.INSTANCE.getOrCreateDialogWith(bea, null, null, null).ignoreElement());
        HomePageActivity activity = Session.startOnMainHub();
        activity.navigate(new ActionMainToSettings());
        waitFor(() -> top(activity) instanceof SettingPageFragment);
        tap(activity, R.id.ll_notification);
        waitFor(() -> top(activity) instanceof NotificationSettingFragment);
        tap(activity, R.id.ll_group_notifications);
        waitFor(() -> top(activity) instanceof EditNotificationFragment);

        // The test reads selectedList as the list of chats not yet muted and unselectedList as the
        // muted ones.
        RecyclerView unmuted = top(activity).requireView().findViewById(R.id.selectedList);
        // Both rows are awaited before any tap because the list fills asynchronously; the empty
        // string matches the nameless user's row.
        waitFor(() -> row(unmuted, "") != null && row(unmuted, "Bea") != null);
        row(unmuted, "").performClick();
        // Each tap is let settle before the next row is looked up, since a tap can change the
        // list's children.
        idle();
        row(unmuted, "Bea").performClick();
        idle();
        RecyclerView muted = top(activity).requireView().findViewById(R.id.unselectedList);
        waitFor(() -> row(muted, "Bea") != null);
    }

    /** The list's row whose name reads this text, or null. */
    private static View row(RecyclerView list, String name) {
        // Only children currently attached to the RecyclerView are scanned, so a row scrolled out
        // of view returns null.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.tv_name);
            // Only titles shown on screen count, so a laid-out but hidden child is skipped; with
            // two rows of the same text the first child wins. row(list, "") matches a title whose
            // text is empty.
            if (title != null && title.isShown() && name.equals(title.getText().toString())) return list.getChildAt(i);
        }
        return null;
    }
}
