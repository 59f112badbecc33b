/*
 * Drives a forum stream screen on top of StreamPresenter. setStreamBase stores the Forum and works
 * out which join, toolbar and admin-only controls are visible, and later user actions read that
 * stored forum. Like, comment, likes-list and feed actions first check that a view is attached
 * and, where they call it, that testProfile passes. They then either navigate or start an Rx
 * operation whose Disposable is kept in baseCompositeSubscription. Permission checks compare the
 * cached current user with the forum's admin id, its feed id and its attached feed; several
 * methods use forum without a null check, so setStreamBase must have run first.
 */
package com.aldenix.core.mvp.presenter;

import com.aldenix.core.config.Configs;
import com.aldenix.core.managers.SHChannelManager;
import com.aldenix.core.managers.SHConnectivityManager;
import com.aldenix.core.managers.SHLikesManager;
import com.aldenix.core.managers.SHMessageManager;
import com.aldenix.core.managers.SHOperationManager;
import com.aldenix.core.managers.SHUserManager;
import com.aldenix.core.managers.enums.ChannelType;
import com.aldenix.core.model.Feed;
import com.aldenix.core.model.Forum;
import com.aldenix.core.model.Likes;
import com.aldenix.core.model.Message;
import com.aldenix.core.model.User;
import com.aldenix.core.model.base.StreamBase;
import com.aldenix.core.monitor.CollectionMonitor;
import com.aldenix.core.mvp.view.contract.ForumFragmentView;
import com.aldenix.core.ui.navigation.actions.ActionGoChat;
import com.aldenix.core.ui.navigation.actions.ActionToAllLikes;
import com.aldenix.core.ui.navigation.actions.ActionToAllUsers;
import com.aldenix.core.ui.navigation.actions.ActionToChatComment;
import com.aldenix.core.ui.navigation.actions.entries.ActionEntries;
import com.aldenix.core.ui.navigation.actions.extra.ActionExtraArgs;
import com.aldenix.core.ui.navigation.actions.extra.ActionExtraOnboarding;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class ForumPresenter extends StreamPresenter {

    private static final String TAG = "ForumPresenter";

    /**
     * Assigned only in setStreamBase and null until then.
     */
    private Forum forum;

    public ForumPresenter(ForumFragmentView view, BaseToolbarPresenter toolbar, MediaMessagePresenter.ProxyStore pStore) {
        super(view, toolbar, pStore);
    }

    @Override
    public void setup(StreamBase arg) {
        super.setup(arg);
    }

    @Override
    protected ChannelType getChannelType() {
        return ChannelType.FORUM;
    }

    @Override
    public void openSettingFragment() {
        // Settings open for a subscribed member, or for a user whose own feed id equals the
        // forum's; for example, forum feedId "f1", user feedId "f1" and no subscription still
        // opens them.
        User currentUser = SHUserManager.getInstance().getCachedUser();
        if (currentUser == null) {
            return;
        }

        boolean isUserFeedForum = false;

        // The empty/null guard matters because Objects.equals(null, null) is true: without it, a
        // user with no feed would match a forum with no feed.
        if (!(forum.getFeedId() == null || forum.getFeedId().isEmpty())) {
            isUserFeedForum = Objects.equals(currentUser.getFeedId(), forum.getFeedId());
        }

        if ((forum.getSubscription() == null) && !isUserFeedForum) {
            return;
        }
        super.openSettingFragment();
    }

    public void showLikes(Message message) {
        ForumFragmentView view = (ForumFragmentView) getViewAs();
        if (view == null) {
            return;
        }
        if (!testProfile()) {
           return;
        }
        getView().navigate(new ActionToAllLikes(forum, message));
    }

    public void onLikeMessage(Message message, boolean isPositiveAction) {
        ForumFragmentView view = (ForumFragmentView) getViewAs();
        if (view == null) {
            return;
        }
        if (!testProfile()) {
            return;
        }
        if (message == null) {
            return;
        }

        // The forum admin does not like messages; tapping like opens the likes list for that
        // message instead.
        if (Objects.equals(forum.getAdminId(), SHUserManager.getInstance().getCurrentUid())) {
            showLikes(message);
            return;
        }

        Disposable disposable;
        // Both callbacks are empty, so the outcome is not reported to the view; the Disposable is
        // added so it is cleared along with the presenter's other subscriptions.
        if (isPositiveAction) {
            disposable = SHOperationManager.getInstance().likeMessage(message).subscribe(
                    likesRecord -> { },
                    throwable -> { }
            );
        } else {
            disposable = SHOperationManager.getInstance().dislikeMessage(message).subscribe(
                    () -> { },
                    throwable -> { }
            );
        }
        baseCompositeSubscription.add(disposable);
    }

    public boolean canLike(Message message) {
        // True only when no stored like record exists under the id built from this user and
        // message; with no cached user or no likes monitor it returns false, so liking stays
        // blocked until both are available.
        User user = SHUserManager.getInstance().getCachedUser();
        SHLikesManager.LikesMonitor likesMonitor = SHLikesManager.getInstance().getMessageLikesMonitor();
        if (likesMonitor == null || user == null) {
            return false;
        }
        CollectionMonitor.Record<String, Likes> like = likesMonitor.getStoredById(SHLikesManager.getInstance().getLikeId(user, message));
        return like == null;
    }

    public void openForumCommentFragment(Message message) {
        // Comments open on the parent message from getParentMessage; when there is none, nothing
        // happens.
        Message parentMessage = getParentMessage(message);
        if (parentMessage == null) {
            return;
        }
        ForumFragmentView view = (ForumFragmentView) getViewAs();
        if (view == null) {
            return;
        }
        if (!testProfile()) {
            return;
        }
        getView().navigate(new ActionToChatComment(forum, parentMessage));
    }

    public void openFeed() {
        ForumFragmentView view = (ForumFragmentView) getViewAs();
        if (view == null) {
            return;
        }

        String feedId = forum.getFeedId();
        if (feedId == null || feedId.isEmpty()) {
            return;
        }

        // The feed lookup fails after Configs.OPERATION_TIMEOUT seconds. A timeout shows the
        // connection dialog and any other error shows the global one. A found channel is opened as
        // a chat on the main thread, where the view can be touched.
        Disposable disposable = SHChannelManager.getInstance().getChannel(feedId, ChannelType.FEED)
                .timeout(Configs.OPERATION_TIMEOUT, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(view.getOperationHelper().getComposeMaybe())
                .subscribe(
                        result -> view.navigate(new ActionGoChat(result, ActionGoChat.Type.JUST_OPEN)),
                        throwable -> {
                            if (throwable instanceof TimeoutException) {
                                getView().showInternetConnectionErrorDialog();
                            } else {
                                getView().showGlobalErrorDialog();
                            }
                        }
                );
        baseCompositeSubscription.add(disposable);
    }

    private void openForumOnboarding() {
        // Used when the user has no user name yet; the post-join extras carry this forum into
        // onboarding.
        ActionExtraArgs args = ActionExtraOnboarding.makePostJoin(forum);
        getView().navigate(ActionEntries.onboardingForum(false).extraArgs(args));
    }

    @Override
    public void onJoinClick() {
        ForumFragmentView view = (ForumFragmentView) getViewAs();
        if (view == null) {
            return;
        }
        // A non-null subscription means the user has already joined, so there is nothing to do.
        if (forum.getSubscription() != null) {
            return;
        }
        // Checked before any request so that an offline tap gives the connection dialog at once.
        if (!SHConnectivityManager.isNetworkAvailable()) {
            view.showInternetConnectionErrorDialog();
            return;
        }
        User user = SHUserManager.getInstance().getCachedUser();
        if (user == null) {
            return;
        }
        // Joining needs a user name; a user without one goes through onboarding instead.
        if (user.getUserName() == null || user.getUserName().isEmpty()) {
            openForumOnboarding();
            return;
        }
        // On completion the view is refreshed with the same forum object; errors are shown the
        // same way as in openFeed.
        Disposable disposable = SHOperationManager.getInstance().joinChannel(forum)
                .timeout(Configs.OPERATION_TIMEOUT, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(view.getOperationHelper().getComposeCompletable())
                .subscribe(
                        () -> view.updateStreamBase(forum),
                        throwable -> {
                            if (throwable instanceof TimeoutException) {
                                getView().showInternetConnectionErrorDialog();
                            } else {
                                getView().showGlobalErrorDialog();
                            }
                        }
                );
        baseCompositeSubscription.add(disposable);
    }

    @Override
    public StreamBase getStreamBase() {
        return forum;
    }

    public boolean isFeedAdmin() {
        User currentUser = SHUserManager.getInstance().getCachedUser();
        if (currentUser == null) {
            return false;
        }
        // Unlike openSettingFragment, this returns false for a null forum instead of failing.
        if (forum == null) {
            return false;
        }
        // A forum without a feed id has no feed admin.
        String feedId = forum.getFeedId();
        if (feedId == null || feedId.isEmpty()) {
            return false;
        }
        return Objects.equals(currentUser.getFeedId(), feedId);
    }

    @Override
    public void setStreamBase(StreamBase arg) {
        // forum must be assigned before setActionButtons, which reads it, and before the proxy
        // store gets the forum.
        super.setStreamBase(arg);
        forum = (Forum) arg;

        setActionButtons();
        getProxyStore().updateFeedForum(forum);
    }

    /**
     * Only the admin of the group or the admin of feed has direct
     * @param uid target user
     */
    public boolean allowDirectFor(String uid) {
        if (uid == null) {
            return false;
        }
        if (forum == null) {
            return false;
        }

        User me = SHUserManager.getInstance().getCachedUser();
        if (me == null) {
            return false;
        }

        Feed feed = forum.getAttachedFeed();
        if (feed != null) {
            // Access to direct of owner or user (if it is) of feed
            if (Objects.equals(feed.getAdminId(), uid) || Objects.equals(feed.getAdminId(), me.getUid())) {
                return true;
            }
        }

        if (Objects.equals(forum.getAdminId(), uid)) {
            return true;
        }
        return Objects.equals(forum.getAdminId(), me.getUid());
    }

    private void setActionButtons() {
        // getOnlyAdminProtect() below 1 (for example 0) is easy mode; 1 or more restricts posting
        // to admins.
        boolean easyMode = forum.getOnlyAdminProtect() < 1;
        // Forum or feed admins see the only-admin bubble when protected and never the blocking
        // frame. Other users in protected mode get their draft text cleared and any recording
        // cancelled, and the frame appears only once they are subscribed.
        if (isFeedAdmin() || isAdmin()) {
            toggleOnlyAdminBubble(!easyMode);
            toggleOnlyAdminFrame(false);
        } else {
            if (!easyMode) {
                getBaseToolbarPresenter().setEditText("", true);
                getBaseToolbarPresenter().cancelRecordingView();
            }

            toggleOnlyAdminBubble(false);

            if (forum.getSubscription() == null) {
                toggleOnlyAdminFrame(false);
            } else {
                toggleOnlyAdminFrame(!easyMode);
            }
        }

        // A non-subscriber sees only the join button. A subscriber sees the toolbar unless the
        // forum is removed, and only in easy mode or as an admin.
        if (forum.getSubscription() == null) {
            // Join
            setActionButton(true);
            toggleJoin(true);
            toggleToolbar(false);
        } else {
            // Action buttons
            setActionButton(false);
            toggleJoin(false);
            if (forum.isRemoved()) {
                toggleToolbar(false);
            } else {
                toggleToolbar(easyMode || isFeedAdmin() || isAdmin());
            }
        }
    }

    public void openAllForumUsersFragment() {
        getView().navigate(new ActionToAllUsers(forum));
    }

    @Override
    SHChannelManager.ChannelMonitorWrap watchForStreamBase(String channelId) {
        return SHChannelManager.getInstance().watchForChannelWrap(channelId, ChannelType.FORUM, true);
    }

    @Override
    SHMessageManager.MessagesMonitorWrap watchForMessages(String channelId) {
        return SHMessageManager.getInstance().watchForMessagesWrap(channelId, null, ChannelType.FORUM, true);
    }
}
