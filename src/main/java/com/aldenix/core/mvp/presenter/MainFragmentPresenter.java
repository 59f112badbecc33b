/*
 * Backs the main hub screen on top of a ProxyStore that outlives each view. startPresenter opens
 * channel, library, alert, dashboard and user monitors and preloads and subscribes the store's
 * proxies to them. It turns proxy events into view calls for new items, unread badges and empty
 * states, and stopPresenter releases the proxies and closes the monitors. Page and sub-tab choice
 * lives in three fields that showPage reads, with fallbacks for empty direct lists, and is packed
 * into one int for the next constructor. The other methods check the view, the network or the
 * user's profile, then hand a NavigationAction to the view or run a Completable with shared error
 * dialogs.
 */
package com.aldenix.core.mvp.presenter;

import android.net.Uri;

import com.aldenix.core.app.AldenixBuddyApplication;
import com.aldenix.core.base.IBaseUiView;
import com.aldenix.core.base.PresenterBase;
import com.aldenix.core.config.Configs;
import com.aldenix.core.helper.tagging.TextControllerDetector;
import com.aldenix.core.managers.SHAlertManager;
import com.aldenix.core.managers.SHChannelManager;
import com.aldenix.core.managers.SHConnectivityManager;
import com.aldenix.core.managers.SHDashboardManager;
import com.aldenix.core.managers.SHOperationManager;
import com.aldenix.core.managers.SHPodcastManager;
import com.aldenix.core.managers.SHShareManager;
import com.aldenix.core.managers.SHUserManager;
import com.aldenix.core.managers.enums.ChannelType;
import com.aldenix.core.managers.utils.ChannelUtils;
import com.aldenix.core.managers.utils.comparators.AlertRecordComparator;
import com.aldenix.core.managers.utils.comparators.MessageComparator;
import com.aldenix.core.managers.utils.comparators.StreamComparator;
import com.aldenix.core.managers.utils.comparators.StreamPodcastComparator;
import com.aldenix.core.managers.utils.filters.AlertRecordFilter;
import com.aldenix.core.managers.utils.filters.MessageMergeFilter;
import com.aldenix.core.managers.utils.preprocessors.MessageMergePreprocessor;
import com.aldenix.core.managers.utils.preprocessors.TypingStreamPreprocessor;
import com.aldenix.core.model.AlertRecord;
import com.aldenix.core.model.Channel;
import com.aldenix.core.model.Feed;
import com.aldenix.core.model.Forum;
import com.aldenix.core.model.Message;
import com.aldenix.core.model.User;
import com.aldenix.core.model.base.PacketBase;
import com.aldenix.core.model.base.StreamBase;
import com.aldenix.core.model.base.StreamPalette;
import com.aldenix.core.monitor.CollectionMonitor;
import com.aldenix.core.monitor.CollectionMonitorProxy;
import com.aldenix.core.monitor.MonitorStore;
import com.aldenix.core.mvp.presenter.cells.CellItemMergePresenter;
import com.aldenix.core.mvp.view.contract.MainHomeFragmentView;
import com.aldenix.core.ui.navigation.NavigationAction;
import com.aldenix.core.ui.navigation.actions.ActionGoChat;
import com.aldenix.core.ui.navigation.actions.ActionMainToSearchFeed;
import com.aldenix.core.ui.navigation.actions.ActionMainToSearchForum;
import com.aldenix.core.ui.navigation.actions.ActionMainToSearchGroup;
import com.aldenix.core.ui.navigation.actions.ActionMainToSettings;
import com.aldenix.core.ui.navigation.actions.ActionToAllLikes;
import com.aldenix.core.ui.navigation.actions.ActionToChatColorEdit;
import com.aldenix.core.ui.navigation.actions.ActionToChatComment;
import com.aldenix.core.ui.navigation.actions.ActionToChatSettings;
import com.aldenix.core.ui.navigation.actions.ActionToDeepLink;
import com.aldenix.core.ui.navigation.actions.ActionToEditGroup;
import com.aldenix.core.ui.navigation.actions.ActionToEditProfile;
import com.aldenix.core.ui.navigation.actions.ActionToFeedPodcasts;
import com.aldenix.core.ui.navigation.actions.ActionToForward;
import com.aldenix.core.ui.navigation.actions.ActionToHashtagResults;
import com.aldenix.core.ui.navigation.actions.entries.ActionEntries;
import com.aldenix.core.ui.navigation.actions.utils.CreateEditFlow;
import com.aldenix.core.viewholders.cells.items.player.PlayerSupport;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Drives the main hub: five pages (0 feeds, 1 groups, 2 forums, 3 alerts, 4 podcast library),
 * the sub-tabs of the feed page (home, feeds, direct) and forum page (forums, direct), the lists
 * behind them and every navigation out of the hub.
 */
public class MainFragmentPresenter extends PresenterBase {

    /**
     * Lists kept by the fragment across views, so a rebuilt view shows them at once.
     */
    public static class ProxyStore {
        /**
         * Every stream list sorts newest first with StreamComparator DESC and passes arriving
         * streams through TypingStreamPreprocessor. Which streams a list shows depends on the
         * filter set in the ProxyStore constructor and on the monitors startPresenter connects it
         * to.
         */
        private final CollectionMonitorProxy<String, StreamBase> groupProxy =
                new CollectionMonitorProxy<>(new StreamComparator(StreamComparator.Type.DESC), new TypingStreamPreprocessor());
        private final CollectionMonitorProxy<String, StreamBase> forumProxy =
                new CollectionMonitorProxy<>(new StreamComparator(StreamComparator.Type.DESC), new TypingStreamPreprocessor());
        private final CollectionMonitorProxy<String, StreamBase> forumDirectProxy =
                new CollectionMonitorProxy<>(new StreamComparator(StreamComparator.Type.DESC), new TypingStreamPreprocessor());
        private final CollectionMonitorProxy<String, StreamBase> feedProxy =
                new CollectionMonitorProxy<>(new StreamComparator(StreamComparator.Type.DESC), new TypingStreamPreprocessor());
        private final CollectionMonitorProxy<String, StreamBase> feedDirectProxy =
                new CollectionMonitorProxy<>(new StreamComparator(StreamComparator.Type.DESC), new TypingStreamPreprocessor());
        /**
         * The podcast list uses its own comparator and no preprocessor. It is fed by two monitors:
         * the user's feed channels under tag 0 and the podcast library under tag 1.
         */
        private final CollectionMonitorProxy<String, StreamBase> podcastProxy =
                new CollectionMonitorProxy<>(new StreamPodcastComparator(StreamPodcastComparator.Type.DESC), null);
        /**
         * Dashboard posts sort newest first by MessageComparator and pass through
         * MessageMergePreprocessor and MessageMergeFilter. getParentMessage looks them up here by
         * id.
         */
        private final CollectionMonitorProxy<String, Message> dashProxy =
                new CollectionMonitorProxy<>(new MessageComparator(MessageComparator.Type.DESC), new MessageMergePreprocessor());
        /**
         * Alert records sort newest first and are filtered by AlertRecordFilter; updateUnread
         * counts them against alertLastDate.
         */
        private final CollectionMonitorProxy<String, AlertRecord> alertProxy =
                new CollectionMonitorProxy<>(new AlertRecordComparator(AlertRecordComparator.Type.DESC), null);
        /**
         * Channels loaded by getChannelWithLoading, keyed by channel id. The shown code only adds
         * entries, so a channel fetched once is reused without reloading for as long as this store
         * lives.
         */
        private final HashMap<String, StreamBase> channelCache = new HashMap<>();

