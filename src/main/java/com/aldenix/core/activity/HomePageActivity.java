/*
 * Builds the one screen that holds the navigation host and feeds launch intents to
 * HomePagePresenter. Intents arrive through onCreate on a fresh start and through onNewIntent
 * afterwards. Both paths go through handleIntent, which sorts out view links, shares, the media
 * action and packed chat streams. A link that cannot be opened yet is parked in
 * SHDynamicLinkManager, and the destination listener picks it up once mainHomeFragment is shown. A
 * static field exposes the live activity and is cleared in onDestroy only while it still points at
 * this one.
 */
package com.aldenix.core.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.aldenix.core.R;
import com.aldenix.core.base.BaseActivity;
import com.aldenix.core.fragment.base.BaseToolbarFragment;
import com.aldenix.core.managers.SHDynamicLinkManager;
import com.aldenix.core.managers.SHMediaManager;
import com.aldenix.core.managers.utils.ChannelUtils;
import com.aldenix.core.model.base.StreamBase;
import com.aldenix.core.mvp.presenter.HomePagePresenter;
import com.aldenix.core.mvp.view.contract.HomePageActivityView;
import com.aldenix.core.service.AldenixMediaService;
import com.aldenix.core.ui.navigation.actions.ActionToUpdateLock;
import com.aldenix.core.ui.utils.PopupUtils;

import java.util.ArrayList;

import io.branch.referral.Branch;

/**
 * The single activity: hosts the navigation graph and turns launch intents (deep links,
 * notification taps, shares, the media session) into the presenter's navigation.
 */
public class HomePageActivity extends BaseActivity implements HomePageActivityView {
    /**
     * Set in onCreate and cleared in onDestroy. It is null while no instance is alive, so callers
     * of getInstance must check for null.
     */
    private static HomePageActivity instance = null;

    private HomePagePresenter presenter;
    private Dialog updateDialog = null;
    private View playerButton;

