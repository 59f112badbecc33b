/*
 * Collects a feed's bio text and either saves it directly or passes the feed on to the URL step.
 * setup must run first with a view attached, since it stores the feed, flow and extra args that
 * every other method reads. In the EDIT flow, nextStep saves the trimmed bio through the channel
 * manager and returns to a cleared chat. In the other flows it navigates to the URL screen with
 * the same feed and extra args. allowAction is the shared flag that keeps a second save from
 * starting while one is running.
 */
package com.aldenix.core.mvp.presenter.feed;

import com.aldenix.core.base.PresenterBase;
import com.aldenix.core.config.Configs;
import com.aldenix.core.config.Limits;
import com.aldenix.core.managers.SHChannelManager;
import com.aldenix.core.managers.SHUserManager;
import com.aldenix.core.model.Feed;
import com.aldenix.core.mvp.view.contract.EditFeedBioFragmentView;
import com.aldenix.core.ui.navigation.actions.ActionGoChat;
import com.aldenix.core.ui.navigation.actions.ActionToEditFeedUrl;
import com.aldenix.core.ui.navigation.actions.extra.ActionExtraArgs;
import com.aldenix.core.ui.navigation.actions.utils.CreateEditFlow;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class EditFeedBioFragmentPresenter extends PresenterBase {
    private final String TAG = EditFeedBioFragmentPresenter.class.getSimpleName();

    private Feed feed;
    private CreateEditFlow flow;
    private ActionExtraArgs extra;
    /**
     * Cleared when a save starts and set back in doFinally, which runs on completion, error or
     * disposal, so a repeated tap during a save starts no second update.
     */
    private boolean allowAction = true;

    public EditFeedBioFragmentPresenter(EditFeedBioFragmentView view) {
        super(view);
    }

    public void nextStep(String text) {
        // text must be non-null and setup must have stored a feed; the trimmed bio is written
        // before branching, so the URL screen also receives it.
        feed.setBio(text.trim());

        if (flow == CreateEditFlow.EDIT) {
            updateFeedDescription();
        }
        else {
            nextStep();
        }
    }

    private void nextStep() {
        if (flow == CreateEditFlow.INPLACE) {
            getView().navigate(new ActionToEditFeedUrl(feed, CreateEditFlow.INPLACE).extraArgs(extra));
        } else {
            getView().navigate(new ActionToEditFeedUrl(feed, CreateEditFlow.CREATE).extraArgs(extra));
        }
    }

    private void updateFeedDescription() {
        EditFeedBioFragmentView view = getViewAs();
        if(view == null) return;
        if(!allowAction) return;
        allowAction = false;
        Disposable disposable = SHChannelManager.getInstance()
                .updateChannelSafe(feed)
                .timeout(Configs.OPERATION_TIMEOUT, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(view.getOperationHelper().getComposeCompletable())
                .doFinally(() -> allowAction = true)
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
        EditFeedBioFragmentView view = getViewAs();
        if(view == null) return;
        this.feed = feed;
        this.flow = flow;
        this.extra = extra;

        // A null bio leaves the field as it is rather than writing an empty string into it.
        if(feed.getBio() != null)  view.editTextSetName(feed.getBio());

        view.setupNextButton(flow == CreateEditFlow.EDIT);
        view.setInputLimit(Limits.FEED_DESCRIPTION_LIMIT);
    }

    public boolean checkNextEnable(String s) {
        if (flow == CreateEditFlow.CREATE || flow == CreateEditFlow.INPLACE) {
            return true;
        }
        // In EDIT, Next is enabled only when the text differs from the stored bio. For example,
        // bio "Hi" with s "Hi" gives false, while a null bio with s "" gives true because
        // Objects.equals treats them as different.
        return !Objects.equals(feed.getBio(), s);
    }
}
