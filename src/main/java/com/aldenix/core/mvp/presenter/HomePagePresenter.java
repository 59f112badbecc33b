/*
 * Drives the home screen by reacting to app update state, media playback, incoming shares and deep
 * links. setup() seeds lastState from the cached update state. startPresenter then compares each
 * emitted state with it to show or hide the update dialog or to redirect to the startup or
 * update-lock screens. It also toggles the player button from the media state. Shared text and
 * media reach the forward or gallery-share screens, and deep links reach chat or podcast screens,
 * only when checkLogin() passes. While a deep link resolves, isNavigationAllowed is false; when it
 * ends, the main screen (or a pending action) is opened if missing.
 */
package com.aldenix.core.mvp.presenter;

import android.net.Uri;

import com.facebook.imagepipeline.request.ImageRequest;
import com.aldenix.core.Manager.AuthManagerFirebase;
import com.aldenix.core.base.IBaseUiView;
import com.aldenix.core.base.PresenterBase;
import com.aldenix.core.config.Configs;
import com.aldenix.core.helper.FrescoHelper;
import com.aldenix.core.managers.SHConfigManager;
import com.aldenix.core.managers.SHDashboardManager;
import com.aldenix.core.managers.SHDynamicLinkManager;
import com.aldenix.core.managers.SHMediaManager;
import com.aldenix.core.managers.SHOperationManager;
import com.aldenix.core.managers.SHUserManager;
import com.aldenix.core.managers.enums.ChannelType;
import com.aldenix.core.managers.utils.ChannelUtils;
import com.aldenix.core.managers.utils.MediaUtils;
import com.aldenix.core.model.Feed;
import com.aldenix.core.model.Gallery;
import com.aldenix.core.model.User;
import com.aldenix.core.model.base.StreamBase;
import com.aldenix.core.mvp.view.contract.HomePageActivityView;
import com.aldenix.core.service.AldenixMediaService;
import com.aldenix.core.ui.navigation.NavigationAction;
import com.aldenix.core.ui.navigation.actions.ActionGoChat;
import com.aldenix.core.ui.navigation.actions.ActionGoMain;
import com.aldenix.core.ui.navigation.actions.ActionToFeedPodcasts;
import com.aldenix.core.ui.navigation.actions.ActionToForward;
import com.aldenix.core.ui.navigation.actions.ActionToGallery;
import com.aldenix.core.ui.navigation.actions.ActionToPlayer;
import com.aldenix.core.ui.navigation.actions.ActionToStartup;
import com.aldenix.core.ui.navigation.actions.ActionToUpdateLock;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.annotation.Nullable;

import kotlin.Pair;

public class HomePagePresenter extends PresenterBase {
    private final String TAG = HomePagePresenter.class.getSimpleName();

    /**
     * Cleared when a deep link starts resolving and set again when it finishes; callers read it
     * through navigationAllowed().
     */
    private boolean isNavigationAllowed = true;
    /**
     * Action used instead of a plain ActionGoMain the next time the main screen has to be opened
     * after a deep link; reset to null once it has been navigated to.
     */
    private NavigationAction pendingMainAction = null;

    /**
     * Last update state seen, against which each new emission is compared to detect a transition;
     * stays RECENT until setup() replaces it.
     */
    private SHConfigManager.UpdateState lastState = SHConfigManager.UpdateState.RECENT;

    public HomePagePresenter(HomePageActivityView view) {
        super(view);
    }

    public void setup() {
        // When called before startPresenter, the first emitted state is compared with the cached
        // state rather than the RECENT default, so an unchanged state triggers nothing.
        lastState = SHConfigManager.getInstance().getCachedState();
    }

    public boolean getIsLocked() {
        return lastState == SHConfigManager.UpdateState.LEGACY;
    }

    private void showUpdate() {
        HomePageActivityView view = (HomePageActivityView) getViewAs();
        if (null == view) {
            return;
        }
        view.showUpdateDialog();
    }