    public static HomePageActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_home_page);
        setupScreenMode(TRANSPARENT_SOFT_RESIZE);
        presenter = new HomePagePresenter(this);
        presenter.setup();
        playerButton = findViewById(R.id.player_button);
        playerButton.setOnClickListener(v -> presenter.onFloatingButton());
        SHMediaManager.getInstance().setupForActivity(this);
        // A link that came while the hub wasn't there is handed on once the hub is shown.
        getNavigation().addOnDestinationChangedListener((controller, destination, arguments) -> {
            // takePendingLink runs only for this destination, so navigating to any other screen
            // leaves a parked link in place.
            Uri link = destination.getId() == R.id.mainHomeFragment ? SHDynamicLinkManager.getInstance().takePendingLink() : null;
            if (link != null) {
                presenter.handleDeepLink(link);
            }
        });
        // A non-null state means the activity is being recreated, e.g. after rotation, and the
        // navigation graph restores itself. Neither the lock screen nor the launch intent is
        // replayed.
        if (savedInstanceState == null) {
            if (presenter.getIsLocked()) {
                // This goes through the navigate override below, so the lock action is kept as the
                // presenter's pending action if navigation is not yet allowed.
                navigate(new ActionToUpdateLock());
            }
            handleIntent(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step, so later reads of getIntent see this intent rather
        // than the launch intent.
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        presenter.startPresenter(this);
        SHMediaManager.getInstance().start();
    }

    @Override
    protected void onStop() {
        SHMediaManager.getInstance().stop();
        // Any error from stopPresenter is printed and swallowed so that super.onStop still runs;
        // the framework throws if an activity skips it.
        try {
            presenter.stopPresenter();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        SHMediaManager.getInstance().destroy();
        // A newer instance may already have set the field in its own onCreate before this one is
        // destroyed. The check keeps that newer one in place.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        String type = intent.getType();
        // Order matters here. A VIEW intent without data, or a SEND intent without a type, falls
        // through to the last branch, where ChannelUtils.unpack decides whether it carries a
        // stream.
        if (Intent.ACTION_VIEW.equals(action) && intent.getData() != null) {
            handleLink(intent.getData());
        } else if (Intent.ACTION_SEND.equals(action) && type != null) {
            if (type.startsWith("text/")) {
                presenter.handleSendText(intent.getStringExtra(Intent.EXTRA_TEXT));
            } else if (type.startsWith("image/") || type.startsWith("video/")) {
                // A single share passes its one stream Uri, which is null if the sender set none.
                // The multiple-share branch below passes a list instead.
                presenter.handleSendMedia((Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM), getCallingClassName());
            }
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null
                && (type.startsWith("image/") || type.startsWith("video/"))) {
            ArrayList<Uri> uris = new ArrayList<>();
            // A missing list leaves uris empty, so the presenter still receives a non-null list.
            ArrayList<Parcelable> extras = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            if (extras != null) {
                for (Parcelable extra : extras) {
                    uris.add((Uri) extra);
                }
            }
            presenter.handleSendMedia(uris, getCallingClassName());
        } else if (AldenixMediaService.ALDENIX_MEDIA_ACTION.equals(action)) {
            presenter.onFloatingButton();
        } else {
            StreamBase stream = ChannelUtils.unpack(intent);
            if (stream != null) {
                // The chat opens from whatever stream the current top screen shows, or from null
                // when that screen has none.
                presenter.handleOpenChat(getTopStreamBase(), stream, null);
            }
        }
    }

    private String getCallingClassName() {
        // getCallingActivity is set only when this activity was started for a result; otherwise
        // the name is null.
        return getCallingActivity() != null ? getCallingActivity().getClassName() : null;
    }

    /**
     * A link of the app's own form opens at once (or waits for the start when not signed in);
     * a link of the link service is resolved to its deep-link path first.
     */
    private void handleLink(Uri link) {
        // A link already in the app's own prefix skips the link service lookup. A link matching
        // neither form is ignored.
        if (link.toString().startsWith(SHDynamicLinkManager.basePrefix)) {
            openLink(link);
        } else if (SHDynamicLinkManager.getInstance().checkLinkIsMine(link.toString())) {
            // The link service resolves the short link asynchronously. Its $deeplink_path is
            // appended to basePrefix, e.g. "channel/42" becomes basePrefix + "channel/42", which
            // then takes the same route as a direct link.
            Branch.sessionBuilder(this).withData(link).withCallback((params, error) -> {
                String path = params != null ? params.optString("$deeplink_path", null) : null;
                if (error == null && path != null) {
                    openLink(Uri.parse(SHDynamicLinkManager.basePrefix + path));
                } else {
                    // An error, a missing path or null params all end in the channel-not-found
                    // dialog.
                    showLinkChannelErrorDialog();
                }
            }).init();
        }
    }

    private void openLink(Uri link) {
        // Both conditions must hold. A link that arrives before login, or before mainHomeFragment
        // is in the back stack, is parked, and the destination listener in onCreate hands it over
        // when that screen is reached.
        if (presenter.checkLogin() && hasMain()) {
            presenter.handleDeepLink(link);
        } else {
            SHDynamicLinkManager.getInstance().putPendingLink(link);
        }
    }

    @Override
    public NavHostFragment getNavHost() {
        return (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
    }

    @Override
    public NavController getNavigation() {
        NavHostFragment navHost = getNavHost();
        // Null when the host fragment cannot be found. hasMain treats that case as false, and
        // getTopStreamBase treats it as having no stream.
        return navHost != null ? navHost.getNavController() : null;
    }

    @Override
    public void navigate(com.aldenix.core.ui.navigation.NavigationAction action) {
        // While the presenter blocks navigation, the action is handed to it as the pending main
        // action instead of being dropped.
        if (presenter.navigationAllowed()) {
            super.navigate(action);
        } else {
            presenter.setPendingMainAction(action);
        }
    }

    @Override
    public boolean hasMain() {
        NavController navigation = getNavigation();
        if (navigation == null) {
            return false;
        }
        try {
            // getBackStackEntry throws IllegalArgumentException when the destination is not on the
            // back stack, so the exception serves as the "no" answer.
            navigation.getBackStackEntry(R.id.mainHomeFragment);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public StreamBase getTopStreamBase() {
        NavHostFragment navHost = getNavHost();
        if (navHost == null) {
            return null;
        }
        // The primary navigation fragment is the host's current screen. Only toolbar fragments
        // expose a stream; any other screen gives null.
        Fragment top = navHost.getChildFragmentManager().getPrimaryNavigationFragment();
        if (top instanceof BaseToolbarFragment) {
            return ((BaseToolbarFragment) top).getBaseToolBarPresenter().getToolbarInterface().getStreamBase();
        }
        return null;
    }

    @Override
    public void showUpdateDialog() {
        // Keeps at most one update dialog open. The dismiss listener clears the field, so a new
        // dialog is built only after the previous one is gone.
        if (updateDialog != null) {
            return;
        }
        updateDialog = registerDialog(new PopupUtils.Builder(this, PopupUtils.DialogType.POPUP)
                .title(getString(R.string.update))
                .body(getString(R.string.update_available))
                .button(getString(R.string.update), dialog -> {
                    Uri page = presenter.getAppPage();
                    if (page != null) {
                        // With no app page from the presenter, the update button opens nothing.
                        intentViewUri(page);
                    }
                    return true;
                })
                .button(getString(R.string.not_now))
                .build());
        updateDialog.setOnDismissListener(dialog -> updateDialog = null);
        updateDialog.show();
    }

    @Override
    public void dismissUpdateDialog() {
        if (updateDialog != null) {
            PopupUtils.dismiss(updateDialog);
            // The field is cleared here as well as in the dismiss listener, so showUpdateDialog
            // can build a new dialog straight away.
            updateDialog = null;
        }
    }

    @Override
    public void setPlayerButtonVisible(boolean visible) {
        // GONE rather than INVISIBLE, so the hidden button takes no layout space.
        playerButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showLinkChannelErrorDialog() {
        showErrorDialog(getString(R.string.link_channel_not_found));
    }

    @Override
    public void showLinkInviteErrorDialog() {
        showErrorDialog(getString(R.string.link_is_disabled));
    }

    @Override
    public void showGlobalErrorDialog() {
        showErrorDialog(getString(R.string.global_error_dialog));
    }

    @Override
    public void showInternetConnectionErrorDialog() {
        showErrorDialog(getString(R.string.internet_connection));
    }
}