        public ProxyStore() {
            // groupProxy, feedDirectProxy and forumDirectProxy all read the same group channels
            // and differ only in this filter. forumProxy and feedProxy get no filter and show
            // everything their monitors deliver.
            groupProxy.setFilter(new UserTypeFilter(ChannelType.GROUP));
            feedDirectProxy.setFilter(new UserTypeFilter(ChannelType.FEED));
            forumDirectProxy.setFilter(new UserTypeFilter(ChannelType.FORUM));
            // Example: a Feed with a podcast count of 3 is kept, a Feed with 0 is dropped, and any
            // stream that is not a Feed is dropped.
            podcastProxy.setFilter(value -> value instanceof Feed && ((Feed) value).getPodcastCount() > 0);
            dashProxy.setFilter(new MessageMergeFilter());
            alertProxy.setFilter(new AlertRecordFilter());
        }
    }

    /**
     * The group channels hold the 1:1 dialogs of feeds and forums too; they are told apart by the
     * type the user talks as.
     */
    private static class UserTypeFilter implements CollectionMonitorProxy.Filter<StreamBase> {
        private final ChannelType type;

        UserTypeFilter(ChannelType type) {
            this.type = type;
        }

        @Override
        public boolean test(StreamBase value) {
            // A stream whose user type is null matches no filter, since every filter in this class
            // is built with GROUP, FEED or FORUM.
            return ChannelUtils.channelUserType(value) == type;
        }
    }

    /**
     * Page indices: the low four bits of the packed mode, pageSelectionToChannelType for 0 to 2,
     * and the dashboard mode from the user's settings all use this numbering.
     */
    private static final int PAGE_FEED = 0;
    private static final int PAGE_GROUP = 1;
    private static final int PAGE_FORUM = 2;
    private static final int PAGE_ALERT = 3;
    private static final int PAGE_PODCAST = 4;

    /**
     * Feed sub-tabs are stored in bits 4 to 7 of the packed mode; the forum direct flag takes bit
     * 8.
     */
    private static final int FEED_HOME = 0;
    private static final int FEED_CHANNELS = 1;
    private static final int FEED_DIRECT = 2;

    private final ProxyStore proxyStore;
    /**
     * Current page; showPage rewrites any value it does not know to the feed page.
     */
    private int pageSelectionMode = PAGE_FEED;
    private int feedSelectionMode = FEED_HOME;
    private boolean forumDirectSelected = false;
    /**
     * The page the back button returns to from alerts; it starts as the feed page.
     */
    private int pageBeforeAlerts = PAGE_FEED;
    /**
     * Date from which alerts count as read. It stays null until restoreAlertDate or
     * updateAlertDate sets it, and it is passed as is to the alert manager's unread count.
     */
    private Date alertLastDate = null;
    /**
     * These guards let checkProfileNotices fire each notice at most once per presenter, even
     * before the user's stored flag changes.
     */
    private boolean feedNotified = false;
    private boolean forumNotified = false;

    /**
     * Monitors are opened lazily in startPresenter and closed and set to null in stopPresenter, so
     * each start after a stop opens fresh ones.
     */
    private SHChannelManager.ChannelUserMonitorWrap groupMonitor = null;
    private SHChannelManager.ChannelUserMonitorWrap forumMonitor = null;
    private SHChannelManager.ChannelUserMonitorWrap feedMonitor = null;
    private SHChannelManager.ChannelUserMonitorWrap libraryMonitor = null;
    private SHAlertManager.AlertRecordMonitorWrap alertMonitor = null;
    private MonitorStore.Reference<String, CollectionMonitor.Record<String, Message>, SHDashboardManager.DashboardMonitor> dashMonitor = null;
    private MonitorStore.Reference<String, User, SHUserManager.UserMonitor> userMonitor = null;

    /**
     * savedMode is what getDashboardSelectionMode gave when the last view went away, -1 for none
     * (then the user's dashboard layout); a chat opened from a notification picks the page of its type.
     */
    public MainFragmentPresenter(MainHomeFragmentView view, int savedMode, ProxyStore proxyStore) {
        super(view);
        this.proxyStore = proxyStore;
        if (savedMode >= 0) {
            // Example: savedMode 274 (0x112) unpacks to page 2 (forums), feed sub-tab 1 (channels)
            // and the forum direct flag set.
            pageSelectionMode = savedMode & 0xF;
            feedSelectionMode = (savedMode >> 4) & 0xF;
            forumDirectSelected = ((savedMode >> 8) & 0x1) != 0;
        } else {
            // A new hub opens on the dashboard layout chosen in the settings (0 feeds, 1 groups, 2 forums).
            User user = SHUserManager.getInstance().getCachedUser();
            if (user != null && user.getLocalInfo() != null) {
                // This value is used directly as a page index. Anything other than 1 to 4 ends up
                // on the feed page when showPage reaches its default branch.
                pageSelectionMode = user.getLocalInfo().getDashboardMode();
            }
        }
        // A non-null override of GROUP, FORUM or FEED replaces both the saved page and the
        // settings page, while the sub-tab choices stay as restored. Any other value changes
        // nothing.
        ChannelType override = SHDashboardManager.getInstance().takeOverrideType();
        if (override == ChannelType.GROUP) {
            pageSelectionMode = PAGE_GROUP;
        } else if (override == ChannelType.FORUM) {
            pageSelectionMode = PAGE_FORUM;
        } else if (override == ChannelType.FEED) {
            pageSelectionMode = PAGE_FEED;
        }
    }

