/*
 * Holds the feed passed to setup and opens the deep link page for it.
 */
package com.aldenix.core.mvp.presenter.settings;

import com.aldenix.core.base.PresenterBase;
import com.aldenix.core.model.Feed;
import com.aldenix.core.mvp.view.contract.PodcastSettingFragmentView;
import com.aldenix.core.ui.navigation.actions.ActionToDeepLink;

public class PodcastSettingFragmentViewPresenter extends PresenterBase {

    private final String TAG = PodcastSettingFragmentViewPresenter.class.getSimpleName();
    private Feed feed;

    public PodcastSettingFragmentViewPresenter(PodcastSettingFragmentView view) {
        super(view);
    }

    public void setup(Feed feed){
        PodcastSettingFragmentView view = getViewAs();

        if( view == null ) {
            return;
        }

        // Stored only when the view exists, so openDeepLinkFragment passes null if setup was
        // skipped or ran without a view.
        this.feed = feed;
    }

    public void openDeepLinkFragment(){
        getView().navigate(new ActionToDeepLink(feed));
    }

}
