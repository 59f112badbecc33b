/*
 * Drives the comment thread of one forum message. It holds the Forum and the parent message
 * ("tweet"), reports the message's id as the parent id, and limits the message watch to that
 * parent. The controls depend on subscription, admin status and the forum's admin-only protection
 * level. Call setup before startPresenter, because startPresenter reads both forum and tweet.
 * While the presenter is running, it watches the parent message, refreshes the comment count from
 * it and forwards its events to the message proxy.
 */
package com.aldenix.core.mvp.presenter;

import com.aldenix.core.base.IBaseUiView;
import com.aldenix.core.managers.SHChannelManager;
import com.aldenix.core.managers.SHConnectivityManager;
import com.aldenix.core.managers.SHMessageManager;
import com.aldenix.core.managers.SHOperationManager;
import com.aldenix.core.managers.SHUserManager;
import com.aldenix.core.managers.enums.ChannelType;
import com.aldenix.core.model.Forum;
import com.aldenix.core.model.Message;
import com.aldenix.core.model.User;
import com.aldenix.core.model.base.StreamBase;
import com.aldenix.core.monitor.CollectionMonitor;
import com.aldenix.core.monitor.Monitor;
import com.aldenix.core.mvp.view.contract.ForumCommentFragmentView;
import com.aldenix.core.ui.navigation.actions.entries.ActionEntries;
import com.aldenix.core.ui.navigation.actions.extra.ActionExtraArgs;
import com.aldenix.core.ui.navigation.actions.extra.ActionExtraOnboarding;

import io.reactivex.disposables.Disposable;

import java.util.Objects;

public class ForumCommentPresenter extends MediaMessagePresenter {

    private final String TAG = TweetCommentPresenter.class.getSimpleName();

    public ForumCommentPresenter(ForumCommentFragmentView view, BaseToolbarPresenter toolbarPresenter, ProxyStore proxyStore) {
        super(view, toolbarPresenter, proxyStore);
    }

    private Forum forum;
    /**
     * The parent message of the thread. It is replaced by newer versions that arrive from
     * tweetMonitor.
     */
    private Message tweet;

    @Override
    protected ChannelType getChannelType() {
        return ChannelType.FORUM;
    }

    @Override
    public String getParentId() {
        return tweet.getId();
    }

    @Override
    public void setStreamBase(StreamBase streamBase) {
        super.setStreamBase(streamBase);
        // The cast assumes a Forum. The proxy store gets the forum before the controls are
        // recomputed.
        this.forum = (Forum) streamBase;
        getProxyStore().updateFeedForum(forum);
        setActionButtons();
    }

    public void setup(StreamBase streamBase, Message tweet) {
        // The tweet is stored before super.setup because getParentId and watchForMessages
        // dereference it.
        this.tweet = tweet;
        super.setup(streamBase);
        setupTweetHeaderInformation();
    }

    private void setActionButtons() {

        // a protection level of 2 or more restricts posting to admins
        boolean isOpened = forum.getOnlyAdminProtect() < 2;

        // Feed admins and admins see the admin-only bubble when posting is restricted, and never
        // see the frame. Other users see the frame only when they are subscribed and the forum is
        // restricted. For example, a subscribed non-admin at level 2 gets the frame and no
        // toolbar.
        if (isFeedAdmin() || isAdmin()) {
            toggleOnlyAdminBubble(!isOpened);
            toggleOnlyAdminFrame(false);
        } else {
            toggleOnlyAdminBubble(false);
            if (forum.getSubscription() == null) {
                toggleOnlyAdminFrame(false);
            } else {
                toggleOnlyAdminFrame(!isOpened);
            }
        }

        if (forum.getSubscription() == null) {
            setActionButton(true);
            toggleJoin(true);
            toggleToolbar(false);
        } else {
            setActionButton(false);
            toggleJoin(false);
            // A subscribed user gets the toolbar when they are an admin of some kind or posting is
            // open, and in both cases only while the forum is not removed.
            toggleToolbar((isFeedAdmin() || isAdmin() || isOpened) && !forum.isRemoved());
        }

    }

    @Override
    SHChannelManager.ChannelMonitorWrap watchForStreamBase(String channelId) {
        return SHChannelManager.getInstance().watchForChannelWrap(channelId, ChannelType.FORUM, true);
    }