    /**
     * Alerts, podcasts and unknown values map to null.
     */
    public static ChannelType pageSelectionToChannelType(int mode) {
        switch (mode) {
            case PAGE_FEED:
                return ChannelType.FEED;
            case PAGE_GROUP:
                return ChannelType.GROUP;
            case PAGE_FORUM:
                return ChannelType.FORUM;
            default:
                return null;
        }
    }

    public int getPageSelectionMode() {
        return pageSelectionMode;
    }

    /**
     * The page with its sub-tabs in one number, handed back to the constructor after a rebuild.
     */
    public int getDashboardSelectionMode() {
        // Each part fits its bits because pages run 0 to 4 and feed sub-tabs 0 to 2. Example:
        // forums with the channels sub-tab and forum direct selected give 2 | 16 | 256 = 274. The
        // result is never negative, so the constructor always takes its restore branch for it.
        return pageSelectionMode | (feedSelectionMode << 4) | ((forumDirectSelected ? 1 : 0) << 8);
    }

    public CollectionMonitorProxy<String, StreamBase> getGroupProxy() {
        return proxyStore.groupProxy;
    }

    public CollectionMonitorProxy<String, StreamBase> getForumProxy() {
        return proxyStore.forumProxy;
    }

    public CollectionMonitorProxy<String, StreamBase> getForumDirectProxy() {
        return proxyStore.forumDirectProxy;
    }

    public CollectionMonitorProxy<String, StreamBase> getFeedProxy() {
        return proxyStore.feedProxy;
    }

    public CollectionMonitorProxy<String, StreamBase> getFeedDirectProxy() {
        return proxyStore.feedDirectProxy;
    }

    public CollectionMonitorProxy<String, StreamBase> getPodcastProxy() {
        return proxyStore.podcastProxy;
    }

    public CollectionMonitorProxy<String, Message> getDashProxy() {
        return proxyStore.dashProxy;
    }

    public CollectionMonitorProxy<String, AlertRecord> getAlertProxy() {
        return proxyStore.alertProxy;
    }

    // LIFECYCLE =======================================================================

    public void setup() {
        // setup only draws. It shows the cached user, which may be null, and the current page, and
        // does nothing when no view is attached.
        MainHomeFragmentView view = getViewAs();
        if (view == null) {
            return;
        }
        User user = SHUserManager.getInstance().getCachedUser();
        view.updateUser(user);
        updateFeedImage(view, user);
        showPage();
    }

    @Override
    public void startPresenter(IBaseUiView baseView) {
        super.startPresenter(baseView);
        MainHomeFragmentView view = getViewAs();
        if (view == null) {
            return;
        }

        // Each monitor is created only when missing, so a second start without a stop reuses the
        // ones already open.
        if (groupMonitor == null) {
            groupMonitor = SHChannelManager.getInstance().watchForUserChannelsWrap(ChannelType.GROUP, true);
        }
        if (forumMonitor == null) {
            forumMonitor = SHChannelManager.getInstance().watchForUserChannelsWrap(ChannelType.FORUM, true);
        }
        if (feedMonitor == null) {
            feedMonitor = SHChannelManager.getInstance().watchForUserChannelsWrap(ChannelType.FEED, true);
        }
        if (libraryMonitor == null) {
            libraryMonitor = SHChannelManager.getInstance().watchForNamedUserChannelsWrap("PODCAST_LIBRARY_MONITOR", true);
        }
        if (alertMonitor == null) {
            alertMonitor = SHAlertManager.getInstance().watchForCurrentUserAlertsWrap();
        }
        if (dashMonitor == null) {
            dashMonitor = SHDashboardManager.getInstance().getDashboardMonitor();
        }

        // The view handlers are attached first, so any event the proxies raise while the preload
        // and subscribe calls below fill them already reaches the view.
        bindStreams(proxyStore.groupProxy);
        bindStreams(proxyStore.feedDirectProxy);
        bindStreams(proxyStore.forumDirectProxy);
        bindStreams(proxyStore.forumProxy);
        bindStreams(proxyStore.feedProxy);
        bindStreams(proxyStore.podcastProxy);
        baseCompositeSubscription.add(proxyStore.dashProxy.getEventSourceUi().subscribe(e -> {
            MainHomeFragmentView v = getViewAs();
            if (v == null) {
                return;
            }
            // An inserted post is announced with a flag that is true when the event's arg1 is 0.
            // Every event, insert or not, refreshes the empty state.
            if (e.getType() == CollectionMonitorProxy.Event.Type.INSERTED && e.getPayload() instanceof Message) {
                v.newTweetCome((Message) e.getPayload(), e.getArg1() == 0);
            }
            v.updateEmptyList();
        }, Throwable::printStackTrace));
        baseCompositeSubscription.add(proxyStore.alertProxy.getEventSourceUi().subscribe(e -> {
            MainHomeFragmentView v = getViewAs();
            if (v == null) {
                return;
            }
            if (e.getType() == CollectionMonitorProxy.Event.Type.INSERTED && e.getPayload() instanceof AlertRecord) {
                v.newAlertCome((AlertRecord) e.getPayload(), e.getArg1() == 0);
            }
            // Alert events also refresh the unread badges, which include the alert count.
            updateUnread();
            v.updateEmptyList();
        }, Throwable::printStackTrace));

        // Groups and the direct lists share the group channels, told apart by their filters.
        subscribeStreams(proxyStore.groupProxy, groupMonitor, 0);
        subscribeStreams(proxyStore.feedDirectProxy, groupMonitor, 0);
        subscribeStreams(proxyStore.forumDirectProxy, groupMonitor, 0);
        subscribeStreams(proxyStore.forumProxy, forumMonitor, 0);
        subscribeStreams(proxyStore.feedProxy, feedMonitor, 0);
        // The podcast list merges two sources: the user's feed channels under tag 0 and the
        // podcast library monitor under tag 1.
        subscribeStreams(proxyStore.podcastProxy, feedMonitor, 0);
        subscribeStreams(proxyStore.podcastProxy, libraryMonitor, 1);
        // The dashboard and alert lists follow the same steps as subscribeStreams: preload what
        // the monitor already holds, then follow its UI event source.
        proxyStore.dashProxy.preload(dashMonitor.get());
        proxyStore.dashProxy.subscribe(dashMonitor.get().getEventSourceUi(), 0);
        proxyStore.alertProxy.preload(alertMonitor.getValue().get());
        proxyStore.alertProxy.subscribe(alertMonitor.getValue().get().getEventSourceUi(), 0);

        // Suggestion state is observed on the main thread before it touches the view.
        baseCompositeSubscription.add(SHDashboardManager.getInstance().getSuggestionState()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(state -> {
                    MainHomeFragmentView v = getViewAs();
                    if (v != null) {
                        v.setFeedSuggestionState(state);
                        v.updateEmptyList();
                    }
                }, Throwable::printStackTrace));

        if (userMonitor == null) {
            // copyCurrentUserMonitor may return null; then user changes are not followed and the
            // view keeps what setup drew.
            userMonitor = SHUserManager.getInstance().copyCurrentUserMonitor();
        }
        if (userMonitor != null) {
            baseCompositeSubscription.add(userMonitor.get().getEventSourceUi().subscribe(e -> {
                MainHomeFragmentView v = getViewAs();
                // Events without a user value are skipped. The rest redraw the user, the feed
                // image and the profile tool, and may trigger a profile notice.
                if (v == null || e.getValue() == null) {
                    return;
                }
                v.updateUser(e.getValue());
                updateFeedImage(v, e.getValue());
                updateProfileTool(v);
                checkProfileNotices(v, e.getValue());
            }, Throwable::printStackTrace));
        }

        // Badges, data readiness and the scroll position are restored only after every list has
        // been preloaded.
        updateUnread();
        view.setDataReady(true);
        view.restoreScroll();
    }

