/*
 * Drives the feed screen. It keeps the current Feed, switches the join, action and toolbar
 * controls depending on subscription and admin status, and sends likes, joins and navigation to
 * the shared managers and the view. Almost every UI entry point first fetches the view with
 * getViewAs and returns quietly when it is null. When the screen is opened for one specific
 * message, startPresenter also watches that message and merges its events into the message proxy.
 * stopPresenter undoes this. setStreamBase must run before startPresenter and before any handler
 * that reads feed.
 */
package com.aldenix.core.mvp.presenter;

import android.util.Log;

import com.aldenix.core.R;
import com.aldenix.core.base.IBaseUiView;
import com.aldenix.core.config.Configs;
import com.aldenix.core.helper.StringUtils;
import com.aldenix.core.managers.SHChannelManager;
import com.aldenix.core.managers.SHConnectivityManager;
import com.aldenix.core.managers.SHMessageManager;
import com.aldenix.core.managers.SHOperationManager;
import com.aldenix.core.managers.SHUserManager;
import com.aldenix.core.managers.enums.ChannelType;
import com.aldenix.core.model.Feed;
import com.aldenix.core.model.Message;
import com.aldenix.core.model.User;
import com.aldenix.core.model.base.StreamBase;
import com.aldenix.core.monitor.CollectionMonitor;
import com.aldenix.core.monitor.Monitor;
import com.aldenix.core.mvp.view.contract.FeedFragmentView;
import com.aldenix.core.ui.navigation.NavigationAction;
import com.aldenix.core.ui.navigation.actions.ActionToAllFollowers;
import com.aldenix.core.ui.navigation.actions.ActionToAllFollowing;
import com.aldenix.core.ui.navigation.actions.ActionToAllLikes;
import com.aldenix.core.ui.navigation.actions.ActionToChatComment;
import com.aldenix.core.ui.navigation.actions.ActionToEditPodcastDescription;
import com.aldenix.core.ui.navigation.actions.ActionToEditPodcastTitle;
import com.aldenix.core.ui.navigation.actions.ActionToFeedForums;
import com.aldenix.core.ui.navigation.actions.ActionToFeedPodcasts;
import com.aldenix.core.ui.navigation.actions.entries.ActionEntries;
import com.aldenix.core.ui.navigation.actions.extra.ActionExtraArgs;
import com.aldenix.core.ui.navigation.actions.extra.ActionExtraOnboarding;
import com.aldenix.core.ui.navigation.actions.utils.CreateEditFlow;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class FeedPresenter extends MediaMessagePresenter {

    private final String TAG = FeedPresenter.class.getSimpleName();

    /**
     * Id of the message that was passed in as tweetId. When it is non-null, startPresenter watches
     * that single message in addition to the feed's message list.
     */
    private String preloadId;

    public FeedPresenter(FeedFragmentView view, BaseToolbarPresenter toolbarPresenter, String tweetId, ProxyStore proxyStore) {
        super(view, toolbarPresenter, proxyStore);
        this.preloadId = tweetId;
    }

    private Feed feed;

    /**
     * Watcher for the message given by preloadId. It stays null until startPresenter creates it
     * and is reset to null in stopPresenter, so the start and stop pair can run again.
     */
    private SHMessageManager.MessageMonitorWrap preloadMonitor = null;

    @Override
    protected ChannelType getChannelType() {
        return ChannelType.FEED;
    }

    @Override
    public void startPresenter(IBaseUiView ui) {
        super.startPresenter(ui);

        // The null check keeps a repeated start without a stop from subscribing twice. This reads
        // feed.getId(), so setStreamBase has to have supplied the feed first.
        if (preloadMonitor == null && preloadId != null) {
            preloadMonitor = SHMessageManager.getInstance().watchForMessageWrap(feed.getId(), preloadId, ChannelType.FEED, true);
            String key = preloadMonitor.getValue().get().getKey();
            //noinspection unchecked
            MessageProxy proxy = getMessageProxy();
            // Each event from the single-message monitor becomes a Record under the monitor's key
            // and is delivered on the main thread. This lets the proxy handle it like an entry of
            // the collection.
            proxy.subscribe(
                    preloadMonitor.getValue().get().getEventSource().map(
                        e -> new Monitor.Event<>(e.getType(), new CollectionMonitor.Record<>(key, e.getValue()))
                    ).observeOn(AndroidSchedulers.mainThread()), 1
            );
        }
    }

    @Override
    public void stopPresenter() throws Throwable {
        super.stopPresenter();

        if (preloadMonitor != null) {
            // Parks the monitor's value with 10000 and then drops the reference, so the next
            // startPresenter builds a new watcher.
            preloadMonitor.getValue().park(10000L);
            preloadMonitor = null;
        }
    }



    @Override
    public void setStreamBase(StreamBase streamBase) {
        super.setStreamBase(streamBase);
        // The cast assumes the stream base is a Feed. setActionButtons runs right after it, so the
        // controls always match the feed that was just set.
        this.feed = (Feed) streamBase;
        setActionButtons();
    }

    /**
     * Not subscribed: join and action are shown and the toolbar is hidden. Subscribed: join and
     * action are hidden, and the toolbar is shown only when the current uid equals the feed's
     * admin id. For example, a subscribed non-admin gets all three hidden.
     */
    private void setActionButtons() {

        if (feed.getSubscription() == null) {
            toggleJoin(true);
            setActionButton(true);
            toggleToolbar(false);
        } else {
            toggleJoin(false);
            setActionButton(false);
            if (Objects.equals(SHUserManager.getInstance().getCurrentUid(), feed.getAdminId())) {
                toggleToolbar(true);
            } else {
                toggleToolbar(false);
            }
        }
    }

    @Override
    public void openSettingFragment() {

        FeedFragmentView view = (FeedFragmentView) getViewAs();
        if (view == null) {
            return;
        }

        // stickToLast is called before the base class opens settings. openAllFeedFollowing,
        // openAllFeedFollowers, openFeedForums, openFeedPodcasts and openFeedUrl all use the same
        // order.
        view.stickToLast();
        super.openSettingFragment();
    }

    public void showLikes(Message message) {

        FeedFragmentView view = (FeedFragmentView) getViewAs();
        if (view == null) {
            return;
        }

        // testProfile may already have shown the profile-required dialog, so a false result only
        // needs to stop here.
        if (!testProfile()) {
            return;
        }

        getView().navigate(new ActionToAllLikes(feed, message));
    }

    public void shareMulti(Message message) {

        FeedFragmentView view = (FeedFragmentView) getViewAs();
        if (view == null) {
            return;
        }

        if (!testProfile()) {
            return;
        }

        if (message == null) {
            return;
        }

        view.shareMultiDialog(message);
    }

    /**
     * liked chooses between likeMessage and dislikeMessage. Both results and errors are ignored,
     * and the disposable goes into baseCompositeSubscription so it is tied to the presenter's
     * lifetime.
     */
    public void onLikeMessage(Message message, boolean liked) {

        FeedFragmentView view = (FeedFragmentView) getViewAs();
        if (view == null) {
            return;
        }

        if (!testProfile()) {
            return;
        }

        if (message == null) {
            return;
        }

        // the feed admin sees the list of likes instead of liking
        if (Objects.equals(feed.getAdminId(), SHUserManager.getInstance().getCurrentUid())) {
            showLikes(message);
            return;
        }

        Disposable subscription;
        if (liked) {
            subscription = SHOperationManager.getInstance().likeMessage(message).subscribe((l) -> {}, (error) -> {});
        } else {
            subscription = SHOperationManager.getInstance().dislikeMessage(message).subscribe(() -> {}, (error) -> {});
        }

        baseCompositeSubscription.add(subscription);
    }

    public void openTweetCommentFragment(final Message message) {

        FeedFragmentView view = (FeedFragmentView) getViewAs();
        if (view == null) {
            return;
        }

        if (!testProfile()) {
            return;
        }

        getView().navigate(new ActionToChatComment(feed, message));
    }

    /**
     * Unlike the other handlers, neither edit method checks the view or the profile before it
     * navigates.
     */
    public void editPodcastTitleFragment(Message message) {
        getView().navigate(new ActionToEditPodcastTitle(CreateEditFlow.EDIT, message));
    }

    public void editPodcastDescriptionFragment(Message message) {
        getView().navigate(new ActionToEditPodcastDescription(CreateEditFlow.EDIT, message));
    }

    @Override
    public void pause() {
        Log.d(TAG, "DBX04: pause: ");
        super.pause();
    }

    /**
     * Gate used by showLikes, shareMulti, onLikeMessage and openTweetCommentFragment. A null view
     * or a missing cached user returns false without any dialog. Only a null or empty feed id on
     * the user shows profileRequiredDialog(false).
     */
    @Override
    protected boolean testProfile() {

        FeedFragmentView view = (FeedFragmentView) getViewAs();
        if (view == null) {
            return false;
        }

        User user = SHUserManager.getInstance().getCachedUser();
        if (user == null){
            return false;
        }

        String feedId = user.getFeedId();

        if (feedId == null || feedId.isEmpty()){
            view.profileRequiredDialog(false);
            return false;
        }
        return true;
    }

    /**
     * The checks run in this order: view present, not already subscribed, network available,
     * cached user present. Then the user's own feed id decides between joining and asking for a
     * profile with profileRequiredDialog(true).
     */
    @Override
    public void onJoinClick() {

        FeedFragmentView view = (FeedFragmentView) getViewAs();
        if (view == null) {
            return;
        }

        if (feed.getSubscription() != null) {
            return;
        }

        if (!SHConnectivityManager.isNetworkAvailable()) {
            view.showInternetConnectionErrorDialog();
            return;
        }

        User current = SHUserManager.getInstance().getCachedUser();
        if (current == null) {
            view.showGlobalErrorDialog();
            return;
        }

        String feedId = current.getFeedId();

        if (feedId != null && !feedId.isEmpty()) {

            // The join fails if it does not finish within Configs.OPERATION_TIMEOUT seconds. A
            // TimeoutException is reported as a connection problem and any other error as a global
            // error.
            Disposable subscription = SHOperationManager.getInstance().joinChannel(feed)
                    .timeout(Configs.OPERATION_TIMEOUT, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(view.getOperationHelper().getComposeCompletable())
                    .subscribe(() -> {
                        // On success only the action button is hidden and the view gets the feed
                        // object again. toggleJoin and toggleToolbar are not called here.
                        setActionButton(false);
                        view.updateStreamBase(feed);
                    }, e -> {
                        if (e instanceof TimeoutException) {
                            getView().showInternetConnectionErrorDialog();
                        } else {
                            getView().showGlobalErrorDialog();
                        }
                    });

            baseCompositeSubscription.add(subscription);

        } else {
            view.profileRequiredDialog(true);
        }
    }

    public final void openAllFeedFollowing() {

        FeedFragmentView view = (FeedFragmentView) getViewAs();
        if (view == null) {
            return;
        }

        view.stickToLast();
        view.navigate(new ActionToAllFollowing(feed));
    }

    public final void openAllFeedFollowers() {

        FeedFragmentView view = (FeedFragmentView) getViewAs();
        if (view == null) {
            return;
        }

        view.stickToLast();
        view.navigate(new ActionToAllFollowers(feed));
    }

    /**
     * The onboarding entry is always created with false. A just-joined call also attaches
     * post-join extras that carry this feed.
     */
    public void openOnBoardingFeed(boolean justJoined) {
        NavigationAction action = ActionEntries.onboardingFeed(false);
        if (justJoined) {
            ActionExtraArgs args = ActionExtraOnboarding.makePostJoin(feed);
            action.extraArgs(args);
        }
        getView().navigate(action);
    }

    public void openFeedForums() {

        FeedFragmentView view = (FeedFragmentView) getViewAs();
        if (view == null) {
            return;
        }

        view.stickToLast();
        // A new forums screen is navigated to only when popBackTo for feedForumsFragment returns
        // false.
        if (!view.popBackTo(R.id.feedForumsFragment)) {
            view.navigate(new ActionToFeedForums(feed));
        }
    }

    public void openFeedPodcasts() {

        FeedFragmentView view = (FeedFragmentView) getViewAs();
        if (view == null) {
            return;
        }

        view.stickToLast();
        if (!view.popBackTo(R.id.feedPodcastsFragment)) {
            // Feeds that allow podcast categories open in CATEGORY_LIST mode with a null third
            // argument. Other feeds use the default podcast action.
            if (feed.getAllowPodcastCategories()) {
                view.navigate(new ActionToFeedPodcasts(feed, ActionToFeedPodcasts.Mode.CATEGORY_LIST, null));
            } else {
                view.navigate(new ActionToFeedPodcasts(feed));
            }
        }
    }

    @Override
    SHChannelManager.ChannelMonitorWrap watchForStreamBase(String channelId) {
        return SHChannelManager.getInstance().watchForChannelWrap(channelId, ChannelType.FEED, true);
    }

    @Override
    SHMessageManager.MessagesMonitorWrap watchForMessages(String channelId) {
        // Passes null as the second argument, where ForumCommentPresenter passes the parent
        // message id.
        return SHMessageManager.getInstance().watchForMessagesWrap(channelId, null, ChannelType.FEED, true);
    }

    public void openFeedUrl() {

        FeedFragmentView view = (FeedFragmentView) getViewAs();
        if (view == null) {
            return;
        }

        // An invalid or missing URL makes this do nothing, with no dialog.
        if (StringUtils.isValidUrl(feed.getFeedUrl())) {
            view.stickToLast();
            view.openLinkHtmlPage(feed.getFeedUrl());
        }
    }
}
