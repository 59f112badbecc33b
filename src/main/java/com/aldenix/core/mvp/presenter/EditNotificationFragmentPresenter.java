/*
 * Splits the user's subscribed channels of one channel type into two name-sorted lists: unmuted
 * streams in the "selected" proxy and muted streams in the "unselected" proxy. It then sends any
 * mute changes the user made to the server. startPresenter opens a channel monitor and feeds the
 * same UI event stream into both proxies. Each proxy keeps only the streams its predicate from
 * updateFilters accepts; those predicates read the search needle and the overrideMute map.
 * setOverrideMute moves a stream between the lists locally, and performSave later sends the
 * differences. stopPresenter closes the monitor and releases both proxies.
 */
package com.aldenix.core.mvp.presenter;

import com.aldenix.core.base.IBaseUiView;
import com.aldenix.core.base.PresenterBase;
import com.aldenix.core.config.Configs;
import com.aldenix.core.managers.SHChannelManager;
import com.aldenix.core.managers.SHConnectivityManager;
import com.aldenix.core.managers.SHOperationManager;
import com.aldenix.core.managers.enums.ChannelType;
import com.aldenix.core.model.base.StreamBase;
import com.aldenix.core.monitor.CollectionMonitor;
import com.aldenix.core.monitor.CollectionMonitorProxy;
import com.aldenix.core.mvp.view.contract.EditNotificationFragmentView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class EditNotificationFragmentPresenter extends PresenterBase {
    private final String TAG = EditNotificationFragmentPresenter.class.getSimpleName();
    private ChannelType channelType;
    private SHChannelManager.ChannelUserMonitorWrap chatsMonitor;

    /**
     * Maps a stream id to the user's pending choice, where true means mute. An absent id keeps the
     * server's mute flag. No shown code removes entries, so choices remain after a save.
     */
    private HashMap<String, Boolean> overrideMute = new HashMap<>();

    /**
     * Orders streams by name, ignoring case, using the default locale. A null name compares as the
     * empty string, so it sorts before any non-empty name. For example, "beta" vs "Alpha" compares
     * "beta" with "alpha", so Alpha comes first.
     */
    private Comparator<StreamBase> streamAsc = (e1, e2) -> {
        String key1 = e1.getName() != null ? e1.getName() : "";
        String key2 = e2.getName() != null ? e2.getName() : "";

        return key1.toLowerCase(Locale.getDefault()).compareTo(key2.toLowerCase(Locale.getDefault()));
    };

    /**
     * Holds the trimmed, lower-cased search text; null or empty turns off name filtering.
     */
    private String needle = null;

    /**
     * Both proxies share the same comparator, so both lists are sorted the same way.
     */
    private CollectionMonitorProxy<String, StreamBase> selectedProxy = new CollectionMonitorProxy<>(streamAsc, null);
    private CollectionMonitorProxy<String, StreamBase> unselectedProxy = new CollectionMonitorProxy<>(streamAsc, null);

    public CollectionMonitorProxy<String, StreamBase> getSelectedProxy() {
        return selectedProxy;
    }

    public CollectionMonitorProxy<String, StreamBase> getUnselectedProxy() {
        return unselectedProxy;
    }

    public EditNotificationFragmentPresenter(EditNotificationFragmentView view, ChannelType channelType) {
        super(view);

        this.channelType = channelType;
    }

    /**
     * Does nothing until a view is attached; otherwise it hides the search view and installs the
     * first pair of predicates.
     */
    public void setup() {
        EditNotificationFragmentView v = getViewAs();

        if (v == null)
            return;

        //Hiding search view
        v.setSearchModeHidden();

        updateFilters();
    }

    /**
     * Records the choice and reinstalls both predicates so the stream moves to the other list at
     * once; no server request is made until performSave.
     */
    public void setOverrideMute(String gid, boolean mute) {
        overrideMute.put(gid, mute);

        updateFilters();
    }

    public void setSearchText(String text) {
        EditNotificationFragmentView v = getViewAs();

        if (v == null)
            return;

        // The predicates also lower-case each name, so matching ignores case; for example, "  Ne "
        // becomes "ne", which matches "News".
        if (text != null)
            needle = text.trim().toLowerCase();
        else
            needle = null;

        updateFilters();

        // Scrolls after refiltering so the user sees the top of the narrowed result.
        v.scrollToTop();
    }

    /**
     * Each call replaces both predicates. For a stream that has a subscription and a name
     * containing the needle, the two predicates give opposite answers, so the stream shows in
     * exactly one list. A stream with no subscription or a null name shows in neither.
     */
    private void updateFilters() {
        selectedProxy.setFilter((memb) -> {
            String name = memb.getName();

            if (memb.getSubscription() == null)
                return false;

            if (name == null)
                return false;

            if (needle != null && !needle.isEmpty() && !name.toLowerCase().contains(needle))
                return false;

            // An override wins over the server flag; for example, server isMute=true with override
            // false gives true here, so the stream is shown as unmuted.
            Boolean ex = overrideMute.get(memb.getId());

            if (ex == null)
                return !memb.getSubscription().isMute();

            return !ex;
        });

        unselectedProxy.setFilter((memb) -> {
            String name = memb.getName();

            if (memb.getSubscription() == null)
                return false;

            if (name == null)
                return false;

            if (needle != null && !needle.isEmpty() && !name.toLowerCase().contains(needle))
                return false;

            Boolean ex = overrideMute.get(memb.getId());

            if (ex == null)
                return memb.getSubscription().isMute();

            return ex;
        });
    }

    public void performSave() {
        EditNotificationFragmentView v = getViewAs();

        if (v == null)
            return;

        if (!SHConnectivityManager.isNetworkAvailable()) {
            v.showInternetConnectionErrorDialog();
            return;
        }

        ArrayList<StreamBase> unmute = new ArrayList<>();
        ArrayList<StreamBase> mute = new ArrayList<>();

        // Walks the selected proxy's shadow store and skips any stream without an override. Each
        // remaining stream's override is compared with its server mute flag.
        for ( CollectionMonitor.Record<String, StreamBase> r : selectedProxy.getShadowStore()) {
            StreamBase m = r.getValue();

            if (m == null)
                continue;

            Boolean stat = overrideMute.get(m.getId());

            if (stat == null)
                //Nothing to change
                continue;

            // Server muted with override false goes to unmute, and server unmuted with override
            // true goes to mute; an override equal to the server flag changes nothing.
            if (m.getSubscription().isMute() && stat == false)
                unmute.add(m);
            else if (!m.getSubscription().isMute() && stat == true)
                mute.add(m);
        }

        // The mute request runs first, and the unmute request starts only after it completes,
        // because of andThen. The whole chain is bounded by OPERATION_TIMEOUT seconds. A timeout
        // shows the connection dialog; any other error shows the global error dialog.
        Disposable d = SHOperationManager.getInstance().updateNotificationStatus(mute, true)
                .andThen(SHOperationManager.getInstance().updateNotificationStatus(unmute, false))
                .timeout(Configs.OPERATION_TIMEOUT, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(v.getOperationHelper().getComposeCompletable())
                .subscribe(() -> {
                            v.updateGroupDone();
                        }, (e) -> {
                            if (e instanceof TimeoutException)
                                getView().showInternetConnectionErrorDialog();
                            else
                                getView().showGlobalErrorDialog();
                        }
                );

        // Kept with the presenter's other subscriptions in baseCompositeSubscription.
        baseCompositeSubscription.add(d);
    }

    @Override
    public void startPresenter(IBaseUiView view) {
        super.startPresenter(view);

        EditNotificationFragmentView v = getViewAs();

        if (v == null)
            return;

        // Kept in a field so that stopPresenter can close this monitor.
        chatsMonitor = SHChannelManager.getInstance().watchForUserChannelsWrap(this.channelType, true);

        CollectionMonitor<String, String, StreamBase> cl = chatsMonitor.getValue().get();

        // Both proxies subscribe to the same UI event source. Each discards records whose value or
        // inner value is null, or whose stream has no subscription. The split into muted and
        // unmuted is left to the predicates.
        selectedProxy.subscribe(cl.getEventSourceUi().filter( (r) -> {
            if (r.getValue() == null || r.getValue().getValue() == null)
                return false;

            StreamBase c = r.getValue().getValue();

            return c.getSubscription() != null;
        }));

        unselectedProxy.subscribe(cl.getEventSourceUi().filter( (r) -> {
            if (r.getValue() == null ||  r.getValue().getValue() == null)
                return false;

            StreamBase c = r.getValue().getValue();

            return c.getSubscription() != null;
        }));

        // After each selected-list event, the store size is read again. The section is visible
        // when the size is non-zero, and the arrow when it exceeds three; for example, 4 shows
        // both, while 3 hides the arrow.
        Disposable d = selectedProxy.getEventSource()
                .doOnNext( e -> {
                    int sz = selectedProxy.getStore().size();

                    v.setSelectedVisibility(sz > 0);
                    v.setArrowVisibility(sz > 3);
                })
                .subscribe();

        baseCompositeSubscription.add(d);

        // Shows the muted section only while its store holds at least one stream.
        d = unselectedProxy.getEventSource()
                .doOnNext(e -> {
                    int sz = unselectedProxy.getStore().size();

                    v.setUnselectedVisibility(sz > 0);
                })
                .subscribe();

        baseCompositeSubscription.add(d);

    }

    /**
     * Calls super first. The monitor is closed once and then set to null, so a repeated stop skips
     * the close; both proxies are then released.
     */
    @Override
    public void stopPresenter() throws Throwable {
        super.stopPresenter();
        if (chatsMonitor != null) {
            chatsMonitor.getValue().close();
            chatsMonitor = null;
        }

        selectedProxy.release();
        unselectedProxy.release();
    }

}
