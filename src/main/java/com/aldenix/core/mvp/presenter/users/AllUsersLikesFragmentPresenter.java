/*
 * Presents the users who liked one message. setup records the channel and, for a forum with a
 * non-empty feed id, its attached feed, then builds a proxy sorted ascending by UsersComparator.
 * setupMessage must run before startPresenter, which opens a likes monitor and a message monitor,
 * feeds like events into the proxy as user records and pushes the likes count to the view.
 * stopPresenter parks both monitors and releases the proxy; monitors are only created while null,
 * so a stop followed by a start opens fresh ones.
 */
package com.aldenix.core.mvp.presenter.users;

import com.aldenix.core.base.IBaseUiView;
import com.aldenix.core.managers.SHLikesManager;
import com.aldenix.core.managers.SHMessageManager;
import com.aldenix.core.managers.enums.ChannelType;
import com.aldenix.core.managers.utils.UserUtils;
import com.aldenix.core.managers.utils.comparators.UsersComparator;
import com.aldenix.core.model.Feed;
import com.aldenix.core.model.Forum;
import com.aldenix.core.model.Likes;
import com.aldenix.core.model.Message;
import com.aldenix.core.model.User;
import com.aldenix.core.model.base.StreamBase;
import com.aldenix.core.monitor.CollectionMonitor;
import com.aldenix.core.monitor.CollectionMonitorProxy;
import com.aldenix.core.monitor.Monitor;
import com.aldenix.core.mvp.presenter.base.AllUsersBaseFragmentPresenter;
import com.aldenix.core.mvp.view.contract.AllUsersFragmentView;

import io.reactivex.disposables.Disposable;

import java.util.Objects;

public class AllUsersLikesFragmentPresenter extends AllUsersBaseFragmentPresenter{

    private final String TAG = AllUsersFollowersFragmentPresenter.class.getSimpleName();

    /**
     * Set through setupMessage; while it is null, startPresenter stops right after the base start
     * and opens no monitor.
     */
    private Message message;
    private StreamBase channel;
    /**
     * Attached feed of a forum channel; that feed's admin gets the feed's name and images, and
     * only that admin can open a group.
     */
    private Feed feedForum;


    protected CollectionMonitorProxy<String,User> proxy;

    private SHLikesManager.LikesMonitorWrap monitor;
    private SHMessageManager.MessageMonitorWrap messageMonitor;

    public AllUsersLikesFragmentPresenter(AllUsersFragmentView view) {
        super(view);
    }

    @Override
    public void setup(StreamBase data, ChannelType channelType){
        super.setup(data,channelType);

        channel = data;

        if(channel instanceof Forum) {
            Forum forum = (Forum)channel;
            if (forum.getFeedId() != null && !forum.getFeedId().isEmpty()) {
                feedForum = forum.getAttachedFeed();
            }
        }

        proxy = new CollectionMonitorProxy<>(new UsersComparator(UsersComparator.Type.ASC, channelType, false), null);
    }

    public void setupMessage(Message message){
        this.message = message;
    }

    @Override
    public CollectionMonitorProxy<String,User> getProxy() {
        return proxy;
    }

    @Override
    protected void updateBase(StreamBase data) {
        super.updateBase(data);
        // Unlike setup, this clears feedForum when the new data is not a forum or has no feed id,
        // so an old feed's admin is no longer restyled.
        channel = data;
        if(channel instanceof Forum) {
            Forum forum = (Forum)channel;
            if(forum.getFeedId() != null && !forum.getFeedId().isEmpty()) {
                feedForum = forum.getAttachedFeed();
            } else {
                feedForum = null;
            }
        } else {
            feedForum = null;
        }
    }

    @Override
    public void startPresenter(IBaseUiView iView) {
        super.startPresenter(iView);

        if(message == null)
            return;

        // Feed channels watch likes through the tweet-likes call and every other channel through
        // the message-likes call, both keyed by the message id.
        if(monitor == null) {
            if(channel instanceof Feed){
                monitor = SHLikesManager.getInstance().watchForTweetLikesWrap(message.getId());
            }
            else{
                monitor = SHLikesManager.getInstance().watchForMessageLikesWrap(message.getId());
            }
        }

        if(messageMonitor == null) {
            messageMonitor = SHMessageManager.getInstance().watchForMessageWrap(channel, message.getId(), true);
        }

        // Each message update re-sends the likes count; the disposable is kept in
        // baseCompositeSubscription with the presenter's other subscriptions.
        Disposable d = messageMonitor.getValue().get().getEventSourceUi().doOnNext(e -> updateMessage(e.getValue())).subscribe();
        baseCompositeSubscription.add(d);

        // Keeps each event's type. An event with no value passes on with no record; otherwise the
        // record keeps the event key and holds the user built from the Likes, or null when the
        // Likes is null.
        proxy.subscribe(monitor.getValue().get().getEventSourceUi().map(e ->{
            if(e.getValue() == null)
                return new Monitor.Event<>(e.getType(), null);

            User user = null;
            Likes likes = e.getValue().getValue();
            if(likes != null) {
                user = UserUtils.likesToUser(likes);
                if(feedForum != null && Objects.equals(user.getUid(), feedForum.getAdminId()))
                    UserUtils.userSetAll(user, feedForum.getName(), feedForum.getLinkOptimized().groupImage, feedForum.getThumb64());
                user.setAdmin(channel != null && Objects.equals(user.getUid(), channel.getAdminId()));
            }
            return new Monitor.Event<>(e.getType(), new CollectionMonitor.Record(e.getValue().getKey(), user));
        }));
    }

    /**
     * Does nothing when the view is gone or the message is null; the likes count is narrowed to
     * int for the view.
     */
    private void updateMessage(Message message) {
        AllUsersFragmentView view = (AllUsersFragmentView) getViewAs();
        if(view == null)
            return;
        if(message != null) {
            view.setLikes((int)message.getLikesCount());
        }
    }

    @Override
    public void openUserGroup(User user) {
        // Only the attached feed's admin opens a group; taps on anyone else, or any tap while no
        // feed is attached, are dropped.
        if(feedForum != null && Objects.equals(user.getUid(), feedForum.getAdminId()))
            super.openUserGroup(user);
    }

    @Override
    public void stopPresenter() throws Throwable {
        if(monitor != null) {
            // The reference is dropped so the next startPresenter asks the manager for a new
            // monitor.
            monitor.getValue().park(10 * 1000);
            monitor = null;
        }

        if(messageMonitor != null) {
            messageMonitor.getValue().park(10 * 1000);
            messageMonitor = null;
        }

        proxy.release();

        super.stopPresenter();
    }

    @Override
    public void destroyPresenter() {
        super.destroyPresenter();
    }
}
