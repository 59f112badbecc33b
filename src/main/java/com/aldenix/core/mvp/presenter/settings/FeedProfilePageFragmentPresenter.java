/*
 * Opens the edit pages of the user's feed profile: profile, description, URL and RSS. Each feed
 * page uses the feed field when it is set. Otherwise it looks up the cached user's feed id,
 * fetches that FEED channel, and navigates once the result arrives on the main thread.
 */
package com.aldenix.core.mvp.presenter.settings;

import com.aldenix.core.base.PresenterBase;
import com.aldenix.core.managers.SHChannelManager;
import com.aldenix.core.managers.SHUserManager;
import com.aldenix.core.managers.enums.ChannelType;
import com.aldenix.core.model.Feed;
import com.aldenix.core.model.User;
import com.aldenix.core.mvp.view.contract.FeedProfilePageFragmentView;
import com.aldenix.core.ui.navigation.actions.ActionToEditFeedBio;
import com.aldenix.core.ui.navigation.actions.ActionToEditFeedRss;
import com.aldenix.core.ui.navigation.actions.ActionToEditFeedUrl;
import com.aldenix.core.ui.navigation.actions.ActionToEditProfile;
import com.aldenix.core.ui.navigation.actions.utils.CreateEditFlow;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

public class FeedProfilePageFragmentPresenter extends PresenterBase {

    private final String TAG = FeedProfilePageFragmentPresenter.class.getSimpleName();
    private Feed feed;

    public FeedProfilePageFragmentPresenter(FeedProfilePageFragmentView view) {
        super(view);
    }

    public void setup(){
    }

    /**
     * Opens profile editing for the FEED channel type in the EDIT flow, and needs no feed object.
     */
    public void openEditFeedPage(){
        getView().navigate(new ActionToEditProfile(ChannelType.FEED, CreateEditFlow.EDIT));
    }

    public void openFeedDescriptionSettingFragment() {
        // When a feed is already held, navigation is direct and no fetch is made.
        if(feed != null){
            getView().navigate(new ActionToEditFeedBio(feed, CreateEditFlow.EDIT));
        } else {
            // With no cached user, or a null or empty feed id, nothing happens and the user gets
            // no feedback.
            User user = SHUserManager.getInstance().getCachedUser();
            if ( user == null )
                return;

            String feedId = user.getFeedId();
            if (feedId == null || feedId.isEmpty())
                return;

            // toSingle turns an empty result into an error; the error handler on this subscribe
            // ignores it.
            Disposable d = SHChannelManager.getInstance().getChannel( feedId, ChannelType.FEED )
                    .observeOn( AndroidSchedulers.mainThread() )
                    .toSingle()
                    .doOnSuccess( stream -> {

                        // The result is cast to Feed because it was requested with
                        // ChannelType.FEED.
                        Feed feed = (Feed)stream;
                        getView().navigate(new ActionToEditFeedBio(feed, CreateEditFlow.EDIT));
                    }).doFinally( () -> {

                    }).subscribe( s -> {}, e -> {} );

            // Kept with the presenter's other subscriptions in baseCompositeSubscription.
            baseCompositeSubscription.add(d);
        }
    }

    /**
     * Same lookup as the description page, ending at the URL editor. An empty result or failed
     * fetch is ignored.
     */
    public void openFeedUrlSettingFragment() {
        if(feed != null){
            getView().navigate(new ActionToEditFeedUrl(feed, CreateEditFlow.EDIT));
        } else {
            User user = SHUserManager.getInstance().getCachedUser();
            if ( user == null )
                return;

            String feedId = user.getFeedId();
            if (feedId == null || feedId.isEmpty())
                return;

            Disposable d = SHChannelManager.getInstance().getChannel( feedId, ChannelType.FEED )
                    .observeOn( AndroidSchedulers.mainThread() )
                    .toSingle()
                    .doOnSuccess( stream -> {

                        Feed feed = (Feed)stream;
                        getView().navigate(new ActionToEditFeedUrl(feed, CreateEditFlow.EDIT));
                    }).doFinally( () -> {

                    }).subscribe( s -> {}, e -> {} );

            baseCompositeSubscription.add(d);
        }
    }

    /**
     * Same lookup again, ending at the RSS editor.
     */
    public void openFeedRssSettingFragment() {
        if(feed != null){
            getView().navigate(new ActionToEditFeedRss(feed, CreateEditFlow.EDIT));
        } else {
            User user = SHUserManager.getInstance().getCachedUser();
            if ( user == null )
                return;

            String feedId = user.getFeedId();
            if (feedId == null || feedId.isEmpty())
                return;

            Disposable d = SHChannelManager.getInstance().getChannel( feedId, ChannelType.FEED )
                    .observeOn( AndroidSchedulers.mainThread() )
                    .toSingle()
                    .doOnSuccess( stream -> {

                        Feed feed = (Feed)stream;
                        getView().navigate(new ActionToEditFeedRss(feed, CreateEditFlow.EDIT));
                    }).doFinally( () -> {

                    }).subscribe( s -> {}, e -> {} );

            baseCompositeSubscription.add(d);
        }
    }
}
