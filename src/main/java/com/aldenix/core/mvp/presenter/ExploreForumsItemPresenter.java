/*
 * Fills a forum row view from a Forum, reaching the view through a weak reference.
 */
package com.aldenix.core.mvp.presenter;

import com.aldenix.core.model.Forum;
import com.aldenix.core.mvp.view.contract.ExploreForumsItemView;

import java.lang.ref.WeakReference;

public class ExploreForumsItemPresenter {
    private final WeakReference<ExploreForumsItemView> view;

    public ExploreForumsItemPresenter(ExploreForumsItemView view) {
        this.view = new WeakReference<>(view);
    }

    /**
     * Does nothing once the view is gone. The category label prefers the feed name and falls back
     * to getCategory when the feed name is null or empty. The member and message texts are
     * formatted by the view, and the post count is cast to int first.
     */
    public void handleBinding(Forum item) {
        ExploreForumsItemView v = view.get();
        if (v == null)
            return;
        v.setChannelGroupName(item.getName());
        if(item.getFeedName() != null && !item.getFeedName().isEmpty())
            v.setForumCategory(item.getFeedName());
        else
            v.setForumCategory(item.getCategory());
        v.setGroupImage(item.getLinkOptimized().groupImage);

        v.setTopTitle(v.getMemberText(item.getFollowers()));
        v.setTopSubTitle(v.getMessagesText((int)item.getPosts()));
    }
}