    private void bindStreams(CollectionMonitorProxy<String, StreamBase> proxy) {
        // Shared view handler for the six stream lists. An insert is announced with whether its
        // arg1 is 0, and every event refreshes the unread badges and the empty state.
        baseCompositeSubscription.add(proxy.getEventSourceUi().subscribe(e -> {
            MainHomeFragmentView v = getViewAs();
            if (v == null) {
                return;
            }
            if (e.getType() == CollectionMonitorProxy.Event.Type.INSERTED && e.getPayload() instanceof StreamBase) {
                v.newChannelCome((StreamBase) e.getPayload(), e.getArg1() == 0);
            }
            updateUnread();
            v.updateEmptyList();
        }, Throwable::printStackTrace));
    }

    private void subscribeStreams(CollectionMonitorProxy<String, StreamBase> proxy,
                                  SHChannelManager.ChannelUserMonitorWrap monitor, int tag) {
        // preload copies what the monitor holds now, and subscribe follows its later changes; both
        // calls receive the same tag.
        proxy.preload(monitor.getValue().get(), tag);
        proxy.subscribe(monitor.getValue().get().getEventSourceUi(), tag);
    }

    @Override
    public void stopPresenter() throws Throwable {
        // The proxies stay in ProxyStore for the next view; each is released here before the
        // monitors that fed it are closed.
        super.stopPresenter();
        proxyStore.groupProxy.release();
        proxyStore.feedDirectProxy.release();
        proxyStore.forumDirectProxy.release();
        proxyStore.forumProxy.release();
        proxyStore.feedProxy.release();
        proxyStore.podcastProxy.release();
        proxyStore.dashProxy.release();
        proxyStore.alertProxy.release();
        if (groupMonitor != null) {
            // Closing and clearing each reference lets startPresenter open a new monitor next time
            // instead of keeping a closed one.
            groupMonitor.getValue().close();
            groupMonitor = null;
        }
        if (forumMonitor != null) {
            forumMonitor.getValue().close();
            forumMonitor = null;
        }
        if (feedMonitor != null) {
            feedMonitor.getValue().close();
            feedMonitor = null;
        }
        if (libraryMonitor != null) {
            libraryMonitor.getValue().close();
            libraryMonitor = null;
        }
        if (alertMonitor != null) {
            alertMonitor.getValue().close();
            alertMonitor = null;
        }
        if (dashMonitor != null) {
            dashMonitor.close();
            dashMonitor = null;
        }
        if (userMonitor != null) {
            userMonitor.close();
            userMonitor = null;
        }
    }

    // UNREAD AND ALERTS ===============================================================

    private static int unread(CollectionMonitorProxy<String, StreamBase> proxy) {
        // Adds up getNumberUnread over the proxy's current store. Example: streams with 2, 0 and 5
        // unread give 7; an empty store gives 0.
        int sum = 0;
        for (StreamBase stream : proxy.getStoreUnwrapped()) {
            sum += stream.getNumberUnread();
        }
        return sum;
    }

    private void updateUnread() {
        MainHomeFragmentView view = getViewAs();
        if (view == null) {
            return;
        }
        // Badges are passed in this order: groups, forums, feeds, feed direct, forum direct, then
        // the alert count the alert manager derives from the alert list and alertLastDate.
        view.updateUnreadNotification(new SHOperationManager.UnreadData(
                unread(proxyStore.groupProxy),
                unread(proxyStore.forumProxy),
                unread(proxyStore.feedProxy),
                unread(proxyStore.feedDirectProxy),
                unread(proxyStore.forumDirectProxy),
                SHAlertManager.getInstance().numberUnread(proxyStore.alertProxy.getStoreUnwrapped(), alertLastDate)));
        int podcasts = 0;
        // A library feed counts as unread when its last podcast time is later than the time the
        // library was last opened for it. Example: lastPodcast 1500 and opened 1000 count one; a
        // null lastPodcast never counts.
        for (StreamBase stream : proxyStore.podcastProxy.getStoreUnwrapped()) {
            long opened = SHPodcastManager.getInstance().getLibraryOpenTime(stream.getId());
            if (stream.getLastPodcast() != null && stream.getLastPodcast() > opened) {
                podcasts++;
            }
        }
        view.updatePodcastUnread(podcasts);
    }

    public Date getAlertLastDate() {
        return alertLastDate;
    }

    public void restoreAlertDate() {
        User user = SHUserManager.getInstance().getCachedUser();
        // Reads the date saved by updateAlertDate; without a cached user or local info it becomes
        // null.
        alertLastDate = (user != null && user.getLocalInfo() != null) ? user.getLocalInfo().getAlertLastDate() : null;
    }

    /**
     * The alerts shown count as read from now on.
     */
    public void updateAlertDate() {
        // The same Date goes to the field and to the stored user info, so the badge and the saved
        // value agree; updateUnread then recounts with it.
        Date now = new Date();
        alertLastDate = now;
        SHUserManager.getInstance().modifyLocalUserInfo(info -> {
            info.setAlertLastDate(now);
            return true;
        });
        updateUnread();
    }