    private void hideUpdate() {
        HomePageActivityView view = (HomePageActivityView) getViewAs();
        if (null == view) {
            return;
        }
        view.dismissUpdateDialog();
    }

    @Nullable
    public Uri getAppPage() {
        return SHConfigManager.getInstance().getCachedAppPage();
    }

    @Override
    public void startPresenter(IBaseUiView iBaseUiView) {
        super.startPresenter(iBaseUiView);
        HomePageActivityView view = (HomePageActivityView) getViewAs();
        if (null == view) {
            return;
        }

        // Branches are checked in order and react only to transitions. Leaving LEGACY goes to
        // startup, and entering LEGACY goes to the lock screen. Entering UPDATE from any other
        // state shows the dialog. Example: UPDATE then LEGACY hides the dialog and opens the lock;
        // a later RECENT opens startup; UPDATE followed by UPDATE does nothing the second time.
        Disposable subscription = SHConfigManager.getInstance()
                .getUpdateStateSubject()
                .subscribe
                        (
                                state -> {
                                    if (lastState == SHConfigManager.UpdateState.LEGACY && state != SHConfigManager.UpdateState.LEGACY) {
                                        hideUpdate();
                                        getView().navigate(new ActionToStartup());
                                    } else if (lastState != SHConfigManager.UpdateState.LEGACY && state == SHConfigManager.UpdateState.LEGACY) {
                                        hideUpdate();
                                        getView().navigate(new ActionToUpdateLock());
                                    } else if (lastState != SHConfigManager.UpdateState.UPDATE && state == SHConfigManager.UpdateState.UPDATE) {
                                        showUpdate();
                                    }
                                    // Stored after every emission, including ones that matched no
                                    // branch, so the next comparison uses the latest state.
                                    lastState = state;
                                },
                                Throwable::printStackTrace
                        );
        baseCompositeSubscription.add(subscription);

        // The 100 ms debounce passes only the last state of a quick burst (for example, buffering
        // followed at once by playing), so the button does not flicker; results are delivered on
        // the main thread for the view.
        Disposable subscriptionPlayer = SHMediaManager.getInstance()
                .getMediaState()
                .debounce(100, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        state -> {
                            // Visible only for global media that is playing or buffering; paused,
                            // stopped or non-global media hides the button.
                            if (AldenixMediaService.isGlobalMedia(state.getMetadata()) && (state.isPlaying() || state.isBuffering())) {
                                view.setPlayerButtonVisible(true);
                            } else {
                                view.setPlayerButtonVisible(false);
                            }
                        }, Throwable::printStackTrace);
        baseCompositeSubscription.add(subscriptionPlayer);
    }

    @Override
    public void stopPresenter() throws Throwable {
        super.stopPresenter();
    }

    /**
     * Both a Firebase login and a locally saved user are required; either one missing counts as
     * logged out.
     */
    public boolean checkLogin() {
        boolean authed = AuthManagerFirebase.getInstance().isUserLogin();
        User user = SHUserManager.getInstance().getSavedUser();
        if (!authed || null == user) {
            return false;
        }
        return true;
    }

    public void handleSendText(String text) {
        HomePageActivityView view = (HomePageActivityView) getViewAs();
        if (null == view) {
            return;
        }
        // Nothing happens for null text or when logged out.
        if (checkLogin() && null != text) {
            view.navigate(new ActionToForward(text));
        }
    }

    public void handleSendMedia(Uri uri, String className) {
        // A null single URI is dropped here because Collections.singletonList would otherwise put
        // a null element in the list.
        if (null == uri) {
            return;
        }
        handleSendMedia(Collections.singletonList(uri), className);
    }

