/*
 * Handles the RSS link step, the last screen of the feed chain, where the feed is actually
 * created, updated in place or saved. nextStep checks connectivity and trims the input, accepting
 * either an empty link or one matching Android's web-URL pattern. It then picks one of three save
 * paths by flow. The create and in-place paths share the feedGroupInitializing and canCreateFeed
 * guards, which doFinally resets. On success they navigate to an onboarding action from the extra
 * args when one exists, otherwise to the chat. setup must run first with a view attached, since it
 * supplies the feed, flow and extra args.
 */
package com.aldenix.core.mvp.presenter.feed;

import android.text.TextUtils;
import android.util.Patterns;

import com.aldenix.core.base.PresenterBase;
import com.aldenix.core.config.Configs;
import com.aldenix.core.config.Limits;
import com.aldenix.core.managers.SHChannelManager;
import com.aldenix.core.managers.SHConnectivityManager;
import com.aldenix.core.managers.SHOperationManager;
import com.aldenix.core.managers.SHUserManager;
import com.aldenix.core.model.Feed;
import com.aldenix.core.mvp.view.contract.EditFeedRssFragmentView;
import com.aldenix.core.ui.navigation.NavigationAction;
import com.aldenix.core.ui.navigation.actions.ActionGoChat;
import com.aldenix.core.ui.navigation.actions.extra.ActionExtraArgs;
import com.aldenix.core.ui.navigation.actions.extra.ActionExtraOnboarding;
import com.aldenix.core.ui.navigation.actions.utils.CreateEditFlow;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class EditFeedRssFragmentPresenter extends PresenterBase {
    private final String TAG = EditFeedUrlFragmentPresenter.class.getSimpleName();

    private Feed feed;
    private CreateEditFlow flow;
    /**
     * True while a create or in-place update is running; both paths read it, so neither starts a
     * second request meanwhile.
     */
    private boolean feedGroupInitializing = false;
    private boolean canCreateFeed = true;
    private ActionExtraArgs extra;

    public EditFeedRssFragmentPresenter(EditFeedRssFragmentView view) {
        super(view);
    }


    private boolean isValidUrl(String url) {
        // The input is lowercased before matching, so mixed-case input is checked in its lowercase
        // form.
        return Patterns.WEB_URL.matcher(url.toLowerCase()).matches();
    }

    public void nextStep(String text) {
        EditFeedRssFragmentView view = getViewAs();
        if(view == null) return;

        if (!SHConnectivityManager.isNetworkAvailable()) {
            view.showInternetConnectionErrorDialog();
            return;
        }

        // A null input becomes the empty string, which the check below accepts and which clears
        // the feed's RSS link.
        String s = "";
        if (text != null) {
            s = text.trim();
        }

        // Empty input skips the pattern, so the link is optional; anything else must match the
        // whole pattern, since matches() rejects partial hits.
        if (TextUtils.isEmpty(s) || isValidUrl(s)) {
            feed.setRssLink(s);
            if (flow == CreateEditFlow.EDIT) {
                updateFeedDescription();
            } else if (flow == CreateEditFlow.INPLACE) {
                updateInplaceFeed();
            } else {
                createNewFeed();
            }
        } else {
            view.showErrorDialog(view.getTextPleaseEnterValidUrl());
        }
    }

    private void updateInplaceFeed() {
        EditFeedRssFragmentView view = getViewAs();
        if(view == null) return;

        if (feedGroupInitializing || !canCreateFeed) {

            return;
        }
        // If askForWallpaper returns false, no flag has been set yet, so pressing Next again
        // simply retries.
        if(!view.askForWallpaper()) return;

        feedGroupInitializing = true;

        view.hideKeyboard();

        Disposable disposable = SHOperationManager.getInstance()
                .updateFeed(feed)
                .timeout(feed.willUpload() ? Configs.LONG_OPERATION_TIMEOUT : Configs.OPERATION_TIMEOUT, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(view.getOperationHelper().getComposeCompletable())
                .doFinally(() -> {
                    feedGroupInitializing = false;
                    canCreateFeed = true;
                })
                .subscribe(() -> {
                    // Onboarding args in extra take precedence. Only when they yield no action is
                    // the chat action built, with a hint chosen by whether the feed has any
                    // background.
                    NavigationAction action = ActionExtraOnboarding.getAction(extra);
                    if(action == null) action = new ActionGoChat(feed, ActionGoChat.Type.FROM_MAIN)
                            .hint(feed.hasAnyBackground() ?
                                    ActionGoChat.Hint.AFTER_SET_WALLPAPER :
                                    ActionGoChat.Hint.AFTER_EDIT);

                    getView().navigate(action);

                }, (error) -> {
                    if (error instanceof TimeoutException) {
                        getView().showInternetConnectionErrorDialog();
                    } else {
                        getView().showGlobalErrorDialog();
                    }
                });

        baseCompositeSubscription.add(disposable);
    }

    private void createNewFeed() {
        EditFeedRssFragmentView view = getViewAs();
        if(view == null) return;

        if (feedGroupInitializing || !canCreateFeed) {

            return;
        }

        if (!view.askForWallpaper()) return;

        feedGroupInitializing = true;

        view.hideKeyboard();

        Disposable disposable = SHOperationManager.getInstance()
                .createFeed(feed)
                .timeout(feed.willUpload() ? Configs.LONG_OPERATION_TIMEOUT : Configs.OPERATION_TIMEOUT, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(view.getOperationHelper().getComposeCompletable())
                .doFinally(() -> {
                    feedGroupInitializing = false;
                    canCreateFeed = true;
                })
                .subscribe(() -> {
                    NavigationAction action = ActionExtraOnboarding.getAction(extra);
                    // Same choice as the in-place path, but with the create hints:
                    // AFTER_CREATE_WITH_WP when the feed has a background, AFTER_CREATE otherwise.
                    if(action == null) action = new ActionGoChat(feed, ActionGoChat.Type.FROM_MAIN)
                    .hint(feed.hasAnyBackground() ?
                            ActionGoChat.Hint.AFTER_CREATE_WITH_WP :
                            ActionGoChat.Hint.AFTER_CREATE);
                    getView().navigate(action);
                }, (error) -> {
                    if (error instanceof TimeoutException) {
                        getView().showInternetConnectionErrorDialog();
                    } else {
                        getView().showGlobalErrorDialog();
                    }
                });

        baseCompositeSubscription.add(disposable);
    }

    private void updateFeedDescription() {
        EditFeedRssFragmentView view = getViewAs();
        if(view == null) return;

        view.hideKeyboard();
        // This save uses the fixed OPERATION_TIMEOUT and does not touch the two in-flight flags
        // used by the create and in-place paths.
        Disposable disposable = SHChannelManager.getInstance()
                .updateChannelSafe(feed)
                .timeout(Configs.OPERATION_TIMEOUT, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(view.getOperationHelper().getComposeCompletable())
                .subscribe(() -> {
                    view.hideKeyboard();
                    view.showRssInfoMessage();
                    getView().navigate(new ActionGoChat(feed, ActionGoChat.Type.CLEAR_CHAT)
                            .hint(ActionGoChat.Hint.AFTER_EDIT));
                }, (error) -> {
                    // The notified-about-feed flag is written before a dialog is chosen, for both
                    // timeouts and other failures.
                    SHUserManager.getInstance().modifyLocalUserInfo(info -> {
                        info.setNotifiedAboutFeed(true);
                        return true;
                    });
                    if (error instanceof TimeoutException) {
                        getView().showInternetConnectionErrorDialog();
                    } else {
                        getView().showGlobalErrorDialog();
                    }
                });
        baseCompositeSubscription.add(disposable);
    }

    public void setup(Feed feed, CreateEditFlow flow, ActionExtraArgs extra) {
        EditFeedRssFragmentView view = getViewAs();
        if(view == null) return;
        this.feed = feed;
        this.flow = flow;
        this.extra = extra;

        if(feed.getRssLink() != null) view.editTextSetName(feed.getRssLink());
        // Next is set up with true in every flow, whereas the bio and URL steps pass true only for
        // EDIT.
        view.setupNextButton(true);
        view.setInputLimit(Limits.FEED_RSS_LIMIT);
    }

    public boolean checkNextEnable(String s) {
        if (flow == CreateEditFlow.CREATE || flow == CreateEditFlow.INPLACE) {
            return true;
        }
        // In EDIT, Next is enabled only when the text differs from the stored link; stored "x"
        // with s "x" returns false.
        return !Objects.equals(feed.getRssLink(), s);
    }
}