    @Override
    SHMessageManager.MessagesMonitorWrap watchForMessages(String channelId) {
        return SHMessageManager.getInstance().watchForMessagesWrap(channelId, tweet.getId(), ChannelType.FORUM, true);
    }
    private void setupTweetHeaderInformation() {
        ForumCommentFragmentView view = (ForumCommentFragmentView) getViewAs();
        if (view == null) {
            return;
        }

        if(tweet != null) {
            // Only the comment count from the tweet is written to the header. A null tweet leaves
            // the header as it is.
            view.setComments(tweet.getCommentsCount());
        }
    }

    public boolean isFeedAdmin() {
        User user = SHUserManager.getInstance().getCachedUser();
        if (user == null) {
            return false;
        }
        if (forum == null) {
            return false;
        }
        // Counts as feed admin when the cached user's feed id equals the forum's feed id. A null
        // user, a null forum or a forum without a feed id gives false.
        String feedId = forum.getFeedId();
        if (feedId == null || feedId.isEmpty()) {
            return false;
        }
        return Objects.equals(user.getFeedId(), feedId);
    }

    private SHMessageManager.MessageMonitorWrap tweetMonitor = null;

    @Override
    public void openSettingFragment() {
        // Settings open only for subscribed users. Otherwise the call is ignored.
        if (forum.getSubscription() != null) {
            super.openSettingFragment();
        }
    }

    @Override
    public void startPresenter(IBaseUiView uiView) {
        super.startPresenter(uiView);

        // This watcher is created on every start, with no null guard. It is parked and cleared in
        // stopPresenter.
        tweetMonitor = SHMessageManager.getInstance().watchForMessageWrap(forum.getId(), tweet.getId(), ChannelType.FORUM, true);

        // Each non-null update replaces tweet and refreshes the comment count in the header.
        baseCompositeSubscription.add(tweetMonitor.getValue().get().getEventSourceUi()
                .subscribe(tweetMonitorTask->{
                    Message message = tweetMonitorTask.getValue();
                    if (message != null) {
                        tweet = message;
                        setupTweetHeaderInformation();
                    }
                }));

        String key = tweetMonitor.getValue().get().getKey();
        //noinspection unchecked
        MessageProxy proxy = getMessageProxy();
        // The same event stream is mapped to records keyed by the monitor's key and passed to the
        // proxy, here with 2 as the second argument.
        proxy.subscribe(
                tweetMonitor.getValue().get().getEventSourceUi().map(
                        e -> new Monitor.Event<>(e.getType(), new CollectionMonitor.Record<>(key, e.getValue()))
                ), 2
        );
    }

    @Override
    public void stopPresenter() throws Throwable {
        super.stopPresenter();
        if (tweetMonitor != null) {
            tweetMonitor.getValue().park(10000L);
            tweetMonitor = null;
        }
    }

    private void openForumOnboarding() {
        ActionExtraArgs args = ActionExtraOnboarding.makePostJoin(forum, tweet);
        getView().navigate(ActionEntries.onboardingForum(false).extraArgs(args));
    }

    @Override
    public void onJoinClick() {
        ForumCommentFragmentView view = (ForumCommentFragmentView) getViewAs();
        if (view == null) {
            return;
        }

        if (!SHConnectivityManager.isNetworkAvailable()) {
            view.showInternetConnectionErrorDialog();
            return;
        }

        // With no cached user, the method returns without a dialog.
        User current = SHUserManager.getInstance().getCachedUser();

        if (current == null) {
            return;
        }

        String displayName = current.getUserName();
        boolean noDisplayName = displayName == null || displayName.isEmpty();
        // A user with no user name goes to forum onboarding, with post-join extras for this forum
        // and message, instead of joining.
        if (noDisplayName) {
            openForumOnboarding();
            return;
        }

        // Success hides the action button, shows the toolbar and shows the join-success dialog.
        // The subscribe call has no error handler of its own beyond the view's compose helper.
        Disposable subscription = SHOperationManager.getInstance().joinChannel(forum)
                .compose(view.getOperationHelper().getComposeCompletable())
                .doOnComplete(() -> {
                    setActionButton(false);
                    toggleToolbar(true);
                    view.joinForumSuccessDialog();
                }).subscribe();
        baseCompositeSubscription.add(subscription);
    }
}