    // PAGES ===========================================================================

    private void showPage() {
        // With no view attached the selection is left unchanged and nothing is drawn.
        MainHomeFragmentView view = getViewAs();
        if (view == null) {
            return;
        }
        switch (pageSelectionMode) {
            case PAGE_GROUP:
                view.showGroup();
                break;
            case PAGE_FORUM:
                // Forum direct is shown only while it is selected and its list is non-empty.
                // Otherwise the flag is cleared, so the packed mode saved later records the plain
                // forum tab.
                if (forumDirectSelected && !proxyStore.forumDirectProxy.isEmpty()) {
                    view.showForumDirect();
                } else {
                    forumDirectSelected = false;
                    view.showForums();
                }
                break;
            case PAGE_ALERT:
                view.showAlerts();
                break;
            case PAGE_PODCAST:
                view.showPodcasts();
                break;
            default:
                // Reached by the feed page and by any unknown page value, which is set to the feed
                // page here. The channels sub-tab is shown even when empty. The direct sub-tab
                // falls back to home when its list is empty, and that fallback is stored.
                pageSelectionMode = PAGE_FEED;
                if (feedSelectionMode == FEED_CHANNELS) {
                    view.showFeedChannels();
                } else if (feedSelectionMode == FEED_DIRECT && !proxyStore.feedDirectProxy.isEmpty()) {
                    view.showFeedDirect();
                } else {
                    feedSelectionMode = FEED_HOME;
                    view.showFeedDashboard();
                }
        }
        // Every page change refreshes the profile tool and checks whether a first-visit notice is
        // due for the new page.
        updateProfileTool(view);
        checkProfileNotices(view, SHUserManager.getInstance().getCachedUser());
    }

    private void selectPage(int page) {
        // Every page button goes through here, so showPage's fallbacks and the profile checks run
        // on each switch.
        pageSelectionMode = page;
        showPage();
    }

    public void onFeedClick() {
        MainHomeFragmentView view = getViewAs();
        if (view != null) {
            view.preShowFeed();
        }
        selectPage(PAGE_FEED);
    }

    public void onGroupClick() {
        selectPage(PAGE_GROUP);
    }

    public void onForumsClick() {
        MainHomeFragmentView view = getViewAs();
        if (view != null) {
            view.preShowForum();
        }
        selectPage(PAGE_FORUM);
    }

    public void onPodcastClick() {
        selectPage(PAGE_PODCAST);
    }

    public void onActivityClick() {
        // The previous page is remembered only when arriving from another page. Tapping alerts
        // twice still lets back return to, say, the forums page rather than to alerts.
        if (pageSelectionMode != PAGE_ALERT) {
            pageBeforeAlerts = pageSelectionMode;
        }
        selectPage(PAGE_ALERT);
    }

    public void onBackButtonClick() {
        // Returns to the page remembered by onActivityClick, or to the feed page if alerts were
        // never opened from another page.
        selectPage(pageBeforeAlerts);
    }

    public void onFeedHomeClick() {
        // Sub-tab clicks set the tab before selecting the page, so showPage applies it at once.
        feedSelectionMode = FEED_HOME;
        selectPage(PAGE_FEED);
    }

    public void onFeedTweetClick() {
        feedSelectionMode = FEED_CHANNELS;
        selectPage(PAGE_FEED);
    }

    /**
     * An empty direct list falls back to the home tab.
     */
    public void onFeedDirectClick() {
        feedSelectionMode = FEED_DIRECT;
        selectPage(PAGE_FEED);
    }

    public void onForumHomeClick() {
        // Forum tab clicks work the same way, and forum direct falls back to the plain forum list
        // when it is empty.
        forumDirectSelected = false;
        selectPage(PAGE_FORUM);
    }

    public void onForumDirectClick() {
        forumDirectSelected = true;
        selectPage(PAGE_FORUM);
    }

    private static boolean hasFeed(User user) {
        // A null or empty feed id means the user has no feed.
        return user != null && user.getFeedId() != null && !user.getFeedId().isEmpty();
    }

    private static boolean hasForumProfile(User user) {
        // A forum profile exists when the user name is non-empty.
        return user != null && user.getUserName() != null && !user.getUserName().isEmpty();
    }

    private void updateProfileTool(MainHomeFragmentView view) {
        // On the feed page exactly one of the two flags is true, depending on whether the user has
        // a feed; every other page clears both.
        boolean feed = hasFeed(SHUserManager.getInstance().getCachedUser());
        if (pageSelectionMode == PAGE_FEED) {
            view.setProfileTool(!feed, feed);
        } else {
            view.setProfileTool(false, false);
        }
    }

    private void updateFeedImage(MainHomeFragmentView view, User user) {
        // Without a feed, the view keeps whatever feed image it had.
        if (hasFeed(user)) {
            view.setUpFeedImage(user.getFeedImage(), user.getFeedThumb64());
        }
    }

    /**
     * The first visit of the feed or forum page with a profile of that kind explains it once.
     */
    private void checkProfileNotices(MainHomeFragmentView view, User user) {
        if (user == null || user.getLocalInfo() == null) {
            return;
        }
        // The guard flag is set before the feed is loaded, so user events arriving during the load
        // do not start a second notice. The forum notice needs no load and is shown directly.
        if (pageSelectionMode == PAGE_FEED && !feedNotified && hasFeed(user) && !user.getLocalInfo().isNotifiedAboutFeed()) {
            feedNotified = true;
            getChannelWithLoading(user.getFeedId(), ChannelType.FEED, stream -> {
                MainHomeFragmentView v = getViewAs();
                if (v != null) {
                    v.notifyAboutFeed((Feed) stream);
                }
            });
        } else if (pageSelectionMode == PAGE_FORUM && !forumNotified && hasForumProfile(user)
                && !user.getLocalInfo().isNotifiedAboutForum()) {
            forumNotified = true;
            view.notifyAboutForum();
        }
    }

    // NAVIGATION ======================================================================

    private void navigate(NavigationAction action) {
        // Uses the base view type, so navigation works with any attached view; without one the
        // action is dropped.
        IBaseUiView view = getView();
        if (view != null) {
            view.navigate(action);
        }
    }

