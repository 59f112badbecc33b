package com.aldenix.core.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import org.robolectric.RuntimeEnvironment;

import com.aldenix.core.R;
import com.aldenix.core.fragment.MainHomeFragment;
import com.aldenix.core.fragment.login.SignUpFirstNamePageFragment;
import com.aldenix.core.fragment.login.SignUpPageFragment_v1;
import com.aldenix.core.fragment.login.SignUpPageVerifyCodeFragment;
import com.aldenix.core.managers.SHOperationManager;

import com.aldenix.core.app.Session;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


import static com.aldenix.core.app.Session.answer;
import static com.aldenix.core.app.Session.await;
import static com.aldenix.core.app.Session.smsCodeFor;
import static com.aldenix.core.app.Session.waitFor;

/** The start: a fresh install lands on sign-up after the splash; signing up lands on the main hub. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Held in a field so that top() can reach the activity from inside the waitFor lambdas.
     */
    private HomePageActivity activity;

    @Test
    public void freshInstallSignsUpAndLandsOnTheMainHub() throws Exception {
        // A fresh install: no one signed in (an earlier test in this process may have left its user).
        await(SHOperationManager.INSTANCE.logOut().toSingleDefault(0));
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // setup() takes the activity through create, start and resume. The sign-up screen appears
        // only after the looper runs on.
        activity = Robolectric.buildActivity(HomePageActivity.class, launch).setup().get();
        waitFor(() -> top() instanceof SignUpPageFragment_v1);

        String phone = Session.newPhone();
        View page = top().requireView();
        ((EditText) page.findViewById(R.id.et_phone_number)).setText(phone);
        page.findViewById(R.id.tvNext).performClick();
        waitFor(() -> top() instanceof SignUpPageVerifyCodeFragment);

        String[] code = new String[1];
        // The one-element array lets the lambda keep the code it found. smsCodeFor returns null
        // until a line for this phone appears.
        waitFor(() -> (code[0] = smsCodeFor(phone)) != null);
        // Runs the looper twenty more times, each time for 100 ms of looper time plus 50 ms of
        // real time, before the code is typed.
        for (int i = 0; i < 20; i++) {
            Session.idle();
            Thread.sleep(50);
        }
        page = top().requireView();
        ((EditText) page.findViewById(R.id.et_code)).setText(code[0]);
        page.findViewById(R.id.tvFinsih).performClick();
        waitFor(() -> top() instanceof SignUpFirstNamePageFragment);

        page = top().requireView();
        ((EditText) page.findViewById(R.id.et_name)).setText("Ann");
        page.findViewById(R.id.tvNext).performClick();
        // Each answer waits until a shown dialog has a view with that text, then taps it once.
        answer(context.getString(R.string.no));
        answer(context.getString(R.string.agree));
        waitFor(() -> top() instanceof MainHomeFragment);
    }

    private Fragment top() {
        return Session.top(activity);
    }
}
