/*
 * Handles the feed URL step. It stores the trimmed input on the feed, then either saves the feed
 * in the EDIT flow or moves on to the RSS step in the other flows. nextStep first requires a view
 * and network connectivity, and setup must have run to supply the feed, flow and extra args. A
 * successful EDIT save marks the user as notified about feeds and returns to a cleared chat.
 * Failures show a connection dialog for timeouts and a general one otherwise.
 */
package com.aldenix.core.mvp.presenter.feed;

import android.util.Patterns;

import com.aldenix.core.base.PresenterBase;
import com.aldenix.core.config.Configs;
import com.aldenix.core.config.Limits;
import com.aldenix.core.managers.SHChannelManager;
import com.aldenix.core.managers.SHConnectivityManager;
import com.aldenix.core.managers.SHUserManager;
import com.aldenix.core.model.Feed;
import com.aldenix.core.mvp.view.contract.EditFeedUrlFragmentView;
import com.aldenix.core.ui.navigation.actions.ActionGoChat;
import com.aldenix.core.ui.navigation.actions.ActionToEditFeedRss;
import com.aldenix.core.ui.navigation.actions.extra.ActionExtraArgs;
import com.aldenix.core.ui.navigation.actions.utils.CreateEditFlow;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class EditFeedUrlFragmentPresenter extends PresenterBase {
    private final String TAG = EditFeedUrlFragmentPresenter.class.getSimpleName();

    private Feed feed;
    private CreateEditFlow flow;
    private ActionExtraArgs extra;

    public EditFeedUrlFragmentPresenter(EditFeedUrlFragmentView view) {
        super(view);
    }

    private boolean isValidUrl(String url) {
        return Patterns.WEB_URL.matcher(url.toLowerCase()).matches();
    }

    public void nextStep(String text) {
        EditFeedUrlFragmentView view = getViewAs();
        if(view == null) return;

        if (!SHConnectivityManager.isNetworkAvailable()) {
            view.showInternetConnectionErrorDialog();
            return;
        }

        // The trimmed URL is stored without being matched against a pattern, and a null input
        // becomes an empty string that clears any previous URL.
        String feedUrl;
        if (text != null) {
            feedUrl = text.trim();
        } else {
            feedUrl = "";
        }

        // Set before branching, so both the save and the RSS screen see the new value.
        feed.setFeedUrl(feedUrl);
        if (flow == CreateEditFlow.EDIT) {
            updateFeedDescription();
        }
        else {
            nextStep();
        }
    }

    private void nextStep() {
        if (flow == CreateEditFlow.INPLACE) {
            getView().navigate(new ActionToEditFeedRss(feed, CreateEditFlow.INPLACE).extraArgs(extra));
        } else {
            getView().navigate(new ActionToEditFeedRss(feed, CreateEditFlow.CREATE).extraArgs(extra));
        }
    }

    private void updateFeedDescription() {
        EditFeedUrlFragmentView view = getViewAs();
        if(view == null) return;
        view.hideKeyboard();
        Disposable disposable = SHChannelManager.getInstance()
                .updateChannelSafe(feed)
                .timeout(Configs.OPERATION_TIMEOUT, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(view.getOperationHelper().getComposeCompletable())
                .subscribe(() -> {
                    // A saved feed marks the user as already notified about feeds.
                    SHUserManager.getInstance().modifyLocalUserInfo(info -> {
                        info.setNotifiedAboutFeed(true);
                        return true;
                    });
                    view.hideKeyboard();
                    getView().navigate(new ActionGoChat(feed, ActionGoChat.Type.CLEAR_CHAT)
                            .hint(ActionGoChat.Hint.AFTER_EDIT));
                }, (error) -> {
                    if (error instanceof TimeoutException) {
                        getView().showInternetConnectionErrorDialog();
                    } else {
                        getView().showGlobalErrorDialog();
                    }
                });
        baseCompositeSubscription.add(disposable);
    }

    public void setup(Feed feed, CreateEditFlow flow, ActionExtraArgs extra) {
        EditFeedUrlFragmentView view = getViewAs();
        if(view == null) return;
        this.feed = feed;
        this.flow = flow;
        this.extra = extra;

        if(feed.getFeedUrl() != null) view.editTextSetName(feed.getFeedUrl());

        // Only EDIT passes true to setupNextButton; CREATE and INPLACE pass false.
        view.setupNextButton(flow == CreateEditFlow.EDIT);
        view.setInputLimit(Limits.FEED_URL_LIMIT);
    }

    public boolean checkNextEnable(String s) {
        if (flow == CreateEditFlow.CREATE || flow == CreateEditFlow.INPLACE) {
            return true;
        }
        // In EDIT, Next stays disabled while the text equals the stored URL: stored "a" with s "a"
        // returns false, and any change returns true.
        return !Objects.equals(feed.getFeedUrl(), s);
    }
}