    public void onSearchClick() {
        // Podcasts share the feed search; the alerts page has no search.
        switch (pageSelectionMode) {
            case PAGE_FEED:
            case PAGE_PODCAST:
                navigate(new ActionMainToSearchFeed());
                break;
            case PAGE_GROUP:
                navigate(new ActionMainToSearchGroup());
                break;
            case PAGE_FORUM:
                navigate(new ActionMainToSearchForum());
                break;
            default:
                break;
        }
    }

    /**
     * Creates what the page lists; without the profile a page needs, that profile comes first.
     */
    public void onCreateClick() {
        // With no cached user nothing happens. On the feed page, creation opens the user's own
        // feed, or feed onboarding without one; alerts and podcasts offer nothing to create.
        User user = SHUserManager.getInstance().getCachedUser();
        if (user == null) {
            return;
        }
        switch (pageSelectionMode) {
            case PAGE_GROUP:
                navigate(ActionEntries.createGroup());
                break;
            case PAGE_FORUM:
                if (hasForumProfile(user)) {
                    navigate(ActionEntries.createRegularForum(user));
                } else {
                    navigate(ActionEntries.onboardingForum());
                }
                break;
            case PAGE_FEED:
                openMyFeed(false);
                break;
            default:
                break;
        }
    }

    public void openSettingFragment() {
        navigate(new ActionMainToSettings());
    }

    public void customizeFeedProfile(Feed feed) {
        // A null feed means the user has none yet, so onboarding opens instead of the editor.
        navigate(feed != null ? new ActionToEditProfile(feed, CreateEditFlow.EDIT) : ActionEntries.onboardingFeed());
    }

    public void customizeForumProfile() {
        if (hasForumProfile(SHUserManager.getInstance().getCachedUser())) {
            navigate(new ActionToEditProfile(ChannelType.FORUM, CreateEditFlow.EDIT));
        } else {
            navigate(ActionEntries.onboardingForum());
        }
    }

    public void openFeedOnboarding(boolean openMessages) {
        navigate(ActionEntries.onboardingFeed());
    }

    /**
     * Opens my feed, or the feed creation when I have none; ignoreGuide skips the feed's
     * first-use tips.
     */
    public void openMyFeed(boolean ignoreGuide) {
        User user = SHUserManager.getInstance().getCachedUser();
        if (!hasFeed(user)) {
            navigate(ActionEntries.onboardingFeed());
            return;
        }
        // The hint is null unless ignoreGuide is set.
        getChannelWithLoading(user.getFeedId(), ChannelType.FEED, feed -> navigate(
                new ActionGoChat(feed, ActionGoChat.Type.FROM_MAIN)
                        .hint(ignoreGuide ? ActionGoChat.Hint.IGNORE_GUIDE : null)));
    }

    public void openChatGroup(Channel channel) {
        navigate(new ActionGoChat(channel, ActionGoChat.Type.FROM_MAIN));
    }

    public void openForumGroup(Forum forum) {
        openForumGroup(forum, null, null);
    }

    /**
     * With a message the comments of that post open, else the forum; both stay at sourceId.
     */
    public void openForumGroup(Forum forum, Message message, String sourceId) {
        if (message != null) {
            // stickAfter receives sourceId in both branches; it is null when called from the
            // one-argument overload.
            navigate(new ActionToChatComment(forum, message, ActionToChatComment.Type.PUSH).stickAfter(sourceId));
        } else {
            navigate(new ActionGoChat(forum, ActionGoChat.Type.FROM_MAIN).stickAfter(sourceId));
        }
    }

    public void openFeedGroup(Feed feed, Message message, boolean join) {
        openFeedGroup(feed, message, null, join);
    }

    public void openFeedGroup(Feed feed, Message message, String sourceId, boolean join) {
        // Same choice as in openForumGroup, with the join flag passed on through joinAfter in both
        // branches.
        if (message != null) {
            navigate(new ActionToChatComment(feed, message, ActionToChatComment.Type.PUSH)
                    .stickAfter(sourceId).joinAfter(join));
        } else {
            navigate(new ActionGoChat(feed, ActionGoChat.Type.FROM_MAIN).stickAfter(sourceId).joinAfter(join));
        }
    }

    public void openFeedLibraryFragment(Feed feed) {
        // Feeds that allow podcast categories open on their category list; others open the plain
        // podcast list.
        if (feed.getAllowPodcastCategories()) {
            navigate(new ActionToFeedPodcasts(feed, ActionToFeedPodcasts.Mode.CATEGORY_LIST, null, true));
        } else {
            navigate(new ActionToFeedPodcasts(feed, true));
        }
    }

    public void goToWallpaperColor(ChannelType type) {
        navigate(new ActionToChatColorEdit(type));
    }

    // SWIPE ACTIONS ===================================================================

    public void openEditChannelFragment(StreamBase stream) {
        // Group channels open the group editor; any other stream opens the chat settings.
        if (stream instanceof Channel) {
            navigate(new ActionToEditGroup(stream, CreateEditFlow.EDIT));
        } else {
            navigate(new ActionToChatSettings(stream));
        }
    }

    public void openDeepLinkFragment(StreamBase stream) {
        navigate(new ActionToDeepLink(stream));
    }

