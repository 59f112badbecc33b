/*
 * Drives the home activity from the main hub to the settings page and then to the web view screen
 * with a URL. It checks through Robolectric's WebView shadow that this URL was the last one
 * loaded, then presses back and confirms the settings page is on top again.
 */
package com.aldenix.core.fragment;

import android.webkit.WebView;

import com.aldenix.core.R;
import com.aldenix.core.activity.HomePageActivity;
import com.aldenix.core.app.Session;
import com.aldenix.core.fragment.setting.SettingPageFragment;
import com.aldenix.core.ui.navigation.actions.ActionMainToSettings;
import com.aldenix.core.ui.navigation.actions.ActionToWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.aldenix.core.app.Session.top;
import static com.aldenix.core.app.Session.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A link opens in the in-app web view screen; back returns to the screen it was opened from. */
@RunWith(RobolectricTestRunner.class)
public class WebViewTest {

    @Test
    public void actionToWebViewOpensTheScreenAndLoadsTheUrlAndBackLeavesIt() throws Exception {
        Session.signUp("Ann");
        HomePageActivity activity = Session.startOnMainHub();
        // Settings is opened first so that back has a known screen to return to; the final check
        // expects exactly that page.
        activity.navigate(new ActionMainToSettings());
        waitFor(() -> top(activity) instanceof SettingPageFragment);
        activity.navigate(new ActionToWebView("https://example.org/page"));
        waitFor(() -> top(activity) instanceof WebViewFragment);
        // The view is looked up inside the top fragment's own layout, and requireView throws if
        // that fragment has no view yet.
        WebView webView = top(activity).requireView().findViewById(R.id.webView1);
        assertEquals("https://example.org/page", shadowOf(webView).getLastLoadedUrl());

        activity.onBackPressed();
        // Back's navigation is let run before the top screen is read, so the check sees the result
        // of the back press.
        Session.idle();
        assertTrue(top(activity) instanceof SettingPageFragment);
    }
}
