package com.aldenix.core.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldenix.core.R;
import com.aldenix.core.activity.HomePageActivity;
import com.aldenix.core.app.Session;
import com.aldenix.core.managers.SHOperationManager;
import com.aldenix.core.model.Channel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import static com.aldenix.core.app.Session.await;
import static com.aldenix.core.app.Session.waitFor;

/** The main hub: its pages open by their tab controls and show what the stand-in server holds. */
@RunWith(RobolectricTestRunner.class)
public class MainHubTest {

    private HomePageActivity activity;

    @Test
    public void groupsPageListsMyGroup() throws Exception {
        Session.signUp("Ann");
        Channel group = new Channel();
        group.setName("Hikers");
        await(SHOperationManager.INSTANCE.createChannelWithUsers(group, Collections.emptyList(), true).toSingleDefault(group));
        activity = Session.startOnMainHub();
        page().findViewById(R.id.group_button).performClick();
        waitFor(() -> shows(page().findViewById(R.id.chatList), "Hikers"));
    }

    private View page() {
        return Session.top(activity).requireView();
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