    private void runOperation(Completable completable, String successText) {
        // Nothing starts without a view or without a network; the offline case shows the
        // connection dialog at once.
        MainHomeFragmentView view = getViewAs();
        if (view == null) {
            return;
        }
        if (!SHConnectivityManager.isNetworkAvailable()) {
            view.showInternetConnectionErrorDialog();
            return;
        }
        // The operation is cut off after Configs.OPERATION_TIMEOUT seconds. A timeout shows the
        // connection dialog and any other error the global one, and a null successText finishes
        // silently.
        baseCompositeSubscription.add(completable
                .timeout(Configs.OPERATION_TIMEOUT, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(view.getOperationHelper().getComposeCompletable())
                .subscribe(() -> {
                    MainHomeFragmentView v = getViewAs();
                    if (v != null && successText != null) {
                        v.showSuccessDialog(successText);
                    }
                }, e -> {
                    MainHomeFragmentView v = getViewAs();
                    if (v == null) {
                        return;
                    }
                    if (e instanceof TimeoutException) {
                        v.showInternetConnectionErrorDialog();
                    } else {
                        v.showGlobalErrorDialog();
                    }
                }));
    }

    public void updateMute(StreamBase stream, boolean mute) {
        // No success text is given, so a mute change finishes without a dialog.
        runOperation(SHOperationManager.getInstance().updateNotificationStatus(stream, mute), null);
    }

    public void updateForumPrivacy(StreamBase stream, boolean isPrivate, String successText) {
        // Streams other than forums are ignored.
        if (stream instanceof Forum) {
            runOperation(SHChannelManager.getInstance().updateForumPrivacy((Forum) stream, isPrivate), successText);
        }
    }

    /**
     * Leaves the stream, or with delete removes it for everybody.
     */
    public void swipeLeave(StreamBase stream, boolean delete) {
        runOperation(delete
                ? SHOperationManager.getInstance().removeChannel(stream)
                : SHOperationManager.getInstance().leaveChannel(stream), null);
    }

    // WALLPAPER =======================================================================

    /**
     * 0 white, 1 black, 2 any other wallpaper.
     */
    public int getWallpaperState() {
        User user = SHUserManager.getInstance().getCachedUser();
        // Example: a missing or empty background gives 0, a background the palette classes as
        // black gives 1, and any other gives 2.
        if (user == null || user.getGroupBackground() == null || user.getGroupBackground().isEmpty()) {
            return 0;
        }
        return StreamPalette.getBackgroundType(user.getGroupBackground()) == StreamPalette.BackgroundType.BLACK ? 1 : 2;
    }

    public void setWhiteWallpaper() {
        // White is sent as a null uri; getWallpaperState reads a null or empty background as
        // white.
        updateWallpaper(null);
    }

    public void setBlackWallpaper() {
        updateWallpaper(StreamPalette.blackBackgroundUri);
    }

    /**
     * The preview stays on screen until the new wallpaper is saved.
     */
    private void updateWallpaper(Uri uri) {
        User user = SHUserManager.getInstance().getCachedUser();
        MainHomeFragmentView view = getViewAs();
        if (user == null || view == null) {
            return;
        }
        // Only the group wallpaper changes. The override background is cleaned up on success and
        // on failure alike, and on success the view also gets the updated user.
        baseCompositeSubscription.add(SHUserManager.getInstance().updateWallpaper(user, ChannelType.GROUP, uri)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(updated -> {
                    MainHomeFragmentView v = getViewAs();
                    if (v != null) {
                        v.updateUser(updated);
                        v.cleanupOverrideBackground();
                    }
                }, e -> {
                    MainHomeFragmentView v = getViewAs();
                    if (v != null) {
                        v.cleanupOverrideBackground();
                        v.showGlobalErrorDialog();
                    }
                }));
    }

    // DASHBOARD POSTS =================================================================

    /**
     * Liking, commenting and the likes list need a feed of my own.
     */
    private boolean testProfile() {
        // Also returns false when no view is attached; the feed-required dialog appears only when
        // a view exists and the user has no feed.
        MainHomeFragmentView view = getViewAs();
        if (view == null) {
            return false;
        }
        if (!hasFeed(SHUserManager.getInstance().getCachedUser())) {
            view.feedProfileRequiredDialog(false);
            return false;
        }
        return true;
    }

    private Message getParentMessage(Message message) {
        // A post that is part of a merge carries the merged message's id, which is looked up in
        // the dashboard list. The post itself is returned when it has no merge id or the merged
        // message is not in the list.
        String mergeId = message.getMergeId();
        if (mergeId != null && !mergeId.isEmpty()) {
            CollectionMonitor.Record<String, Message> record = proxyStore.dashProxy.getItemById(mergeId);
            return record != null ? record.getValue() : message;
        }
        return message;
    }

    /**
     * Runs the action with the channel of a post, from the cache when it was loaded before.
     */
    private void getChannelWithLoading(String channelId, ChannelType type, Consumer<StreamBase> action) {
        MainHomeFragmentView view = getViewAs();
        // With no view or no channel id the action never runs and no error is shown.
        if (view == null || channelId == null || channelId.isEmpty()) {
            return;
        }
        StreamBase cached = proxyStore.channelCache.get(channelId);
        if (cached != null) {
            // A cached channel runs the action at once on the calling thread. Consumer.accept may
            // throw, so its exception is printed instead of propagated.
            try {
                action.accept(cached);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        // toSingle turns an empty Maybe into a NoSuchElementException. A channel that is not found
        // therefore shows the unable-to-retrieve-feed dialog, as does any error other than the
        // timeout.
        baseCompositeSubscription.add(SHChannelManager.getInstance().getChannel(channelId, type)
                .timeout(Configs.OPERATION_TIMEOUT, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(view.getOperationHelper().getComposeMaybe())
                .toSingle()
                .subscribe(stream -> {
                    // The channel is cached before the action runs, so the next request for the
                    // same id skips loading.
                    proxyStore.channelCache.put(channelId, stream);
                    action.accept(stream);
                }, e -> {
                    MainHomeFragmentView v = getViewAs();
                    if (v == null) {
                        return;
                    }
                    if (e instanceof TimeoutException) {
                        v.showInternetConnectionErrorDialog();
                    } else {
                        v.showErrorDialog(v.getTextUnableToRetrieveFeed());
                    }
                }));
    }

    /**
     * Asks the dashboard for older posts as the list reaches this one.
     */
    public void starve(Message message) {
        // Posts without a server timestamp are ignored.
        if (message != null && message.getServerTimestampDate() != null) {
            SHDashboardManager.getInstance().starve(message.getServerTimestampDate());
        }
    }

    /**
     * My own posts open their likes instead.
     */
    public void onLikeTweet(Message message, boolean like) {
        if (message == null || !testProfile()) {
            return;
        }
        // Liking one's own post is replaced by opening its likes list. For other posts the results
        // of like and dislike are ignored, errors included.
        if (Objects.equals(message.getFromID(), SHUserManager.getInstance().getCurrentUid())) {
            showLikes(message);
            return;
        }
        if (like) {
            baseCompositeSubscription.add(SHOperationManager.getInstance().likeMessage(message).subscribe(l -> {}, e -> {}));
        } else {
            baseCompositeSubscription.add(SHOperationManager.getInstance().dislikeMessage(message).subscribe(() -> {}, e -> {}));
        }
    }

    public void showLikes(Message message) {
        if (!testProfile()) {
            return;
        }
        // The likes screen needs the post's feed, taken from the cache or loaded first.
        getChannelWithLoading(message.getStreamId(), ChannelType.FEED, feed -> navigate(new ActionToAllLikes(feed, message)));
    }

    public void openTweetCommentFragment(Message message) {
        if (!testProfile()) {
            return;
        }
        getChannelWithLoading(message.getStreamId(), ChannelType.FEED,
                feed -> navigate(new ActionToChatComment(feed, message, ActionToChatComment.Type.PUSH)));
    }

    public void openMessageFeed(Message message) {
        // The parent is resolved before loading. The feed opens with stickAfter set to the merged
        // message's id when the post belongs to one found in the list, and to the post's own id
        // otherwise.
        Message parent = getParentMessage(message);
        getChannelWithLoading(message.getStreamId(), ChannelType.FEED,
                feed -> navigate(new ActionGoChat(feed, ActionGoChat.Type.JUST_OPEN).stickAfter(parent.getId())));
    }

    public boolean canShare(Message message) {
        if (message == null || message.isUploading()) {
            return false;
        }
        // For a merge, the check applies to the part currently shown. Example: an album showing a
        // video can be shared, any type outside the five listed cannot, and an uploading post
        // never can.
        Message target = message.getNumType() == PacketBase.TYPE_MERGE ? message.getCurrentMergeMessage() : message;
        if (target == null) {
            return false;
        }
        int type = target.getNumType();
        return type == PacketBase.TYPE_TEXT || type == PacketBase.TYPE_PHOTO || type == PacketBase.TYPE_VIDEO || type == PacketBase.TYPE_LINK_PREVIEW || type == PacketBase.TYPE_AUDIO;
    }

    public void share(Message message) {
        MainHomeFragmentView view = getViewAs();
        if (view == null || !canShare(message)) {
            return;
        }
        // The same target as in canShare is shared, with the caption taken from the outer message.
        Message target = message.getNumType() == PacketBase.TYPE_MERGE ? message.getCurrentMergeMessage() : message;
        baseCompositeSubscription.add(SHShareManager.getInstance()
                .share(AldenixBuddyApplication.getInstance(), target, message.getCaption())
                .compose(view.getOperationHelper().getComposeCompletable())
                .subscribe(() -> {}, Throwable::printStackTrace));
    }

    public void shareMulti(Message message) {
        MainHomeFragmentView view = getViewAs();
        // Sharing to several targets needs a feed of one's own, checked after the view and the
        // message.
        if (view == null || message == null || !testProfile()) {
            return;
        }
        view.shareMulti(message);
    }

    /**
     * Forwarding all sends the album; otherwise a part goes on its own with the album caption.
     */
    public void forwardFromFeed(Message message, boolean all) {
        if (message == null || message.isUploading()) {
            return;
        }
        Message target = message;
        // Example: with all, the merged message goes. An album without all sends its current part
        // with the album's caption, or nothing when it has no current part. A part whose merge id
        // is found in the list goes as a copy with its parent's caption, and any other post goes
        // as it is.
        if (all) {
            target = getParentMessage(message);
        } else if (message.getNumType() == PacketBase.TYPE_MERGE) {
            Message current = message.getCurrentMergeMessage();
            if (current == null) {
                return;
            }
            target = current.copy();
            target.setCaption(message.getCaption());
        } else if (message.getMergeId() != null && !message.getMergeId().isEmpty()) {
            Message parent = getParentMessage(message);
            if (parent != message) {
                target = message.copy();
                target.setCaption(parent.getCaption());
            }
        }
        // The lambda needs an effectively final variable, hence this second reference.
        Message forward = target;
        getChannelWithLoading(message.getStreamId(), ChannelType.FEED, feed -> navigate(new ActionToForward(feed, forward)));
    }

    public void objectSelected(Message message, TextControllerDetector.TextObject textObject) {
        MainHomeFragmentView view = getViewAs();
        if (view == null) {
            return;
        }
        // Both link kinds open the same in-app page.
        if (textObject.getType() == TextControllerDetector.ObjectType.LINK
                || textObject.getType() == TextControllerDetector.ObjectType.LINK_PRIMARY) {
            view.openLinkHtmlPage(textObject.getValue());
        } else if (textObject.getType() == TextControllerDetector.ObjectType.HASH_TAG) {
            // Every # is removed and the rest lower-cased in the default locale. Example:
            // "#Sunset" gives "sunset", while "#" alone becomes empty and opens nothing.
            String tag = textObject.getValue().replace("#", "").toLowerCase(Locale.getDefault());
            if (!tag.isEmpty()) {
                navigate(new ActionToHashtagResults(tag));
            }
        } else if (textObject.getType() == TextControllerDetector.ObjectType.USER_TAG) {
            String tagUrl = message.getUserTag(textObject.getValue());
            if (tagUrl == null) {
                return;
            }
            // Only tags of the form feed/<id> open anything. Example: "feed/abc" splits into
            // "feed" and "abc" and opens feed abc; other prefixes, a missing id or a null tag are
            // ignored.
            String[] tokens = tagUrl.split("/");
            if (tokens.length >= 2 && "feed".equals(tokens[0])) {
                getChannelWithLoading(tokens[1], ChannelType.FEED,
                        feed -> navigate(new ActionGoChat(feed, ActionGoChat.Type.JUST_OPEN)));
            }
        } else if (textObject.getType() == TextControllerDetector.ObjectType.PHONE_NUMBER) {
            view.openPhoneIntent(textObject.getValue());
        } else if (textObject.getType() == TextControllerDetector.ObjectType.EMAIL_ADDRESS) {
            view.openEmailIntent(textObject.getValue());
        }
    }

    /**
     * A link post opens its page; a forwarded feed post opens its source feed at the post.
     */
    public void openFullLink(Message message, PlayerSupport.PlayingInfo playingInfo) {
        MainHomeFragmentView view = getViewAs();
        if (view == null) {
            return;
        }
        // A forwarded feed post needs its reference id, its source feed id and the type "feed".
        // The reference ids are registered with CellItemMergePresenter before the source feed
        // opens at that post.
        if (message.getForwardFromRefId() != null && message.getForwardFrom() != null
                && "feed".equals(message.getForwardFromType())) {
            CellItemMergePresenter.selectWhenMeet(message.getForwardFromRefId(), message.getForwardFromRefSubId());
            getChannelWithLoading(message.getForwardFrom(), ChannelType.FEED, feed -> navigate(
                    new ActionGoChat(feed, ActionGoChat.Type.JUST_OPEN).stickAfter(message.getForwardFromRefId())));
            return;
        }
        // Otherwise only a non-null url opens; any other post does nothing.
        if (message.getUrl() != null) {
            view.openLinkHtmlPage(message.getUrl());
        }
    }
}
