package com.aldenix.core.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import org.robolectric.RuntimeEnvironment;

import com.aldenix.core.R;
import com.aldenix.core.fragment.MainHomeFragment;
import com.aldenix.core.fragment.login.SignUpFirstNamePageFragment;
import com.aldenix.core.fragment.login.SignUpPageFragment_v1;
import com.aldenix.core.fragment.login.SignUpPageVerifyCodeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: a fresh install lands on sign-up after the splash; signing up lands on the main hub. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private HomePageActivity activity;

    @Test
    public void freshInstallSignsUpAndLandsOnTheMainHub() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        activity = Robolectric.buildActivity(HomePageActivity.class, launch).setup().get();
        waitFor(() -> top() instanceof SignUpPageFragment_v1);

        String phone = "202555" + (1000 + (int) (System.nanoTime() % 9000));
        View page = top().requireView();
        ((EditText) page.findViewById(R.id.et_phone_number)).setText(phone);
        page.findViewById(R.id.tvNext).performClick();
        waitFor(() -> top() instanceof SignUpPageVerifyCodeFragment);

        String[] code = new String[1];
        waitFor(() -> (code[0] = smsCodeFor(phone)) != null);
        for (int i = 0; i < 20; i++) {
            idle();
            Thread.sleep(50);
        }
        page = top().requireView();
        ((EditText) page.findViewById(R.id.et_code)).setText(code[0]);
        page.findViewById(R.id.tvFinsih).performClick();
        waitFor(() -> top() instanceof SignUpFirstNamePageFragment);

        page = top().requireView();
        ((EditText) page.findViewById(R.id.et_name)).setText("Ann");
        page.findViewById(R.id.tvNext).performClick();
        answer(context.getString(R.string.no));
        answer(context.getString(R.string.agree));
        waitFor(() -> top() instanceof MainHomeFragment);
    }

    private Fragment top() {
        return activity.getNavHost().getChildFragmentManager().getPrimaryNavigationFragment();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
    }

    /** Runs the main looper, with time passing, until the condition holds (20 s at most). */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The code the stand-in server delivered for this phone: the SMS gateway is its log file. */
    private static String smsCodeFor(String phone) {
        File file = new File(System.getProperty("aldenix.sms.file", System.getProperty("java.io.tmpdir") + "/aldenix-sms.txt"));
        List<String> lines;
        try {
            lines = Files.readAllLines(file.toPath());
        } catch (java.io.IOException e) {
            return null;
        }
        for (int i = lines.size() - 1; i >= 0; i--) {
            String[] parts = lines.get(i).split("\t");
            if (parts[0].replaceAll("[^0-9+]", "").endsWith(phone.substring(phone.length() - 7))) {
                return parts[2];
            }
        }
        return null;
    }

    /** Taps the button with this text in the dialog on screen. */
    private static void answer(String text) throws InterruptedException {
        waitFor(() -> {
            for (Dialog dialog : new ArrayList<>(ShadowDialog.getShownDialogs())) {
                if (click(dialog.getWindow().getDecorView(), text)) return true;
            }
            return false;
        });
    }

    private static boolean click(View view, String text) {
        if (view instanceof TextView && text.equalsIgnoreCase(((TextView) view).getText().toString())) {
            // the button is the text or the row holding it
            while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
                view = (View) view.getParent();
            }
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (click(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
