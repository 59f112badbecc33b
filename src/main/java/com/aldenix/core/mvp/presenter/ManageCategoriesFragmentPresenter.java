/*
 * Handles a feed's forum-category management page. setup stores the feed and passes the current
 * forum-enabled flag to the view. The navigation methods open the category manage, delete or
 * create screens for that feed. Enabling, disabling or deleting forums goes through the channel
 * manager; on success the feed's chat reopens with CLEAR_CHAT and a hint naming the change, and on
 * failure a global error dialog appears. Every method except setup uses the stored feed, so setup
 * must run first.
 */
package com.aldenix.core.mvp.presenter;

import com.aldenix.core.base.PresenterBase;
import com.aldenix.core.managers.SHCategoryManager;
import com.aldenix.core.managers.SHChannelManager;
import com.aldenix.core.model.Feed;
import com.aldenix.core.mvp.view.contract.ManageCategoriesPageFragmentView;
import com.aldenix.core.ui.navigation.actions.ActionGoChat;
import com.aldenix.core.ui.navigation.actions.ActionToEditCategory;
import com.aldenix.core.ui.navigation.actions.ActionToForumCategoriesManage;
import com.aldenix.core.ui.navigation.actions.utils.CreateEditFlow;

import io.reactivex.disposables.Disposable;

public class ManageCategoriesFragmentPresenter extends PresenterBase {
    private final String TAG = ManageCategoriesFragmentPresenter.class.getSimpleName();

    /**
     * Null until setup(Feed) runs.
     */
    private Feed feed;

    public ManageCategoriesFragmentPresenter(ManageCategoriesPageFragmentView view) {
        super(view);
    }

    public void setup(Feed feed) {
        // Stored before the view check, so navigation keeps working even if the view is already
        // gone during setup.
        this.feed = feed;

        ManageCategoriesPageFragmentView view = (ManageCategoriesPageFragmentView) getViewAs();
        if (null == view) {
            return;
        }

        view.setDisableForumState(feed.getAllowFeedForums());
    }

    public void openDeleteCategories() {
        // Opens the same screen as openManageCategories, differing only in the boolean passed
        // (false here).
        getView().navigate(new ActionToForumCategoriesManage(feed, false));
    }

    public void openManageCategories() {
        getView().navigate(new ActionToForumCategoriesManage(feed, true));
    }

    public void openCreateCategoryFragment() {
        // The new category is prepared by the category manager for this feed and edited in CREATE
        // flow.
        getView().navigate(new ActionToEditCategory(SHCategoryManager.getInstance().prepareFeedForumCategory(feed), feed, CreateEditFlow.CREATE));
    }

    public void updateEnableDisableFeedForum(boolean isEnable) {
        ManageCategoriesPageFragmentView view = (ManageCategoriesPageFragmentView) getViewAs();
        if (null == view) {
            return;
        }

        // The operation helper's transformer wraps the request; the success hint is chosen from
        // isEnable, so the reopened chat knows whether forums were just enabled or disabled.
        Disposable disposableUpdateStatus = SHChannelManager.getInstance()
                .updateFeedForumsStatus(feed, isEnable)
                .compose(view.getOperationHelper().getComposeCompletable())
                .subscribe(
                        () ->
                                view.navigate(new ActionGoChat(feed, ActionGoChat.Type.CLEAR_CHAT)
                                        .hint(isEnable ? ActionGoChat.Hint.AFTER_ENABLE_FEED_FORUMS : ActionGoChat.Hint.AFTER_DISABLE_FEED_FORUMS)),
                        error -> {
                            view.showGlobalErrorDialog();
                        }
                );
        baseCompositeSubscription.add(disposableUpdateStatus);
    }

    public void deleteAllFeedForums() {
        ManageCategoriesPageFragmentView view = (ManageCategoriesPageFragmentView) getViewAs();
        if (null == view) {
            return;
        }

        Disposable disposableDeleteAll = SHChannelManager.getInstance()
                .deleteFeedForums(feed)
                .compose(view.getOperationHelper().getComposeCompletable())
                .subscribe
                        (
                                () ->
                                        view.navigate(new ActionGoChat(feed, ActionGoChat.Type.CLEAR_CHAT).hint(ActionGoChat.Hint.AFTER_DELETE_FEED_FORUMS)),
                                error -> view.showGlobalErrorDialog()
                        );
        baseCompositeSubscription.add(disposableDeleteAll);
    }
}