    public void handleSendMedia(List<Uri> uris, String className) {
        HomePageActivityView view = (HomePageActivityView) getViewAs();
        if (null == view) {
            return;
        }
        if (checkLogin() && null != uris) {
            ArrayList<MediaUtils.MediaData> list = new ArrayList<>();
            // Each URI is converted on its own; null results and thrown Errors skip only that URI.
            // Only java.lang.Error is caught, so exceptions from mediaData leave this method.
            for (Uri uri : uris) {
                try {
                    MediaUtils.MediaData data = MediaUtils.getInstance().mediaData(uri, false);
                    if (data != null) {
                        list.add(data);
                    }
                } catch (Error e) {
                    e.printStackTrace();
                }
            }

            // If no URI produced media data, no gallery is opened.
            if (list.isEmpty()) {
                return;
            }

            Gallery gallery = new Gallery();
            gallery.setMedias(list);
            view.navigate(new ActionToGallery(gallery, ActionToGallery.Type.SHARE));
        }
    }

    public void handleOpenChat(StreamBase foregroundStream, StreamBase finalBase, @Nullable String args) {
        HomePageActivityView view = (HomePageActivityView) getViewAs();
        if (null == view) {
            return;
        }
        if (!checkLogin()) {
            return;
        }
        // A podcasts-page link to a Feed opens the feed's podcasts, as the category list when the
        // feed allows podcast categories; any other link opens a chat.
        if (SHDynamicLinkManager.getInstance().argsIsPodcastsPage(args) && finalBase instanceof Feed) {
            Feed feed = (Feed) finalBase;
            if (feed.getAllowPodcastCategories()) {
                view.navigate(new ActionToFeedPodcasts(feed, ActionToFeedPodcasts.Mode.CATEGORY_LIST, null).hint(ActionToFeedPodcasts.Hint.IGNORE_GUIDE));
            } else {
                view.navigate(new ActionToFeedPodcasts(feed).hint(ActionToFeedPodcasts.Hint.IGNORE_GUIDE));
            }
        } else {
            // If the target is the stream already in front (same id), that chat is reopened with
            // CLEAR_CHAT. Otherwise the dashboard override type is set to the target's channel
            // type before opening it FROM_CHAT.
            if (null != foregroundStream && Objects.equals(foregroundStream.getId(), finalBase.getId())) {
                view.navigate(new ActionGoChat(foregroundStream, ActionGoChat.Type.CLEAR_CHAT).hint(ActionGoChat.Hint.IGNORE_GUIDE));
            } else {
                SHDashboardManager.getInstance().setOverrideType(ChannelUtils.channelType(finalBase));
                view.navigate(new ActionGoChat(finalBase, ActionGoChat.Type.FROM_CHAT).hint(ActionGoChat.Hint.IGNORE_GUIDE));
            }
        }
    }

    /**
     * Runs on the main thread once resolution ends. It re-enables navigation and opens the main
     * screen if it is missing. It then maps errors to dialogs: NoSuchElementException to the
     * channel error, InviteNotFound to the invite error, TimeoutException to the connection error,
     * and anything else to the global error. On success it opens the resolved stream.
     */
    private void deepLinkResult(@Nullable Pair<StreamBase, String> pair, @Nullable Throwable error) {
        isNavigationAllowed = true;
        HomePageActivityView view = (HomePageActivityView) getViewAs();
        if (null == view) {
            return;
        }
        if (checkLogin() && !view.hasMain()) {
            // A pending action set through setPendingMainAction takes the place of ActionGoMain
            // and is used only once.
            view.navigate(pendingMainAction == null ? new ActionGoMain() : pendingMainAction);
            pendingMainAction = null;
        }
        if (null != error) {
            if (error instanceof NoSuchElementException) {
                view.showLinkChannelErrorDialog();
            } else if (error instanceof SHDynamicLinkManager.InviteNotFound) {
                view.showLinkInviteErrorDialog();
            } else if (error instanceof TimeoutException) {
                view.showInternetConnectionErrorDialog();
            } else {
                view.showGlobalErrorDialog();
            }
        } else if (null != pair) {
            // The view's top stream is passed so that a link to the stream already in front clears
            // that chat instead of opening a second copy.
            handleOpenChat(view.getTopStreamBase(), pair.getFirst(), pair.getSecond());
        }
    }

