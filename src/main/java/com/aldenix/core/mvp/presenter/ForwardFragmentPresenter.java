/*
 * Presenter for a screen that sends either an existing message (forward) or shared text and media
 * (share) to a chat the user picks. It merges the user's group and forum channels, plus their own
 * feed when one is set, into one sorted proxy, and loads contacts for a second users tab. Both
 * lists are narrowed by search text, and `searchMode` decides which one a search applies to. The
 * expected order is: `setupForward` or `setupShare` stores the payload and the `isForward` flag,
 * `startPresenter` subscribes the sources, a pick goes through `shareToUser` or `sendToChannel`,
 * and `stopPresenter` closes the monitors.
 */
package com.aldenix.core.mvp.presenter;

import com.aldenix.core.base.IBaseUiView;
import com.aldenix.core.base.PresenterBase;
import com.aldenix.core.config.Configs;
import com.aldenix.core.helper.DateTimeHelper;
import com.aldenix.core.managers.SHChannelManager;
import com.aldenix.core.managers.SHClockManager;
import com.aldenix.core.managers.SHContactsManager;
import com.aldenix.core.managers.SHMessageManager;
import com.aldenix.core.managers.SHOperationManager;
import com.aldenix.core.managers.SHUserManager;
import com.aldenix.core.managers.enums.ChannelType;
import com.aldenix.core.managers.utils.ChannelUtils;
import com.aldenix.core.managers.utils.MediaUtils;
import com.aldenix.core.managers.utils.comparators.StreamComparator;
import com.aldenix.core.model.Channel;
import com.aldenix.core.model.Feed;
import com.aldenix.core.model.Message;
import com.aldenix.core.model.User;
import com.aldenix.core.model.base.StreamBase;
import com.aldenix.core.monitor.CollectionMonitor;
import com.aldenix.core.monitor.CollectionMonitorProxy;
import com.aldenix.core.monitor.Monitor;
import com.aldenix.core.mvp.view.contract.ForwardFragmentView;
import com.aldenix.core.ui.navigation.actions.ActionGoChat;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class ForwardFragmentPresenter extends PresenterBase {

    private final String TAG = ForwardFragmentPresenter.class.getSimpleName();

    /**
     * Starts as MODE_UNKNOWN so the first `setChannels` call always differs from the current mode
     * and runs its branch.
     */
    protected @SearchMode int searchMode = MODE_UNKNOWN;
    /**
     * Chooses between `forwardToChannel` and `shareToChannel` in `sendToChannel`; only
     * `setupForward` sets it true.
     */
    boolean isForward = false;

    public static final int MODE_UNKNOWN = -1;
    public static final int MODE_CHANNEL = 0;
    public static final int MODE_USERS = 1;

    /**
     * Source-only marker on `searchMode`; it is not kept in class files and nothing checks values
     * at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    private @interface SearchMode {}

    /**
     * These monitors are created lazily in `startPresenter` and closed and nulled in
     * `stopPresenter`, so a later start creates fresh ones.
     */
    private SHChannelManager.ChannelUserMonitorWrap groupMonitor;
    private SHChannelManager.ChannelUserMonitorWrap forumMonitor;
    private SHChannelManager.ChannelMonitorWrap userFeedMonitor;

    /**
     * Merged, sorted view of every channel source; `findDialog` scans its shadow store for an
     * existing dialog.
     */
    private CollectionMonitorProxy<String, StreamBase> channelsProxy;

    /**
     * Replaced as a whole by each contacts emission, then sorted by first name.
     */
    private List<User> allusers;

    /**
     * Name filter for the users tab only; null means no filtering. Channel search passes its text
     * straight into the proxy filter instead.
     */
    private String filter;

    /**
     * Blocks a second forward while one is in flight; `doFinally` sets it back.
     */
    private boolean allowAction = true;

    private String text;
    private List<MediaUtils.MediaData> medias;
    private Message forward;
    private StreamBase parentChat;

    /**
     * Feeds sort ahead of all other streams, for example (Feed, Channel) gives -1. Two feeds, two
     * non-feeds, or any null fall back to the descending StreamComparator order.
     */
    private Comparator<StreamBase> streamDesc = new StreamComparator(StreamComparator.Type.DESC){
        @Override
        public int compare(StreamBase base, StreamBase base1) {
            if (base == null || base1 == null)
                return super.compare(base, base1);
            if (base instanceof Feed && !(base1 instanceof Feed)) return -1;
            if (base1 instanceof Feed && !(base instanceof Feed)) return 1;
            return super.compare(base, base1);
        }
    };

    public ForwardFragmentPresenter(ForwardFragmentView view) {
        super(view);
        allusers = new ArrayList<>();
        channelsProxy = new CollectionMonitorProxy<>(streamDesc, null);
    }

    public CollectionMonitorProxy<String, StreamBase> getProxy() {
        return channelsProxy;
    }

    /**
     * If no view is attached, nothing is stored and the screen stays unset.
     */
    public void setupForward(StreamBase parentChat, Message forward) {
        ForwardFragmentView view = getViewAs();
        if (view == null)
            return;
        this.parentChat = parentChat;
        this.forward = forward;
        isForward = true;
        view.setSearchModeHidden();
        setChannels();
    }

    public void setupShare(String text, List<MediaUtils.MediaData> medias) {
        ForwardFragmentView view = getViewAs();
        if (view == null)
            return;
        this.text = text;
        this.medias = medias;
        isForward = false;
        view.setSearchModeHidden();
        setChannels();
    }

    /**
     * Does nothing when already in channel mode, so repeated calls do not reset the adapter.
     */
    public void setChannels() {
        ForwardFragmentView view = getViewAs();
        if (view == null)
            return;

        if (searchMode != MODE_CHANNEL) {
            searchMode = MODE_CHANNEL;

            view.setChannelsSelected();
            view.setSearchModeHidden();

            view.setChannelAdapter();
        }
    }

    /**
     * Filters the current contacts before the users adapter is set, so the adapter starts from an
     * up-to-date list.
     */
    public void setUsers() {
        ForwardFragmentView view = getViewAs();
        if (view == null) return;

        if (searchMode != MODE_USERS) {
            searchMode = MODE_USERS;

            view.setContactsSelected();
            view.setSearchModeHidden();

            updateUsers();
            view.setUsersAdapter();
        }
    }

    /**
     * Keeps every contact except those with no first name and the current user. When `filter` is
     * set, it also keeps only first names that contain it, ignoring case; for example "an" keeps
     * "Anna" and "Dan". Outside users mode it returns without pushing a list, so contacts that
     * arrive while the channel tab is shown only refresh `allusers`.
     */
    private void updateUsers() {
        ForwardFragmentView view = getViewAs();
        User currentUser = SHUserManager.getInstance().getCachedUser();
        if (view == null || currentUser == null)
            return;

        if (searchMode == MODE_USERS) {
            ArrayList<User> filtred = new ArrayList<>();

            for(User item : allusers){

                String firstName = item.getFirstName();
                if (firstName == null || Objects.equals(currentUser.getUid(),item.getUid()))
                    continue;

                if (filter != null )
                    if (!firstName.toLowerCase().contains(filter.toLowerCase()))
                        continue;

                filtred.add(item);
            }
            view.updateUserList(filtred);
        }
    }

    /**
     * A null first name compares as "", so such users sort first; `updateUsers` drops them anyway.
     */
    private Comparator<User> userComparator = (lhs, rhs)
            -> (lhs.getFirstName() != null ? lhs.getFirstName() : "")
            .compareTo(rhs.getFirstName() != null ? rhs.getFirstName() : "");

    @Override
    public void startPresenter(IBaseUiView view) {
        super.startPresenter(view);

        // The null checks reuse existing monitors, but the proxy subscriptions below run on every
        // start.
        if (groupMonitor == null)
            groupMonitor = SHChannelManager.getInstance().watchForUserChannelsWrap(ChannelType.GROUP, true);
        if (forumMonitor == null)
            forumMonitor = SHChannelManager.getInstance().watchForUserChannelsWrap(ChannelType.FORUM, true);

        // Each source is subscribed under its own integer; the feed below uses 3.
        channelsProxy.subscribe(groupMonitor.getValue().get().getEventSourceUi(), 0);
        channelsProxy.subscribe(forumMonitor.getValue().get().getEventSourceUi(), 1);

        User currentUser = SHUserManager.getInstance().getCachedUser();
        // The feed is watched only for a non-empty feed id and only once.
        if (currentUser != null && currentUser.getFeedId() != null && !currentUser.getFeedId().isEmpty() && userFeedMonitor == null) {

            final String feedId = currentUser.getFeedId();
            userFeedMonitor = SHChannelManager.getInstance().watchForChannelWrap(feedId, ChannelType.FEED, true);
            channelsProxy
                    .subscribe(userFeedMonitor.getValue().get().getEventSourceUi().<Monitor.Event<CollectionMonitor.Record<String, StreamBase>>>map((event) -> {
                        Feed feed = (Feed)event.getValue();
                        if( feed == null) {
                            return new Monitor.Event<>(Monitor.EventType.REMOVED, new CollectionMonitor.Record(feedId, null));
                        }

                        return new Monitor.Event<>(event.getType(), new CollectionMonitor.Record(feedId, feed));
                    }), 3);
        }

        baseCompositeSubscription.add(SHContactsManager.getContactsRx()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(allusers -> {
                    // The lambda parameter shadows the field, so `this.` is required to replace
                    // the stored list.
                    this.allusers = allusers;

                    Collections.sort(allusers,
                            userComparator);
                    updateUsers();
                })
                .subscribe());
    }

    @Override
    public void stopPresenter() throws Throwable {
        // Each monitor is closed and nulled, then the proxy is released.
        super.stopPresenter();

        if (groupMonitor != null) {
            groupMonitor.getValue().close();
            groupMonitor = null;
        }
        if (forumMonitor != null) {
            forumMonitor.getValue().close();
            forumMonitor = null;
        }
        if (userFeedMonitor != null) {
            userFeedMonitor.getValue().close();
            userFeedMonitor = null;
        }
        channelsProxy.release();
    }

    /**
     * Reuses an existing dialog with the user when the proxy already holds one. Otherwise it
     * creates a channel with only that user and sends once creation completes. A timeout after
     * `Configs.OPERATION_TIMEOUT` seconds shows the connection-error dialog; any other error shows
     * the global one.
     */
    public void shareToUser(User user) {
        ForwardFragmentView view = getViewAs();
        if (view == null) return;

        StreamBase channel = findDialog(user);
        if(channel == null) {
            List<User> users = new ArrayList<>();
            users.add(user);

            // This same instance is passed to `createChannelWithUsers` and later handed to
            // `sendToChannel`.
            final Channel mChannel = new Channel();

            Disposable disposable =
                    SHOperationManager
                            .getInstance()
                            .createChannelWithUsers(mChannel, users, false)
                            .timeout(Configs.OPERATION_TIMEOUT, TimeUnit.SECONDS)
                            .observeOn(AndroidSchedulers.mainThread())
                            .compose(view.getOperationHelper().getComposeCompletable())
                            .subscribe(
                                    () -> sendToChannel(mChannel),
                                    e -> {
                                        if (e instanceof TimeoutException) {
                                            getView().showInternetConnectionErrorDialog();
                                        } else {
                                            getView().showGlobalErrorDialog();
                                        }
                                    }
                            );
            baseCompositeSubscription.add(disposable);

        } else {
            sendToChannel(channel);
        }
    }

    /**
     * Computes the expected dialog id for the user, then scans the proxy for a Channel with that
     * id that is flagged as a dialog. Feeds and other non-Channel records are skipped, and it
     * returns null when nothing matches.
     */
    private StreamBase findDialog(User user) {
        String id = SHOperationManager.getInstance().getDialogIdWith(user, null, null);

        for (CollectionMonitor.Record<String, StreamBase> item : getProxy().getShadowStore()) {
            if (!(item.getValue() instanceof Channel)) continue;

            Channel c = (Channel) item.getValue();
            if (Objects.equals(c.getId(), id) && c.getIsDialog()) {
                return c;
            }
        }
        return null;
    }

    public void sendToChannel(StreamBase c) {
        if(isForward) {
           forwardToChannel(c);
        } else {
            shareToChannel(c);
        }
    }

    /**
     * Text alone is sent as a text message. With media present, a multimedia message is sent and
     * any text becomes its caption. With neither, nothing is sent, but the chat still opens. The
     * disposables are handed to SHMessageManager, not to this presenter.
     */
    private void shareToChannel(StreamBase c) {
        Message message = new Message();
        fillMessage(c, message);

        if (text != null && medias == null) {
            message.setContent(text);
            Disposable disposable = SHMessageManager
                    .getInstance()
                    .sendTextMessage(message)
                    .subscribe();
            SHMessageManager.getInstance().addDisposable(disposable);
        } else if (medias != null) {
            if (text != null)
                message.setCaption(text);

            Disposable disposable = SHMessageManager
                    .getInstance()
                    .sendMultiMediaMessage(message, medias)
                    .subscribe();
            SHMessageManager.getInstance().addDisposable(disposable);
        }

        openChatGroup(c);
    }

    /**
     * With no cached user the message is left unfilled. The display name and thumbnail depend on
     * the channel type, and a type outside these three cases keeps neither. A null type returns
     * early, so no timestamp is set either.
     */
    private void fillMessage(StreamBase c, Message newMessage) {
        User currentUser = SHUserManager.getInstance().getCachedUser();
        if (currentUser == null)
            return;

        // A fresh random UUID gives each sent message its own id.
        newMessage.setId(UUID.randomUUID().toString());
        newMessage.setReply_id("");
        newMessage.setTweet_id("");
        newMessage.setMergeId("");
        newMessage.setCommentsCount(0L);
        newMessage.setLikesCount(0L);
        newMessage.setFromID(SHUserManager.getInstance().getCurrentUid());
        newMessage.setStreamId(c.getId());
        newMessage.setGroupType(c.getGroupType());
        newMessage.setPlatform("android");

        ChannelType type = ChannelUtils.channelType(c);
        if (type == null) return;

        switch (type) {
            case GROUP: {
                newMessage.setDisplayName(currentUser.getFirstName());
                newMessage.setDisplayThumb(currentUser.getProfileImage());
            }break;
            case FORUM: {
                newMessage.setDisplayName(currentUser.getUserName());
                newMessage.setDisplayThumb(currentUser.getFeedImage());
            }break;
            case FEED: {
                newMessage.setDisplayName(currentUser.getFeedName());
                newMessage.setDisplayThumb(currentUser.getFeedImage());
            } break;
        }
        // The timestamp comes from the clock manager's offset-adjusted current date, converted to
        // UTC.
        final String timeInUTC = DateTimeHelper
                .getTimeInUTC(SHClockManager.getInstance().getCurrentDateWithOffset());
        newMessage.setTimestamp(timeInUTC);

    }

    /**
     * Returns early without a view, during another forward, without a cached user, or without a
     * message to forward.
     */
    private void forwardToChannel(StreamBase c) {
        ForwardFragmentView view = getViewAs();
        if (view == null) return;

        if (!allowAction) return;

        User currentUser = SHUserManager.getInstance().getCachedUser();
        if (currentUser == null || forward == null)
            return;

        // Cleared before subscribing. `doFinally` restores it on completion, error or disposal, so
        // only one forward runs at a time.
        allowAction = false;

        Disposable disposable =
                SHOperationManager
                        .getInstance()
                        .forwardMessage(forward, c, parentChat)
                        .timeout(Configs.OPERATION_TIMEOUT, TimeUnit.SECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(view.getOperationHelper().getComposeCompletable())
                        .doFinally(() -> allowAction = true)
                        .subscribe(() -> {
                                    openChatGroup(c);
                                },
                                (e) -> {
                                    if (e instanceof TimeoutException) {
                                        getView().showInternetConnectionErrorDialog();
                                    } else {
                                        getView().showGlobalErrorDialog();
                                    }
                                });
        baseCompositeSubscription.add(disposable);
    }

    /**
     * Hides the chat the forwarded message came from, so it cannot be forwarded back to its own
     * source.
     */
    public void setupContacts() {
        ForwardFragmentView view = getViewAs();
        if (view == null)
            return;
        if (forward != null) { //remove parent stream
            channelsProxy.setFilter((item) -> !Objects.equals(item.getId(), forward.getStreamId()));
        }
    }

    private void openChatGroup(StreamBase c) {
        getView().navigate(new ActionGoChat(c, ActionGoChat.Type.FROM_CHAT));
    }

    /**
     * Empty or null text clears the search. In channel mode it restores the parent-chat exclusion,
     * or shows everything when not forwarding, and resets the channel adapter. Non-empty text in
     * channel mode matches channel names case-insensitively; for example "wo" matches "Work", and
     * the parent chat and nameless channels are always excluded. In users mode the text becomes
     * `filter`.
     */
    public void onEditSearchText(String text) {
        ForwardFragmentView view = getViewAs();
        if (view == null)
            return;

        if ((text == null) || (text.length() == 0)) {
            // clear filter
            filter = null;

            if (searchMode == MODE_CHANNEL){

                // Without a forwarded message, every channel is shown again.
                if (forward != null)
                    channelsProxy.setFilter((item) -> !Objects.equals(item.getId(), forward.getStreamId()));
                else
                    channelsProxy.setFilter((item) -> true);

                view.setChannelAdapter();

            } else if (searchMode == MODE_USERS){
                updateUsers();
            }

            return;
        }

        if (searchMode == MODE_CHANNEL) {
            // edit channels
            channelsProxy.setFilter((item) -> {
                if (forward != null && Objects.equals(item.getId(), forward.getStreamId()))
                    return false;
                String name = item.getName();
                if (name == null) {
                    return false;
                }
                return name.toLowerCase().contains(text.toLowerCase());
            });
        } else if (searchMode == MODE_USERS) {
            // edit users
            filter = text;
            updateUsers();
        }
    }
}
