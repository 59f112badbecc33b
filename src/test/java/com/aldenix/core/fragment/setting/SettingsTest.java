package com.aldenix.core.fragment.setting;

import com.aldenix.core.R;
import com.aldenix.core.activity.HomePageActivity;
import com.aldenix.core.app.Session;
import com.aldenix.core.managers.SHUserManager;
import com.aldenix.core.model.User;
import com.aldenix.core.ui.navigation.actions.ActionMainToSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.aldenix.core.app.Session.answer;
import static com.aldenix.core.app.Session.top;
import static com.aldenix.core.app.Session.waitFor;

/** G1: the settings page turns in-app sounds off in the signed-in user's local settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void soundsRowTurnsInAppSoundsOff() throws Exception {
        Session.signUp("Ann");
        HomePageActivity activity = Session.startOnMainHub();
        activity.navigate(new ActionMainToSettings());
        waitFor(() -> top(activity) instanceof SettingPageFragment);

        top(activity).requireView().findViewById(R.id.ll_Sounds).performClick();
        answer(activity.getString(R.string.ok));
        waitFor(() -> {
            User.LocalInfo info = SHUserManager.INSTANCE.getCachedUser().getLocalInfo();
            return info != null && !info.isSoundEnabled();
        });
    }
}
