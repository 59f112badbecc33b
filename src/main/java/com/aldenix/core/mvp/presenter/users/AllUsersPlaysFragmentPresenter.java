/*
 * Presents the users who played a message or, when no message is set, anyone who played something
 * in the channel. startPresenter picks the channel-wide or the per-message plays monitor, maps
 * each play event to a user record in the proxy, and after each proxy event reports the proxy size
 * to the view as the listener count. In channel mode playsMap collapses many plays by one user
 * into one row by turning events for the user's other messages into empty REMOVED events.
 * stopPresenter parks the monitor, releases the proxy and clears playsMap.
 */
package com.aldenix.core.mvp.presenter.users;

import com.aldenix.core.base.IBaseUiView;
import com.aldenix.core.managers.SHPlayManager;
import com.aldenix.core.managers.enums.ChannelType;
import com.aldenix.core.managers.utils.UserUtils;
import com.aldenix.core.managers.utils.comparators.UsersComparator;
import com.aldenix.core.model.Forum;
import com.aldenix.core.model.Message;
import com.aldenix.core.model.Play;
import com.aldenix.core.monitor.CollectionMonitor;
import com.aldenix.core.monitor.CollectionMonitorProxy;
import com.aldenix.core.monitor.Monitor;
import com.aldenix.core.mvp.presenter.base.AllUsersBaseFragmentPresenter;
import com.aldenix.core.mvp.view.contract.AllUsersFragmentView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Objects;

public class AllUsersPlaysFragmentPresenter extends AllUsersBaseFragmentPresenter{

    private final String TAG = AllUsersPlaysFragmentPresenter.class.getSimpleName();

    private Message message;
    private com.aldenix.core.model.base.StreamBase channel;
    private com.aldenix.core.model.Feed feedForum;

    private SHPlayManager.PlaysMonitorWrap monitor;

    protected CollectionMonitorProxy<String,com.aldenix.core.model.User> proxy;

    /**
     * Maps a user id to the message ids they played, in first-seen order; only the first entry's
     * events reach the proxy. Used only in channel mode.
     */
    private HashMap<String, HashSet<String>> playsMap = new HashMap<>();

    public AllUsersPlaysFragmentPresenter(AllUsersFragmentView view) {
        super(view);
    }

    @Override
    public void setup(com.aldenix.core.model.base.StreamBase data, ChannelType channelType){
        super.setup(data,channelType);

        channel = data;

        if(channel instanceof Forum) {
            com.aldenix.core.model.Forum forum = (com.aldenix.core.model.Forum)channel;
            if (forum.getFeedId() != null && !forum.getFeedId().isEmpty()) {
                feedForum = forum.getAttachedFeed();
            }
        }

        proxy = new CollectionMonitorProxy<>(new UsersComparator(UsersComparator.Type.ASC, channelType, false), null);
    }

    @Override
    public CollectionMonitorProxy<String,com.aldenix.core.model.User> getProxy() {
        return proxy;
    }

    @Override
    public void startPresenter(IBaseUiView iView) {
        super.startPresenter(iView);

        // The mode is fixed at start by whether setupMessage was called; channel mode needs setup
        // to have set the channel first.
        boolean isChannel = message == null;

        if(monitor == null) {
            if(isChannel){
                monitor = SHPlayManager.getInstance().watchForChannelPlaysWrap(channel.getId());
            }
            else{
                monitor = SHPlayManager.getInstance().watchForMessagePlaysWrap(message.getId());
            }
        }

        // Events with no value pass on with no record; plays missing a user id or a message id
        // skip the dedupe below.
        proxy.subscribe(monitor.getValue().get().getEventSourceUi().map(e ->{
            if(e.getValue() == null)
                return new Monitor.Event<>(e.getType(), null);

            com.aldenix.core.model.User user = null;
            Play play = e.getValue().getValue();
            if(play != null) {
                // On a channel, each user is listed once no matter how many messages they played
                if(isChannel && play.getUserId() != null && play.getMessageId() != null) {
                    HashSet<String> messagesSet = playsMap.get(play.getUserId());
                    if(e.getType() != Monitor.EventType.REMOVED) {
                        if(messagesSet == null) {
                            messagesSet = new LinkedHashSet<>();
                            messagesSet.add(play.getMessageId());
                            playsMap.put(play.getUserId(), messagesSet);
                        } else {
                            messagesSet.add(play.getMessageId());
                        }

                        // Only the user's first played message gives a row. For example, plays of
                        // m1 and then m2 by u1 leave the set at size 2, so the m2 event becomes a
                        // REMOVED with no record, while later events of m1 (its user's profile) go through.
                        if(messagesSet.size() > 1 && !messagesSet.iterator().next().equals(play.getMessageId()))
                            return new Monitor.Event<>(Monitor.EventType.REMOVED, null);
                    } else {
                        // Removing a play shrinks the user's set. The removal only goes through
                        // when the set becomes empty or the removed play was the user's listed
                        // one; otherwise it is turned into a no-op REMOVED.
                        boolean wasListed = messagesSet != null && !messagesSet.isEmpty()
                                && messagesSet.iterator().next().equals(play.getMessageId());
                        // Worked case: u1 holds {m1, m2}. Removing m2 leaves {m1} and is
                        // swallowed; removing m1 instead finds it listed first, leaves {m2} and
                        // passes through.
                        if(messagesSet != null)
                            messagesSet.remove(play.getMessageId());

                        if(messagesSet == null || messagesSet.isEmpty() || wasListed) {
                        } else {
                            return new Monitor.Event<>(Monitor.EventType.REMOVED, null);
                        }
                    }
                }

                // Edits go to user.copy(), not to the play's attached user; the feed admin takes
                // the feed's name and images, and admin is set against the channel's admin id.
                user = play.getAttachedUser();
                if(user != null) {
                    user = user.copy();
                    if (feedForum != null && Objects.equals(user.getUid(), feedForum.getAdminId()))
                        UserUtils.userSetAll(user, feedForum.getName(), feedForum.getLinkOptimized().groupImage, feedForum.getThumb64());
                    user.setAdmin(Objects.equals(user.getUid(), channel.getAdminId()));
                }
            }
            // A play with no attached user still yields a record under the event key, holding a
            // null user.
            return new Monitor.Event<>(e.getType(), new CollectionMonitor.Record(e.getValue().getKey(), user));
        }));

        // Without a view the listener-count subscription is skipped, but the proxy subscription
        // above stays in place.
        AllUsersFragmentView view = (AllUsersFragmentView) getViewAs();
        if(view == null)
            return;

        // Every proxy event re-sends the current size as the listener count.
        baseCompositeSubscription.add(proxy.getEventSourceUi().subscribe(p -> {
            view.setListeners(proxy.getSize());
        }));
    }

    @Override
    protected void updateBase(com.aldenix.core.model.base.StreamBase data) {
        super.updateBase(data);
        // Clears feedForum when the data is not a forum or has no feed id; unlike setup, the
        // channel field is not replaced here.
        if(data instanceof Forum) {
            Forum forum = (Forum)data;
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
    public void stopPresenter() throws Throwable {
        if(monitor != null) {
            monitor.getValue().park(10 * 1000);
            monitor = null;
        }

        proxy.release();
        // Clearing lets the next start rebuild each user's first message from the new monitor's
        // events.
        playsMap.clear();

        super.stopPresenter();
    }

    @Override
    public void destroyPresenter() {
        super.destroyPresenter();
    }

    public void setupMessage(Message message){
        this.message = message;
    }
}