    public void setPendingMainAction(NavigationAction action) {
        pendingMainAction = action;
    }

    public void handleDeepLink(Uri link) {
        HomePageActivityView view = (HomePageActivityView) getViewAs();
        if (null == view) {
            return;
        }
        // Set synchronously, so navigationAllowed() returns false as soon as this method returns,
        // before the async work starts.
        isNavigationAllowed = false;
        Disposable disposable = SHOperationManager.getInstance()
                .resolveDynamicLink(link)
                .timeout(Configs.OPERATION_TIMEOUT, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .toSingle()
                .flatMap
                (
                        pair -> {
                            StreamBase base = pair.getFirst();
                            // Starts from a completed Completable so each optional image prefetch
                            // can be merged in. Each prefetch runs at most 5 s, and its errors are
                            // swallowed so a missing image never fails the link. Example: with
                            // only groupImage and backgroundImage set, the two prefetches run in
                            // parallel and the chain waits for both.
                            Completable prefetch = Completable.complete();
                            if (base.getLinkOptimized().groupImage != null) {
                                prefetch = Completable.mergeArray(
                                        prefetch,
                                        FrescoHelper.prefetchImageRx(base.getLinkOptimized().groupImage, ImageRequest.CacheChoice.SMALL)
                                                .timeout(5, TimeUnit.SECONDS)
                                                .onErrorComplete()
                                );
                            }
                            if (base.getLinkOptimized().backgroundImage != null) {
                                prefetch = Completable.mergeArray(
                                        prefetch,
                                        FrescoHelper.prefetchImageRx(base.getLinkOptimized().backgroundImage, ImageRequest.CacheChoice.SMALL)
                                                .timeout(5, TimeUnit.SECONDS)
                                                .onErrorComplete()
                                );
                            }
                            if (base.getLinkOptimized().headerBackgroundImage != null) {
                                prefetch = Completable.mergeArray(
                                        prefetch,
                                        FrescoHelper.prefetchImageRx(base.getLinkOptimized().headerBackgroundImage, ImageRequest.CacheChoice.SMALL)
                                                .timeout(5, TimeUnit.SECONDS)
                                                .onErrorComplete()
                                );
                            }
                            // A group channel the user has no subscription to is joined in
                            // parallel with the prefetches. Join errors are not swallowed, so a
                            // failed join ends in deepLinkResult with that error instead of
                            // opening the chat.
                            if (base.getSubscription() == null && ChannelUtils.channelType(base) == ChannelType.GROUP) {
                                return Completable
                                        .mergeArray(prefetch, SHOperationManager.getInstance().joinChannel(base))
                                        .andThen(Single.just(pair));
                            } else {
                                return prefetch.andThen(Single.just(pair));
                            }
                        }
                )
                .compose(view.getOperationHelper().getComposeSingle())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(__ -> isNavigationAllowed = false)
                .doFinally
                        (
                                () -> {
                                    isNavigationAllowed = true;
                                    if (checkLogin() && !view.hasMain()) {
                                        view.navigate(pendingMainAction == null ? new ActionGoMain() : pendingMainAction);
                                        pendingMainAction = null;
                                    }
                                }
                        )
                .subscribe
                        (
                                pair -> deepLinkResult(pair, null),
                                error -> deepLinkResult(null, error)
                        );
        baseCompositeSubscription.add(disposable);
    }

    public boolean navigationAllowed() {
        return isNavigationAllowed;
    }

    public void onFloatingButton() {
        HomePageActivityView view = (HomePageActivityView) getViewAs();
        if (null == view) {
            return;
        }
        // Opens the player screen whenever the view is still attached; the button's visibility is
        // decided in startPresenter.
        view.navigate(new ActionToPlayer());
    }
}
