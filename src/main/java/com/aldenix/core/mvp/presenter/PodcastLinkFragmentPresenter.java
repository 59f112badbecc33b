/*
 * Splits the podcasts of a forum's feed into two lists, podcasts whose attached message is linked
 * to the forum and podcasts whose message is not, and links or unlinks a podcast's message to that
 * forum. `setup` has to store the forum before `startPresenter` runs, because `startPresenter`
 * reads the forum's feed id and both filters read the forum id. `startPresenter` opens a podcast
 * monitor for the feed and feeds its UI event source into two proxies. Each proxy filters and
 * sorts the podcasts, and its events drive which sections the view shows. `setSearchText` narrows
 * both lists by message title. `stopPresenter` closes the monitor and releases both proxies.
 */
package com.aldenix.core.mvp.presenter;

import com.aldenix.core.base.IBaseUiView;
import com.aldenix.core.base.PresenterBase;
import com.aldenix.core.config.Configs;
import com.aldenix.core.managers.SHConnectivityManager;
import com.aldenix.core.managers.SHMessageManager;
import com.aldenix.core.managers.SHPodcastManager;
import com.aldenix.core.managers.utils.comparators.PodcastComparator;
import com.aldenix.core.model.Forum;
import com.aldenix.core.model.Message;
import com.aldenix.core.model.Podcast;
import com.aldenix.core.monitor.CollectionMonitorProxy;
import com.aldenix.core.mvp.view.contract.PodcastLinkFragmentView;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.Comparator;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class PodcastLinkFragmentPresenter extends PresenterBase {
    private final String TAG = PodcastLinkFragmentPresenter.class.getSimpleName();
    /**
     * Both proxies share this comparator, so both lists come out in the same `PodcastComparator`
     * DESC order.
     */
    private final Comparator<Podcast> podDesc = new PodcastComparator(PodcastComparator.Type.DESC);
    /**
     * Opened in `startPresenter` only when null, and set back to null in `stopPresenter`, so each
     * start/stop cycle owns one monitor.
     */
    private SHPodcastManager.PodcastsMonitorWrap podcastsMonitor;
    /**
     * Lower-cased search text. Null or empty lets every title through the filters.
     */
    private String needle = null;
    private Forum forum = null;
    /**
     * Holds podcasts whose message is linked to the current forum. `unselectedProxy` holds the
     * rest, both fed from the same source.
     */
    private final CollectionMonitorProxy<String,Podcast> selectedProxy = new CollectionMonitorProxy<>(podDesc, null);
    private final CollectionMonitorProxy<String,Podcast> unselectedProxy = new CollectionMonitorProxy<>(podDesc, null);

    public CollectionMonitorProxy<String,Podcast> getSelectedProxy() {
        return selectedProxy;
    }

    public CollectionMonitorProxy<String,Podcast> getUnselectedProxy() {
        return unselectedProxy;
    }

    public PodcastLinkFragmentPresenter(PodcastLinkFragmentView view) {
        super(view);
    }

    /**
     * Stores the forum and installs the filters. The filter lambdas read the `forum` and `needle`
     * fields each time they run, so those fields must be set before the proxies receive events.
     */
    public void setup(Forum forum) {
        PodcastLinkFragmentView view = getViewAs();
        if(null == view) {
            return;
        }

        this.forum = forum;
        view.setSearchModeHidden();
        updateFilters();
    }

    /**
     * Installs both filters again so the proxies pick up the new `needle`, then scrolls to the top
     * because the list contents may have changed.
     */
    public void setSearchText(String text) {
        PodcastLinkFragmentView view = getViewAs();
        if(null == view) {
            return;
        }

        if(null != text) {
            // Stored trimmed and lower-cased so the filters can match against a lower-cased
            // title. For example, "  Jazz " becomes "jazz".
            this.needle = text.trim().toLowerCase();
        } else {
            this.needle = null;
        }

        updateFilters();
        view.scrollToTop();
    }

    /**
     * Unlinks the podcast's message by passing a null forum id. A podcast without a message is
     * ignored, and an offline device gets the connection dialog before any request is made.
     */
    public void unlinkPodcastToForum(Podcast podcast) {
        PodcastLinkFragmentView view = getViewAs();
        if(null == view) {
            return;
        }

        Message message = podcast.getAttachedMessage();

        if(null == message) {
            return;
        }

        if(!SHConnectivityManager.isNetworkAvailable()) {
            view.showInternetConnectionErrorDialog();
            return;
        }

        // If the call takes longer than `Configs.OPERATION_TIMEOUT` seconds it fails with
        // `TimeoutException`, and the error handler below shows the connection dialog for that;
        // any other error shows the global error dialog.
        Disposable subscribe = SHMessageManager.getInstance().updateForumLink(message, null)
                .timeout(Configs.OPERATION_TIMEOUT, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(view.getOperationHelper().<Message>getComposeCompletable())
                .subscribe(() -> {
                    view.showForumSuccessUpdateDialog(true);
                }, (e) -> {
                    if(e instanceof TimeoutException) {
                        getView().showInternetConnectionErrorDialog();
                    } else {
                        getView().showGlobalErrorDialog();
                    }
                });
        // Kept in the base composite so the request can be disposed together with the presenter's
        // other subscriptions.
        baseCompositeSubscription.add(subscribe);
    }

    public void linkPodcastToForum(Podcast podcast) {
        PodcastLinkFragmentView view = getViewAs();
        if(null == view) {
            return;
        }

        Message message = podcast.getAttachedMessage();

        if(null == message) {
            return;
        }

        if(!SHConnectivityManager.isNetworkAvailable()) {
            view.showInternetConnectionErrorDialog();
            return;
        }

        // For each entry in the selected proxy's shadow store, unlinks a message that is still
        // linked to this forum; any other entry completes at once. For example, if A is linked and
        // the user links B, A is set to null while B is set to the forum id.
        Completable slaves = Observable.fromIterable(selectedProxy.getShadowStore()).flatMapCompletable((keyValue) -> {
            Podcast p = keyValue.getValue();

            if(null == p) {
                return Completable.complete();
            }

            Message m = p.getAttachedMessage();

            if(null != m && Objects.equals(m.getLinkedForumId(), forum.getId())) {
                return SHMessageManager.getInstance().updateForumLink(m, null);
            } else {
                return Completable.complete();
            }
        });

        Completable self = SHMessageManager.getInstance().updateForumLink(message, forum.getId());

        // `mergeArray` subscribes to the unlinks and the new link together and completes only when
        // both have completed; one timeout covers the whole batch.
        Disposable subscribe = Completable.mergeArray(slaves, self)
                .timeout(Configs.OPERATION_TIMEOUT, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(view.getOperationHelper().<Message>getComposeCompletable())
                .subscribe(() -> {
                    view.showForumSuccessUpdateDialog(false);
                }, (e) -> {
                    if(e instanceof TimeoutException) {
                        getView().showInternetConnectionErrorDialog();
                    } else {
                        getView().showGlobalErrorDialog();
                    }
                });
        baseCompositeSubscription.add(subscribe);
    }

    /**
     * The filters are exact opposites on the linked-forum check. Podcasts with no message or no
     * title pass neither, so they appear in no list.
     */
    private void updateFilters() {
        selectedProxy.setFilter((it) -> {
            Message msg = it.getAttachedMessage();

            if(null == msg) {
                return false;
            }

            String linkName = msg.getTitle();

            if(!Objects.equals(msg.getLinkedForumId(), forum.getId())) {
                return false;
            }

            if(null == linkName) {
                return false;
            }

            // A title passes when it contains the needle, ignoring case. For example, needle
            // "jazz" matches the title "Late Jazz Hour" because "late jazz hour" contains "jazz".
            return needle == null || needle.isEmpty() || linkName.toLowerCase().contains(needle);
        });

        unselectedProxy.setFilter((it) -> {
            Message msg = it.getAttachedMessage();

            if(null == msg) {
                return false;
            }

            String linkName = msg.getTitle();

            if(Objects.equals(msg.getLinkedForumId(), forum.getId())) {
                return false;
            }

            if(null == linkName) {
                return false;
            }

            return needle == null || needle.isEmpty() || linkName.toLowerCase().contains(needle);
        });
    }

    @Override
    public void startPresenter(IBaseUiView view) {
        super.startPresenter(view);

        PodcastLinkFragmentView viewAs = getViewAs();
        if(null == viewAs) {
            return;
        }

        SHPodcastManager pm = SHPodcastManager.getInstance();

        String feedId = forum.getFeedId();

        // Reuses an open monitor, so calling `startPresenter` twice without `stopPresenter` does
        // not open a second one.
        if(null == podcastsMonitor) {
            podcastsMonitor = pm.watchForPodcastsWrap(feedId, true);
        }

        // Both proxies listen to the same UI event source; each keeps its own filtered store.
        selectedProxy.subscribe(podcastsMonitor.getValue().get().getEventSourceUi());

        unselectedProxy.subscribe(podcastsMonitor.getValue().get().getEventSourceUi());

        // After every selected-proxy event the store is counted again. The section shows when it
        // holds at least one podcast, and the arrow shows only above three, so 4 items show both
        // while 3 hide the arrow.
        baseCompositeSubscription.add(selectedProxy.getEventSource().doOnNext((e) -> {
            int size = selectedProxy.getStore().size();

            viewAs.setSelectedVisibility(size > 0);

            viewAs.setArrowVisibility(size > 3);
        }).subscribe());

        baseCompositeSubscription.add(unselectedProxy.getEventSource().doOnNext((e) -> {
            viewAs.setUnselectedVisibility(unselectedProxy.getStore().size() > 0);
        }).subscribe());
    }

    @Override
    public void stopPresenter() throws Throwable {
        super.stopPresenter();

        // Closes the monitor and clears the field so the next `startPresenter` opens a fresh one.
        if(null != podcastsMonitor) {
            podcastsMonitor.getValue().close();
            podcastsMonitor = null;
        }

        selectedProxy.release();
        unselectedProxy.release();
    }
}
