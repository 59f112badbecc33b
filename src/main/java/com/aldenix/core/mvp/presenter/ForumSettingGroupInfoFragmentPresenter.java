/*
 * Holds the forum shown on the group-info settings screen and sends its bio and group-page edit
 * actions to navigation in edit mode. setup must run before either action: it stores the forum
 * and, when a view is attached and the forum has a non-empty feed id, switches the view to
 * feed-forum mode.
 */
package com.aldenix.core.mvp.presenter;

import com.aldenix.core.base.PresenterBase;
import com.aldenix.core.model.Forum;
import com.aldenix.core.mvp.view.contract.ForumSettingGroupInfoFragmentView;
import com.aldenix.core.ui.navigation.actions.ActionToEditForumBio;
import com.aldenix.core.ui.navigation.actions.ActionToEditGroup;
import com.aldenix.core.ui.navigation.actions.utils.CreateEditFlow;

public class ForumSettingGroupInfoFragmentPresenter extends PresenterBase {

    private final String TAG = ForumSettingGroupInfoFragmentPresenter.class.getSimpleName();

    private Forum forum;

    public ForumSettingGroupInfoFragmentPresenter(ForumSettingGroupInfoFragmentView view) {
        super(view);
    }

    public void setup(Forum forum) {
        // Stored before the view check, so the edit actions still have the forum even when no view
        // was attached during setup.
        this.forum = forum;
        ForumSettingGroupInfoFragmentView view = (ForumSettingGroupInfoFragmentView) getViewAs();
        if (view == null) {
            return;
        }
        if (!(forum.getFeedId() == null || forum.getFeedId().isEmpty())) {
            view.setFeedForumMode();
        }
    }

    public void OpenEditDescription() {
        getView().navigate(new ActionToEditForumBio(forum, CreateEditFlow.EDIT));
    }

    public void openEditForumPage() {
        getView().navigate(new ActionToEditGroup(forum, CreateEditFlow.EDIT));
    }
}
