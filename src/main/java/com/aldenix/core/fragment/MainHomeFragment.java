/*
 * Runs the main home screen: one RecyclerView, chatList, switches between the feed dashboard, feed
 * channel and feed direct lists, group, forum and forum direct lists, the podcast library and the
 * alert list. Each list has its own adapter, built on first use over a presenter proxy. The show*
 * methods of the MainHomeFragmentView contract, which MainFragmentPresenter is built with, set up
 * the header and swap the adapter; updateEmptyList then reacts to the proxies' contents and the
 * item count. The wallpaper behind the list comes from the current user: BackgroundState caches
 * the applied palette and URL, and Fresco callbacks re-tint the views. Guide tooltips and one-time
 * help popups are chained after dialogs close. onDestroyView stops proxies and drops view
 * references, and the page mode survives recreation through savedMode.
 */
package com.aldenix.core.fragment;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.google.android.material.appbar.AppBarLayout;
import com.aldenix.core.R;
import com.aldenix.core.adapter.AlertListAdapter;
import com.aldenix.core.adapter.ChatListAdapter;
import com.aldenix.core.adapter.MessagesAdapter;
import com.aldenix.core.app.AldenixBuddyApplication;
import com.aldenix.core.base.BaseFragment;
import com.aldenix.core.guide.Guide;
import com.aldenix.core.guide.GuideGroup;
import com.aldenix.core.helper.FontHelper;
import com.aldenix.core.helper.FrescoHelper;
import com.aldenix.core.helper.OverscrollUpdater;
import com.aldenix.core.helper.PermissionRx;
import com.aldenix.core.helper.StringUtils;
import com.aldenix.core.helper.UiUtil;
import com.aldenix.core.helper.tagging.TextControllerDetector;
import com.aldenix.core.managers.SHDashboardManager;
import com.aldenix.core.managers.SHOperationManager;
import com.aldenix.core.managers.SHUserManager;
import com.aldenix.core.managers.enums.ChannelType;
import com.aldenix.core.managers.utils.ChannelUtils;
import com.aldenix.core.managers.utils.PoolProvider;
import com.aldenix.core.managers.utils.UserUtils;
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
import com.aldenix.core.mvp.presenter.MainFragmentPresenter;
import com.aldenix.core.mvp.view.contract.MainHomeFragmentView;
import com.aldenix.core.mvp.view.contract.cells.CellParentView;
import com.aldenix.core.ui.guide.GuideManager;
import com.aldenix.core.ui.navigation.NavigationAction;
import com.aldenix.core.ui.navigation.actions.ActionGoMain;
import com.aldenix.core.ui.navigation.actions.ActionToOnboardingApp;
import com.aldenix.core.ui.utils.PopupUtils;
import com.aldenix.core.ui.utils.SwipeActions;
import com.aldenix.core.viewholders.cells.items.player.PlayerSupport;
import com.aldenix.core.views.BetterRecyclerView;
import com.aldenix.core.views.CustomCoordinatorLayout;
import com.aldenix.core.views.RoundedFrameLayout;
import com.aldenix.core.views.ShadowView;
import com.aldenix.core.views.help.HelpFeedView;
import com.aldenix.core.views.help.HelpForumView;
import com.aldenix.core.views.help.HelpGroupView;
import com.aldenix.core.views.help.HelpPodcastLibView;

import io.embrace.android.embracesdk.Embrace;
import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;

import kotlin.jvm.functions.Function1;

/**
 * Acts as the presenter's view and as the listener for the list adapters, the guide overlay and
 * swipe actions. Almost every callback it hands out captures a WeakReference to itself and returns
 * early once that is cleared, so dialogs and listeners that outlive the view do not keep the
 * fragment alive.
 */
public class MainHomeFragment extends BaseFragment
        implements MainHomeFragmentView,
        ChatListAdapter.ChatListItemListener, MessagesAdapter.Listener, Guide.GuideListener, AlertListAdapter.Listener, SwipeActions.ActionProvider {
    private static final String TAG = MainHomeFragment.class.getSimpleName();
    private TextView createProfile;
    private View header;
    private Toolbar toolbar;
    private View backgroundOverlay;
    private BetterRecyclerView chatList;
    private ChatListAdapter feedDirectAdapter;
    private ChatListAdapter groupAdapter;
    private ChatListAdapter forumsAdapter;
    private ChatListAdapter forumDirectAdapter;
    private ChatListAdapter feedAdapter;
    private ChatListAdapter podcastsLibraryAdapter;
    private MessagesAdapter dashboardAdapter;
    private AlertListAdapter alertAdapter;
    private MainFragmentPresenter presenter;
    private ImageView btSetting;
    private ImageView podcastButton;
    /**
     * True while the list is at (or was sent to) its top. newTweetCome, newChannelCome and
     * newAlertCome jump to position 0 only in that case, so new items do not pull away a user who
     * has scrolled down.
     */
    private boolean attachAdapterToTop = true;
    /**
     * Subscription to the dashboard adapter's event bus, created once in bindFeedEvents and
     * disposed in onDestroyView.
     */
    private Disposable adapterDisposable = null;
    private TextView tvForumNotification;
    private TextView tvFeedNotification;
    private TextView tvFeedDirectNotification;
    private TextView tvFeedsListNotification;
    private TextView tvGroupNotification;
    private TextView tvPodcastNotification;
    /**
     * Page mode carried across recreation: read from the saved bundle before the presenter is
     * built, written back from presenter.getDashboardSelectionMode() in onDestroyView. -1 means
     * nothing was saved.
     */
    private int savedMode = -1;
    /**
     * Mirrors whether the app bar was fully expanded (offset 0) at its last offset change;
     * restoreScroll reapplies it and the saved bundle keeps it.
     */
    private boolean savedHeaderExpand = true;
    private RoundedFrameLayout privateIcon;
    private TextView privateText;
    static final private String SAVED_MODE = "SAVED_MODE";
    static final private String SAVED_HEADER = "SAVED_HEADER";
    /**
     * Side in pixels of the square feed profile thumbnail, read from resources in onCreateView and
     * used by setUpFeedImage.
     */
    private int thumbnailSize = 0;
    private int footerHeight = 0;
    private ImageView homeShow;
    private ImageView tweetShow;
    private ImageView directShow;
    private ViewGroup directNotificationFrame;
    private ViewGroup notificationFeedFrame;
    private TextView tvGroup;
    private TextView tvForum;
    private TextView tvFeed;
    private TextView tvActivity;
    private TextView tvTitle;
    private TextView tvPageTitle;
    private ConstraintLayout clFooterLayout;
    private View vFooterLine;
    private View vFooterShadow;
    private SimpleDraweeView profileFeed;
    private SimpleDraweeView profileForum;
    private ConstraintLayout llFeed;
    private ConstraintLayout llForum;
    private ImageButton llBack;
    private ViewGroup fakeInvisibleBar;
    private ImageView groupsButton;
    private ImageView forumsButton;
    private ImageView feedsButton;
    private AppBarLayout appBarLayout;
    private RoundedFrameLayout alertFrame;
    private ImageView searchButton;
    private ImageView searchButtonSh;
    private ImageView alertButton;
    private FrameLayout recentFrame;
    private ImageView ivChatCreation;
    private ImageView ivForumCreation;

    private CustomCoordinatorLayout coordinator;
    private SimpleDraweeView backgroundDrawee;
    private ConstraintLayout groupPopUpLayout;
    private ConstraintLayout forumPopUpLayout;
    private ConstraintLayout podcastPopUpLayout;

    private ImageView homeForumShow;
    private ImageView directForumShow;
    private ViewGroup directForumNotificationFrame;
    private ViewGroup listForumNotificationFrame;
    private TextView tvForumDirectNotification;
    private ViewGroup podcastNotificationFrame;

    private View updateSpinnerFrame;
    /**
     * User whose wallpaper and palette drive updateBackground; null until updateUser runs, and
     * then no background or palette is applied.
     */
    private User currentUser = null;

    /**
     * Cache of what updateBackground last applied. palette and background hold the last palette
     * and optimised URL so unchanged values are skipped. invalidated forces the palette to be
     * reapplied even when it is equal. state.isBackgroundLoaded is flipped by the Fresco callbacks
     * and decides whether the palette is used at all.
     */
    static class BackgroundState {
        StreamPalette palette = null;
        boolean invalidated = true;
        StreamPalette.State state = new StreamPalette.State();
        String background = null;
    }
    /**
     * Handles the pull-past-top refresh gesture on chatList; it is enabled only on the dashboard
     * while the app bar is fully expanded.
     */
    private final OverscrollUpdater overscrollUpdater = new OverscrollUpdater();

    /**
     * Passed to the presenter constructor together with this fragment and savedMode.
     */
    private final MainFragmentPresenter.ProxyStore proxyStore = new MainFragmentPresenter.ProxyStore();
    /**
     * Item count of the shown adapter that updateEmptyList last handled. -1 means "unknown", which
     * forces the next updateEmptyList to redo the empty or non-empty layout even when the count
     * has not changed.
     */
    private int prevCount = -1;
    /**
     * Feed suggestion flag set by the presenter; while it is on and both feed proxies are empty,
     * updateEmptyList moves back to the dashboard.
     */
    private boolean suggestionState = false;
    private ViewGroup forumCreationFrame;
    private HelpGroupView groupHelpView;
    private HelpForumView forumHelpView;
    private HelpPodcastLibView podcastHelpView;
    /**
     * Overlay that wraps the inflated layout and is returned as the fragment's root view; it is
     * cleared in onDestroyView.
     */
    private Guide guide = null;
    /**
     * Built once by prepareGuide; it maps tooltip keys to click handlers.
     */
    private GuideManager.TooltipClickProvider tooltipClickProvider = null;
    /**
     * Created lazily by getBackgroundState and dropped in onDestroyView, so a recreated view
     * starts with an invalidated state.
     */
    private BackgroundState backgroundState;
    /**
     * Temporary wallpaper preview chosen in the appearance dialog. When it is set,
     * updateBackground uses it in place of the user's group background data.
     */
    private UserUtils.UserBackgroundData overrideBackgroundData = null;
    private ShadowView groupHelpViewShadow;
    private ShadowView forumHelpViewShadow;
    private ShadowView podcastHelpViewShadow;
    private RoundedFrameLayout groupHelpViewFrame;
    private RoundedFrameLayout forumHelpViewFrame;
    private RoundedFrameLayout podcastHelpViewFrame;
    /**
     * Makes the contact refresh run only on the first granted permission result of this fragment
     * instance; the contact observer is registered on every granted result.
     */
    private boolean firstTime = true;
    /**
     * Starts true, so the first view creation always goes through the permission flow; later view
     * creations of the same instance only act if the permission is already granted.
     */
    private boolean askPermission = true;
    /**
     * Swipe handler with this fragment as action provider. It is attached to chatList for the
     * channel-style lists and detached for the dashboard and alert lists.
     */
    private final SwipeActions swipeActions = new SwipeActions();
    /**
     * Builds the view in a fixed order: guide overlay, swipe sizes, cached dimensions, saved mode,
     * presenter, widgets, then presenter.setup(). The presenter must exist before bindWidget,
     * because the click handlers it installs call the presenter.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.main_chat_fragment, container, false);
        // The guide wraps rootView and is returned at the end in its place, so every view lookup
        // here goes through rootView.
        guide = Guide.wrap(rootView);
        guide.addWeakListener(this);
        guide.setFadeColor(ContextCompat.getColor(requireContext(), R.color.guide_overlay_dark));
        guide.setClickOutsideHidesGuide(true);
        guide.setActionViewLayout(R.layout.guide_gotit);
        swipeActions.setActionWidth(requireContext().getResources().getDimensionPixelSize(R.dimen.default_action_size));
        swipeActions.setActionProvider(this);
        thumbnailSize = requireContext().getResources().getDimensionPixelSize(R.dimen.default_thumbnail_size);
        footerHeight = requireContext().getResources().getDimensionPixelSize(R.dimen.dashboard_footer_height);
        // Navigation args are read once; only the launch hint is used.
        Bundle args = NavigationAction.getWeakArgs(getArguments());
        // The saved mode must be read before the presenter is created, because the presenter
        // receives savedMode in its constructor.
        if(savedInstanceState != null) {
            savedMode = savedInstanceState.getInt(SAVED_MODE, -1);
            savedHeaderExpand = savedInstanceState.getBoolean(SAVED_HEADER, true);
        }
        setHasOptionsMenu(true);
        setPresenterBase(new MainFragmentPresenter(this, savedMode, proxyStore));
        presenter = (MainFragmentPresenter) getPresenterBase();
        bindWidget(rootView);
        Log.i(TAG, "GRP01: onCreateView - calling setHomeData   ");
        // After a group wallpaper was set the user sees the colour hint; after sign-up or clearing
        // the wallpaper the user sees the appearance question. Any other hint shows nothing.
        ActionGoMain.Hint hint = ActionGoMain.getHint(args);
        if (hint == ActionGoMain.Hint.AFTER_SET_GROUP_WALLPAPER)
            checkWallpaperColorMessage();
        else if (hint == ActionGoMain.Hint.AFTER_SIGN_UP || hint == ActionGoMain.Hint.AFTER_CLEAR_GROUP_WALLPAPER)
            showModeQuestion();

        presenter.setup();
        Embrace.getInstance().endAppStartup();
        // READ_CONTACTS handling. A first pass that reads DENIED shows the explanation dialog
        // first, DENIED_FOREVER is left alone, and any other result goes straight to
        // possibleRequestContacts. On a recreated view (askPermission false) the block is skipped
        // unless the permission is already allowed.
        PermissionRx.Result result = getPermissionRx().checkSelfPermission(Manifest.permission.READ_CONTACTS, this);
        if(!askPermission && !result.isAllowed()) {
            //Skip
        } else {
            askPermission = false;
            if(result == PermissionRx.Result.DENIED) {
                showPrivacyContactDialog();
            } else if(result == PermissionRx.Result.DENIED_FOREVER){
                //Skip
            } else {
                possibleRequestContacts();
            }
        }
        // Loads the stored alert read date and, if the alert adapter already exists, passes it on
        // so read and unread alerts are marked correctly.
        restoreAlertDate();
        return guide;
    }

    /**
     * Asks for or confirms READ_CONTACTS through PermissionRx. The subscription is added to the
     * PermissionRx container rather than kept here.
     */
    private void possibleRequestContacts() {
        WeakReference<MainHomeFragment> wSelf = new WeakReference<>(this);

        Disposable disposable =
        getPermissionRx().checkPermissionExt(Manifest.permission.READ_CONTACTS, this)
                .subscribe( result -> {
                    // The fragment may be gone by the time the result arrives, so the weak
                    // reference is checked first.
                    MainHomeFragment self = wSelf.get();
                    if(self == null) return;
                    if(result.isAllowed()) {
                        // The contact refresh runs only once per fragment instance, while the
                        // observer is registered on every granted result.
                        if(self.firstTime)
                            AldenixBuddyApplication.getInstance().updateContacts();
                        AldenixBuddyApplication.getInstance().registerContactObserver();
                        self.firstTime = false;
                    }
                    // Posted so the help popup check runs after the current work on the handler's
                    // thread. It runs on the feed page (mode 0), or on any page whose list last
                    // counted more than zero items.
                    self.handler.post(() -> {
                        if(self.isDetached()) return;
                        if(self.presenter.getPageSelectionMode() == 0 ||
                            self.prevCount > 0)
                        self.possiblyShowHelpPopup(self.presenter.getPageSelectionMode());
                    });
        });
        // Registered with PermissionRx, not with this fragment, so the subscription is managed by
        // that helper.
        getPermissionRx().add(disposable);
    }
    /**
     * Explains why contacts are needed before the system prompt. OK starts the request; the
     * not-now button only closes the dialog.
     */
    private void showPrivacyContactDialog() {
      Dialog dialog = registerDialog(new PopupUtils.Builder(requireContext(), PopupUtils.DialogType.POPUP)
              .body(getString(R.string.granting_aldenix_contact))
              .button(PopupUtils.ButtonStyle.DANGER, getString(R.string.not_now))
              .button(getString(R.string.ok),  p -> {
                  possibleRequestContacts();
                  return true;
              }).build());
      // Not cancelable, so the user must pick one of the two buttons.
      dialog.setCancelable(false);
      dialog.show();
    }

    /**
     * On every start, a post to the handler offers the feed help popup when the feed page (mode 0)
     * is shown. possiblyShowHelpPopup itself checks that the fragment is resumed, that no dialog
     * is showing, and that the flag bit is still set.
     */
    @Override
    public void onStart() {
        super.onStart();
        handler.post(() -> {
            if(isDetached()) return;
            if(presenter.getPageSelectionMode() == 0) {
                possiblyShowHelpPopup(0);
            }
        });
    }

    /**
     * Shown after a group wallpaper change. Change opens the group wallpaper colour screen through
     * a weak presenter reference; Got it only closes the dialog.
     */
    private void checkWallpaperColorMessage() {
      WeakReference<MainFragmentPresenter> wPresenter = new WeakReference<>(presenter);
      Dialog dialog = registerDialog(new PopupUtils.Builder(requireContext(), PopupUtils.DialogType.POPUP)
              .body(getString(R.string.wallpaper_color_message))
              .button(getString(R.string.got_it))
              .button(getString(R.string.change),  p -> {
                  MainFragmentPresenter presenter = wPresenter.get();
                  if(presenter == null) return true;
                  presenter.goToWallpaperColor(ChannelType.GROUP);
                  return true;
                }).build());
      dialog.show();
    }

    /**
     * Drops the appearance-dialog preview and redraws with the user's own wallpaper data.
     */
    @Override
    public void cleanupOverrideBackground() {
        overrideBackgroundData = null;
        updateBackground();
    }

    /**
     * Feed help dialog whose search and profile actions go to the presenter. If the built dialog
     * has no help_feed_layout the method returns without showing anything.
     */
    private void showFeedHelpDialog() {
        WeakReference<MainHomeFragment> wSelf = new WeakReference<>(this);
        Dialog dialog = new PopupUtils.Builder(requireContext(), PopupUtils.DialogType.HELP_FEED_DIALOG).build();
        HelpFeedView helpView = dialog.findViewById(R.id.help_feed_layout);
        if(helpView == null) return;
        helpView.setListener(new HelpFeedView.Listener() {
            @Override
            public void onSearchClick(HelpFeedView view) {
                MainHomeFragment self = wSelf.get();
                if(self == null) return;
                self.presenter.onSearchClick();
            }
            @Override
            public void onProfileClick(HelpFeedView view) {
                MainHomeFragment self = wSelf.get();
                if(self == null) return;
                self.presenter.openMyFeed(true);
            }
        });
        // The profile icon is filled in only when a user is known; otherwise the view keeps its
        // default.
        if(currentUser != null)
            helpView.updateProfileIcon(currentUser.getFeedImage(), currentUser.getFeedThumb64());
        registerDialog(dialog).show();
    }
    /**
     * Podcast library help dialog; its only action opens search. It is skipped when the layout is
     * missing.
     */
    private void showPodcastLibHelpDialog() {
        WeakReference<MainHomeFragment> wSelf = new WeakReference<>(this);
        Dialog dialog = new PopupUtils.Builder(requireContext(), PopupUtils.DialogType.HELP_PODCAST_LIB_DIALOG).build();
        HelpPodcastLibView helpView = dialog.findViewById(R.id.help_podcast_layout);
        if(helpView == null) return;
        helpView.setListener(new HelpPodcastLibView.Listener() {
            @Override
            public void onSearchClick(HelpPodcastLibView view) {
                MainHomeFragment self = wSelf.get();
                if(self == null) return;
                self.presenter.onSearchClick();
            }
        });

        registerDialog(dialog).show();
    }
    /**
     * Forum help dialog with create, search and forum profile actions, all routed to the
     * presenter.
     */
    private void showForumHelpDialog() {
        WeakReference<MainHomeFragment> wSelf = new WeakReference<>(this);
        Dialog dialog = new PopupUtils.Builder(requireContext(), PopupUtils.DialogType.HELP_FORUM_DIALOG).build();
        HelpForumView helpView = dialog.findViewById(R.id.help_forum_layout);
        if(helpView == null) return;
        helpView.setListener(new HelpForumView.Listener() {
            @Override
            public void onCreateClick(HelpForumView view) {
                MainHomeFragment frag = wSelf.get();
                if(frag == null) return;
                frag.presenter.onCreateClick();
            }
            @Override
            public void onSearchClick(HelpForumView view) {
                MainHomeFragment frag = wSelf.get();
                if(frag == null) return;
                frag.presenter.onSearchClick();
            }
            @Override
            public void onDescriptionClick(HelpForumView view) {
                MainHomeFragment frag = wSelf.get();
                if(frag == null) return;
                frag.presenter.customizeForumProfile();
            }
        });
        registerDialog(dialog).show();
    }
    /**
     * Group help dialog; its single listener starts creation through presenter.onCreateClick().
     */
    private void showGroupHelpDialog() {
        WeakReference<MainHomeFragment> wSelf = new WeakReference<>(this);
        Dialog dialog = new PopupUtils.Builder(requireContext(), PopupUtils.DialogType.HELP_GROUP_DIALOG).build();
        HelpGroupView helpView = dialog.findViewById(R.id.help_group_layout);
        if(helpView == null) return;
        helpView.setListener(view -> {
            MainHomeFragment frag = wSelf.get();
            if(frag == null) return;
            frag.presenter.onCreateClick();
        });
        registerDialog(dialog).show();
    }

    /**
     * Appearance dialog that previews a white or black wallpaper as the user switches and applies
     * the choice on Continue. Preview: state 0 builds white wallpaper data, 1 builds black, and
     * any other value clears the override; each change calls updateBackground so the screen
     * follows at once.
     */
    private void showModeQuestion() {
        WeakReference<MainHomeFragment> wSelf = new WeakReference<>(this);
        // Starts from the presenter's current wallpaper state, so Continue can compare the chosen
        // state with it.
        PopupUtils.AppearanceState state = new PopupUtils.AppearanceState(presenter.getWallpaperState()) {
            @Override
            public void onStateChanged(int state) {
                super.onStateChanged(state);
                MainHomeFragment self = wSelf.get();
                if(self == null || self.currentUser == null) return;
                if(state == 0) {
                    self.overrideBackgroundData = UserUtils.makeUserWhiteWallpaperData(self.currentUser);
                } else if(state == 1) {
                    self.overrideBackgroundData = UserUtils.makeUserBlackWallpaperData(self.currentUser);
                } else {
                    self.overrideBackgroundData = null;
                }
                self.updateBackground();
            }
            @Override
            public void onCleanUp() {
                super.onCleanUp();
                MainHomeFragment self = wSelf.get();
                if(self == null || self.currentUser == null) return;
                // On close the preview is reverted unless Continue started an update
                // (setUpdating(true)); in that case the preview stays while the presenter applies
                // the wallpaper.
                if(!getUpdating())
                    self.cleanupOverrideBackground();
            }
        };
        Dialog dialog = registerDialog(new PopupUtils.Builder(requireContext(), PopupUtils.DialogType.APPEARANCE_DIALOG)
                .appearanceState(state)
                .button(getString(R.string.continue_word), (dialog1, which) -> {
                    MainHomeFragment self = wSelf.get();
                    if(self == null) return true;
                    // Nothing is sent when the user leaves the initial state. Example: initial 1
                    // and chosen 0 calls setWhiteWallpaper. A chosen state other than 0 or 1 is
                    // not sent.
                    if(state.getInitialState() != state.getState()) {
                        if(state.getState() == 0) {
                            state.setUpdating(true);
                            self.presenter.setWhiteWallpaper();
                        } else if(state.getState() == 1) {
                            state.setUpdating(true);
                            self.presenter.setBlackWallpaper();
                        }
                    }
                    return true;
                })
                .build());
        dialog.show();
    }

    /**
     * First-time notice about the feed profile. Both buttons mark the user as notified through
     * modifyLocalUserInfo; Change also opens customisation of the given feed.
     */
    @Override
    public void notifyAboutFeed(Feed myFeed) {
      WeakReference<MainHomeFragment> wSelf = new WeakReference<>(this);
      Dialog dialog = registerDialog(new PopupUtils.Builder(requireContext(), PopupUtils.DialogType.POPUP)
              .body(getString(R.string.feed_profile_first_message))
              .button(getString(R.string.got_it), (dialog1) -> {
                  SHUserManager.getInstance().modifyLocalUserInfo((info) -> {
                      info.setNotifiedAboutFeed(true);
                      return true;
                  });
                  return true;
              })
              .button(getString(R.string.change),  dialog1 -> {
                  MainHomeFragment self = wSelf.get();
                  if(self == null) return true;
                  SHUserManager.getInstance().modifyLocalUserInfo((info) -> {
                      info.setNotifiedAboutFeed(true);
                      return true;
                  });
                  self.presenter.customizeFeedProfile(myFeed);
                  return true;
              }).build());
      dialog.show();
    }

    /**
     * First-time notice about the forum profile. Got it marks the user as notified; Change opens
     * forum profile customisation.
     */
    @Override
    public void notifyAboutForum() {
      WeakReference<MainHomeFragment> wSelf = new WeakReference<>(this);
      Dialog dialog = registerDialog(new PopupUtils.Builder(requireContext(), PopupUtils.DialogType.POPUP)
              .body(getString(R.string.forum_profile_first_message))
              .button(getString(R.string.got_it), dialog1 -> {
                  SHUserManager.getInstance().modifyLocalUserInfo((info) -> {
                    info.setNotifiedAboutForum(true);
                    return true;
                  });
                  return true;
              })
              .button(getString(R.string.change), dialog1 -> {
                  MainHomeFragment self = wSelf.get();
                  if(self == null) return true;
                  self.presenter.customizeForumProfile();
                  return true;
              }).build());
      dialog.show();
    }

    /**
     * Creates the state on first use, so updateBackground, updateToolbarSelected and the adapter
     * setters can run at any time after onDestroyView cleared it. A new state starts invalidated
     * with no palette or URL.
     */
    private BackgroundState getBackgroundState() {
        BackgroundState state = this.backgroundState;
        if(state == null)
            this.backgroundState = state = new BackgroundState();
        return state;
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState)
    {
        super.onViewStateRestored(savedInstanceState);
    }

    /**
     * Only savedMode and the header flag are saved. savedMode is refreshed from the presenter in
     * onDestroyView, so the saved value is the mode as of the last view teardown.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(SAVED_MODE, savedMode);
        outState.putBoolean(SAVED_HEADER, savedHeaderExpand);
        super.onSaveInstanceState(outState);
    }

    /**
     * Builds the Settings and Exit swipe actions for row pos. The row's stream is found through
     * the proxy that matches the list's adapter. Any other adapter, including the podcast library
     * list, and a missing cached user or stream give null, so that row has no actions.
     */
    @Nullable
    @Override
    public List<SwipeActions.Action> provideRightActions(SwipeActions swipeActions, RecyclerView rv, int pos) {
        RecyclerView.Adapter adapter = rv.getAdapter();
        CollectionMonitorProxy proxy = null;
        if(adapter == groupAdapter) {
            proxy = presenter.getGroupProxy();
        } else if(adapter == forumsAdapter) {
            proxy = presenter.getForumProxy();
        } else if(adapter == feedAdapter) {
            proxy = presenter.getFeedProxy();
        } else if(adapter == feedDirectAdapter) {
            proxy = presenter.getFeedDirectProxy();
        } else if(adapter == forumDirectAdapter) {
            proxy = presenter.getForumDirectProxy();
        }
        if(proxy == null) return null;
        User user = SHUserManager.getInstance().getCachedUser();
        // Reads the record at pos from the proxy store and unwraps its value as a StreamBase.
        StreamBase stream = (StreamBase) ((CollectionMonitor.Record) proxy.getStore().get(pos)).getValue();
        if(user == null || stream == null)
           return null;
        Context context = requireContext();
        Resources res = context.getResources();
        // The listeners below run later, when an action is tapped, so they reach the fragment
        // through this weak reference; stream and user are captured as they are now.
        WeakReference<MainHomeFragment> wSelf = new WeakReference<>(this);
        return Arrays.asList(
                SwipeActions.Action.builder()
                        .setTitle(context.getString(R.string.settings))
                        .setTitleColor(Color.WHITE)
                        .setBackground(ContextCompat.getDrawable(context, R.color.gray_color_swipe))
                        .setIcon(ContextCompat.getDrawable(context, R.drawable.ic_swipe_settings_icon))
                        .setIconColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN))
                        .setIconSize(res.getDimension(R.dimen.swipe_action_icon_size))
                        .setIconSpacing(res.getDimension(R.dimen.swipe_action_icon_space))
                        .setTitleSize(res.getDimension(R.dimen.swipe_action_text_size))
                        .setPadding(res.getDimension(R.dimen.swipe_action_padding))
                        .setListener(((action, function) -> {
                            // Returns false when the fragment is gone or detached. Each other path
                            // that ends the action calls function.invoke(true), either directly or
                            // from a sheet button.
                            MainHomeFragment self = wSelf.get();
                            if(self == null || self.isDetached()) return false;
                            PopupUtils.Builder builder = new PopupUtils.Builder(self.requireContext(),
                                    PopupUtils.DialogType.SHEET)
                                    .title(getString(R.string.what_you_would_like_to_do));
                            // Every sheet button below is chosen from these flags. isAdmin
                            // compares the user id with the stream admin id. For a forum,
                            // isFeedAdmin compares the user's feed id with the forum's feed id,
                            // and only when the forum has one.
                            ChannelType type = ChannelUtils.channelType(stream);
                            boolean isDialog = ChannelUtils.isDialog(stream);
                            boolean isAdmin = user.getUid().equals(stream.getAdminId());
                            boolean mute = stream.getSubscription() != null && stream.getSubscription().isMute();
                            boolean isFeedAdmin = false;
                            boolean hasFeedId = false;
                            boolean privateForum = false;
                            if(stream instanceof Forum) {
                                Forum forum = (Forum) stream;
                                privateForum = forum.getIsPrivate();
                                hasFeedId = forum.getFeedId() != null && !forum.getFeedId().isEmpty();
                                if(hasFeedId) {
                                    isFeedAdmin = Objects.equals(user.getFeedId(), forum.getFeedId());
                                }
                            }
                            // Edit appears for groups, or when the user is admin or feed admin,
                            // but never for feeds or dialogs. Example: a forum the user
                            // administers, with no feed id, gets Edit forum, the notification
                            // toggle, Send invite, the privacy toggle and Delete forum.
                            if((type == ChannelType.GROUP || isAdmin || isFeedAdmin) && type != ChannelType.FEED && !isDialog)
                                builder.button(PopupUtils.ButtonStyle.NORMAL, getString(type == ChannelType.GROUP ? R.string.edit_group : R.string.edit_forum), (p) -> {
                                    MainHomeFragment selfL = wSelf.get();
                                    if(selfL == null) return true;
                                    selfL.presenter.openEditChannelFragment(stream);
                                    function.invoke(true);
                                    return true;
                                });
                            // Copied to a final local so the lambda can flip it: a muted stream is
                            // sent updateMute(stream, false), which the button labels "turn on
                            // notification".
                            final boolean mutePush = mute;
                            builder.button(PopupUtils.ButtonStyle.NORMAL, getString(mute ? R.string.turn_on_notification : R.string.turn_off_notification), (p) -> {
                                MainHomeFragment selfL = wSelf.get();
                                if(selfL == null) return true;
                                selfL.presenter.updateMute(stream, !mutePush);
                                function.invoke(true);
                                return true;
                            });
                            // Send invite needs a non-dialog stream and either plain admin rights
                            // (no feed id), feed admin rights, or an existing non-empty invite
                            // link.
                            if(!isDialog && (isAdmin && !hasFeedId || isFeedAdmin || (stream.getInviteLink() != null && !stream.getInviteLink().isEmpty())))
                                builder.button(PopupUtils.ButtonStyle.NORMAL, getString(R.string.send_invite), (p) -> {
                                    MainHomeFragment selfL = wSelf.get();
                                    if(selfL == null) return true;
                                    selfL.presenter.openDeepLinkFragment(stream);
                                    function.invoke(true);
                                    return true;
                                });

                            final boolean privatePush = privateForum;
                            // The privacy toggle is only for forums the user administers, directly
                            // or through the feed. Making a private forum public uses the DANGER
                            // style. A confirmation popup asks before updateForumPrivacy runs.
                            if((isAdmin && !hasFeedId || isFeedAdmin) && type == ChannelType.FORUM)
                                builder.button(privateForum ? PopupUtils.ButtonStyle.DANGER : PopupUtils.ButtonStyle.NORMAL, getString(privateForum ? R.string.make_forum_public : R.string.make_forum_private),
                                        (p) -> {
                                    MainHomeFragment selfL = wSelf.get();
                                    if(selfL == null) return true;
                                    // Names the target privacy: a public forum (privatePush false)
                                    // gets the private name. The same string fills the
                                    // confirmation title and the success message.
                                    String privacyStr = getString(!privatePush ? R.string.private_name : R.string.public_name);
                                    selfL.registerDialog(new PopupUtils.Builder(selfL.requireContext(), PopupUtils.DialogType.POPUP)
                                                            .title(getString(R.string.forum_privacy_message, privacyStr))
                                                            .button(getString(R.string.cancel))
                                                            .button(PopupUtils.ButtonStyle.NORMAL, getString(R.string.yes), (p1) -> {
                                                                MainHomeFragment selfLLL = wSelf.get();
                                                                if(selfLLL == null) return true;
                                                                selfLLL.presenter.updateForumPrivacy(stream, !privatePush, getString(R.string.forum_privacy_success, privacyStr));
                                                                return true;
                                                            })
                                                            .build()).show();
                                    function.invoke(true);
                                    return true;
                                });


                            // The delete condition is met whenever the user is admin or feed
                            // admin, and it excludes feeds and dialogs. The label and confirmation
                            // text follow GROUP versus FORUM, and confirming calls swipeLeave with
                            // true.
                            if((isAdmin && !isFeedAdmin || isFeedAdmin) && !isDialog && (type != ChannelType.FEED))
                                builder.button(PopupUtils.ButtonStyle.DANGER, getString(type == ChannelType.GROUP ? R.string.delete_group : R.string.delete_forum), (p) -> {
                                    MainHomeFragment selfL = wSelf.get();
                                    if(selfL == null) return true;
                                    selfL.registerDialog(new PopupUtils.Builder(selfL.requireContext(), PopupUtils.DialogType.POPUP)
                                                .title(getString(type == ChannelType.FORUM ? R.string.delete_forum_message : R.string.delete_group_message))
                                                .button(getString(R.string.cancel))
                                                .button(PopupUtils.ButtonStyle.DANGER, getString(R.string.delete), (p1) -> {
                                                    MainHomeFragment selfLL = wSelf.get();
                                                    if(selfLL == null) return true;
                                                    selfLL.presenter.swipeLeave(stream, true);
                                                    return true;
                                                })
                                            .build()).show();
                                    function.invoke(true);
                                    return true;
                                });

                            // When no button qualified, the row is released at once instead of
                            // opening an empty sheet. Otherwise a Cancel button that also releases
                            // the row is added.
                            if(!builder.hasButtons()) {
                                function.invoke(true);
                                return true;
                            }
                            builder.button(getString(R.string.cancel), (p) -> {
                                function.invoke(true);
                                return true;
                            });
                            self.registerDialog(builder.build()).show();
                            return true;
                        }))
                        .build(),
                SwipeActions.Action.builder()
                        .setTitle(context.getString(R.string.exit))
                        .setTitleColor(Color.WHITE)
                        .setBackground(ContextCompat.getDrawable(context, R.color.hm_red))
                        .setIcon(ContextCompat.getDrawable(context, R.drawable.ic_log_out))
                        .setIconColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN))
                        .setIconSize(res.getDimension(R.dimen.swipe_action_icon_size))
                        .setIconSpacing(res.getDimension(R.dimen.swipe_action_icon_space))
                        .setTitleSize(res.getDimension(R.dimen.swipe_action_text_size))
                        .setPadding(res.getDimension(R.dimen.swipe_action_padding))
                        .setListener(((action, function) -> {
                            // Exit always asks first. The title names the group, forum or feed by
                            // the stream's class. Leave releases the row and then calls swipeLeave
                            // with false; Cancel only releases the row.
                            MainHomeFragment self = wSelf.get();
                            if(self == null || self.isDetached()) return false;
                            int rid = R.string.leave_group_dialog;
                            if(stream instanceof Forum) rid = R.string.leave_forum_dialog;
                            else if(stream instanceof Feed) rid = R.string.leave_feed_dialog;
                            self.registerDialog(new PopupUtils.Builder(self.requireContext(), PopupUtils.DialogType.POPUP)
                                    .title(getString(rid))
                                    .button(getString(R.string.cancel), (p) -> {
                                        function.invoke(true);
                                        return true;
                                    }).button(PopupUtils.ButtonStyle.DANGER, getString(R.string.leave), (p) -> {
                                        MainHomeFragment selfL = wSelf.get();
                                        if(selfL == null) return true;
                                        function.invoke(true);
                                        selfL.presenter.swipeLeave(stream, false);
                                        return true;
                                    })
                                    .build()).show();
                            return true;
                        }))
                        .build()
        );
    }

    /**
     * Turn-notifications button of the swipe settings sheet, as MainHomeFragmentDialogCallback
     * runs it: switches the stream's mute state and closes the swipe row.
     */
    public Boolean handleDialogResult(WeakReference reference, boolean mute, StreamBase stream, Function1 callback, Dialog dialog) {
        // Expects the reference to hold this fragment type; a cleared reference returns true
        // without acting. Otherwise it flips the mute flag, as the swipe sheet's notification
        // button does, and reports true through callback.
        MainHomeFragment self = (MainHomeFragment) reference.get();
        if(self == null) return true;
        self.presenter.updateMute(stream, !mute);
        callback.invoke(true);
        return true;
    }

    /**
     * Connects the overscroll updater to chatList and drives the pull spinner from its callback.
     * Shift moves the spinner, alpha fades it, and the arrow turns alpha * 180 degrees, so
     * half-pulled (alpha 0.5) shows a 90-degree turn.
     */
    private void bindSpinner(View rootView) {
        WeakReference<MainHomeFragment> wSelf = new WeakReference<>(this);
        overscrollUpdater.bind(chatList);
        updateSpinnerFrame = rootView.findViewById(R.id.update_spinner_frame);

        View llUpdateSpinner = rootView.findViewById(R.id.rl_update_spinner);
        View ivUpdateSpinner = rootView.findViewById(R.id.iv_update_spinner);
        View fpUpdateSpinner = rootView.findViewById(R.id.fp_update_spinner);
        overscrollUpdater.setOnChangeListener((shift, alpha, updating) -> {
            llUpdateSpinner.setVisibility(alpha > 0f ? View.VISIBLE : View.GONE);
            llUpdateSpinner.setAlpha(alpha);
            llUpdateSpinner.setTranslationY(shift);
            ivUpdateSpinner.setRotation(alpha * 180);
            if(updating) {
                ivUpdateSpinner.setVisibility(View.GONE);
                fpUpdateSpinner.setVisibility(View.VISIBLE);
                // Once updating starts, the arrow is swapped for the progress view and the updater
                // is turned off one second later through the handler; the weak reference skips
                // this if the fragment is gone.
                handler.postDelayed(() -> {
                    MainHomeFragment self = wSelf.get();
                    if(self == null) return;
                    self.overscrollUpdater.deactivate();
                }, 1000);
            } else {
                ivUpdateSpinner.setVisibility(View.VISIBLE);
                fpUpdateSpinner.setVisibility(View.GONE);
            }
        });
    }

    /**
     * updatePalette tints views differently when guide.checkViews reports them, so starting,
     * hiding or completing a guide invalidates the background to reapply those tints.
     */
    @Override
    public void onGuideStart() {
        invalidateBackground();
    }
    @Override
    public void onGuideHidden(GuideGroup group) {
        invalidateBackground();
    }
    /**
     * A guide that could not be shown is hidden again through GuideManager.
     */
    @Override
    public void onGuideFailed(GuideGroup group) {
        GuideManager.getInstance().hideLastGuide(guide);
    }
    /**
     * Saves the finished guide as seen, then tries the next one through processGuide.
     */
    @Override
    public void onGuideComplete() {
        invalidateBackground();
        GuideManager.getInstance().saveLastGuide();
        processGuide();
    }
    @Override
    public void onGuideShow(GuideGroup group) {}
    @Override
    public void onGuideOutsideFrame(GuideGroup group) {}

    /**
     * Builds the tooltip click map once. Each key runs the matching presenter action and then
     * saves that key as seen; unknown keys get null, meaning no click handler.
     */
    private void prepareGuide() {
        if(tooltipClickProvider != null) return;
        WeakReference<MainHomeFragment> wSelf = new WeakReference<>(this);
        tooltipClickProvider = key -> {
            switch (key) {
                case "DASHBOARD_FORUM_PROFILE":
                case "DASHBOARD_GROUP_PROFILE":
                case "DASHBOARD_FEED_PROFILE":
                    return (guideGroup) -> {
                        MainHomeFragment self = wSelf.get();
                        if(self == null) return;
                        self.presenter.onCreateClick();
                        GuideManager.getInstance().saveGuide(key);
                    };
                case "DASHBOARD_FORUM_CUSTOMIZE":
                    return (guideGroup) -> {
                        MainHomeFragment self = wSelf.get();
                        if(self == null) return;
                        self.presenter.customizeForumProfile();
                        GuideManager.getInstance().saveGuide(key);
                    };
                case "DASHBOARD_FORUM_SEARCH":
                case "DASHBOARD_FEED_SEARCH":
                    return (guideGroup) -> {
                        MainHomeFragment self = wSelf.get();
                        if(self == null) return;
                        self.presenter.onSearchClick();
                        GuideManager.getInstance().saveGuide(key);
                    };
                case "DASHBOARD_FEED_DIRECT":
                    return (guideGroup) -> {
                        MainHomeFragment self = wSelf.get();
                        if(self == null) return;
                        self.presenter.onFeedDirectClick();
                        GuideManager.getInstance().saveGuide(key);
                    };
                // The feed modes tooltip toggles: from the dashboard it opens the feed channel
                // list, from anywhere else it goes back home.
                case "DASHBOARD_FEED_MODES":
                    return (guideGroup) -> {
                        MainHomeFragment self = wSelf.get();
                        if(self == null) return;
                        if(self.chatList.getAdapter() == self.dashboardAdapter)
                            self.presenter.onFeedTweetClick();
                        else
                            self.presenter.onFeedHomeClick();
                        GuideManager.getInstance().saveGuide(key);
                    };
            }
            return null;
        };
    }

    /**
     * processGuide refuses to run while a dialog is showing, so each dismissal is the point where
     * a pending guide gets its chance.
     */
    @Override
    protected void onDialogDismiss(Dialog dialog) {
        super.onDialogDismiss(dialog);
        processGuide();
    }

    /**
     * Tries to show one guide and returns whether it did. It only runs on the feed page (mode 0),
     * when no dialog is showing and no guide is active. The feed modes guide comes first; the
     * direct guide is tried only if that one was not shown.
     */
    private boolean processGuide() {
        if(guide == null) return false;
        // Checked before prepareGuide, so nothing is built while a dialog covers the screen.
        if(isShowingDialog()) return false;
        prepareGuide();
        if(guide.isActive()) return false;
        boolean result = false;
        WeakReference<MainHomeFragment> wSelf = new WeakReference<>(this);
        GuideManager manager = GuideManager.getInstance();
        // The modes guide needs the feed bar visible. If the bar is hidden, any last guide under
        // that key is hidden so it does not point at a missing view. A shown guide scrolls the
        // list to the top.
        if(presenter.getPageSelectionMode() == 0) {
            if (llFeed.getVisibility() == View.VISIBLE) {
                if ((result = manager.showGuide("DASHBOARD_FEED_MODES", guide, tooltipClickProvider)))
                    scrollToTop();
            } else {
                manager.hideLastGuideCheck("DASHBOARD_FEED_MODES", guide);
            }
        }
        // Reached when the modes guide was not shown; the direct guide also needs the direct
        // button, which updateEmptyList shows only when the feed direct proxy has items.
        if(!result && presenter.getPageSelectionMode() == 0) {
            if (llFeed.getVisibility() == View.VISIBLE && directShow.getVisibility() == View.VISIBLE) {
                if ((result = manager.showGuide("DASHBOARD_FEED_DIRECT", guide, tooltipClickProvider)))
                    scrollToTop();
            } else {
                manager.hideLastGuideCheck("DASHBOARD_FEED_DIRECT", guide);
            }
        }
        return result;
    }

    /**
     * Looks up every view once, sets fonts and listeners, and installs the scroll and app bar
     * listeners. Every listener reaches the fragment through one weak reference. The bars and
     * direct buttons start hidden; updateEmptyList shows them once the proxies have data.
     */
    private void bindWidget(View rootView) {
        View toolbarInside = rootView.findViewById(R.id.toolbar_inside);
        createProfile = rootView.findViewById(R.id.tvProfileCreate);
        backgroundDrawee = rootView.findViewById(R.id.dashboard_background_image);
        backgroundOverlay = rootView.findViewById(R.id.dashboard_background_overlay);
        coordinator = rootView.findViewById(R.id.coordinator);
        header = rootView.findViewById(R.id.header);
        searchButton = rootView.findViewById(R.id.iv_search_button);
        searchButtonSh = rootView.findViewById(R.id.iv_search_button_shadow);
        alertButton = rootView.findViewById(R.id.iv_alert_button);
        toolbar = rootView.findViewById(R.id.toolbar);
        appBarLayout = rootView.findViewById(R.id.app_bar);
        llBack = rootView.findViewById(R.id.llBack);
        llBack.setVisibility(View.GONE);
        llFeed = rootView.findViewById(R.id.main_top_feed_bar);
        llForum = rootView.findViewById(R.id.main_top_forum_bar);
        fakeInvisibleBar = rootView.findViewById(R.id.fake_invisible_bar);
        groupsButton = rootView.findViewById(R.id.group_button);
        forumsButton = rootView.findViewById(R.id.forum_button);
        feedsButton = rootView.findViewById(R.id.feed_button);
        podcastButton = rootView.findViewById(R.id.podcast_button);
        btSetting = rootView.findViewById(R.id.btSetting);
        clFooterLayout = rootView.findViewById(R.id.main_footer_layout);
        vFooterLine = rootView.findViewById(R.id.footer_line);
        vFooterShadow = rootView.findViewById(R.id.footer_shadow);
        alertFrame = rootView.findViewById(R.id.alert_notification_frame);
        recentFrame = rootView.findViewById(R.id.rl_show_recent);
        recentFrame.setVisibility(View.GONE);

        tvGroup = rootView.findViewById(R.id.tv_group);
        tvForum = rootView.findViewById(R.id.tv_forum);
        tvFeed = rootView.findViewById(R.id.tv_feed);
        tvActivity = rootView.findViewById(R.id.tv_activity);
        tvTitle = rootView.findViewById(R.id.tvTitle);
        tvPageTitle = rootView.findViewById(R.id.tv_page_title);
        chatList = rootView.findViewById(R.id.chatList);
        // No item animator, so swapping adapters and items does not animate.
        chatList.setItemAnimator(null);
        ivChatCreation = rootView.findViewById(R.id.ivChatCreation);
        ivForumCreation = rootView.findViewById(R.id.ivForumCreation);
        homeShow = rootView.findViewById(R.id.home_button);
        tweetShow = rootView.findViewById(R.id.feed_view);
        directShow = rootView.findViewById(R.id.direct_button);
        directNotificationFrame = rootView.findViewById(R.id.feed_direct_notification_frame);

        homeForumShow = rootView.findViewById(R.id.home_forum_button);
        directForumShow = rootView.findViewById(R.id.direct_forum_button);
        directForumNotificationFrame = rootView.findViewById(R.id.forum_direct_notification_frame);
        listForumNotificationFrame = rootView.findViewById(R.id.forum_list_notification_frame);
        tvForumDirectNotification = rootView.findViewById(R.id.forum_direct_notification);
        listForumNotificationFrame.setVisibility(View.GONE);

        notificationFeedFrame = rootView.findViewById(R.id.feed_notification_frame);
        podcastNotificationFrame = rootView.findViewById(R.id.podcast_button_notification_frame);
        profileFeed = rootView.findViewById(R.id.profile_feed);
        profileForum = rootView.findViewById(R.id.profile_forum);
        forumCreationFrame = rootView.findViewById(R.id.forumCreationFrame);
        tvFeedNotification = rootView.findViewById(R.id.feed_notification);
        tvFeedDirectNotification = rootView.findViewById(R.id.feed_direct_notification);
        tvFeedsListNotification = rootView.findViewById(R.id.feeds_list_notification);
        tvForumNotification = rootView.findViewById(R.id.forum_notification);
        tvGroupNotification = rootView.findViewById(R.id.group_notification);
        tvPodcastNotification = rootView.findViewById(R.id.podcast_notification);
        privateIcon = rootView.findViewById(R.id.private_icon);
        privateText = rootView.findViewById(R.id.private_text);
        groupPopUpLayout = rootView.findViewById(R.id.group_pop_up_layout);
        forumPopUpLayout = rootView.findViewById(R.id.forum_pop_up_layout);
        podcastPopUpLayout = rootView.findViewById(R.id.podcast_pop_up_layout);

        groupHelpView = rootView.findViewById(R.id.help_group_layout);
        forumHelpView = rootView.findViewById(R.id.help_forum_layout);
        podcastHelpView = rootView.findViewById(R.id.help_podcast_layout);
        groupHelpViewShadow = rootView.findViewById(R.id.help_group_shadow);
        forumHelpViewShadow = rootView.findViewById(R.id.help_forum_shadow);
        podcastHelpViewShadow = rootView.findViewById(R.id.help_podcast_shadow);
        groupHelpViewFrame = rootView.findViewById(R.id.help_group_frame);
        forumHelpViewFrame = rootView.findViewById(R.id.help_forum_frame);
        podcastHelpViewFrame = rootView.findViewById(R.id.help_podcast_frame);
        tvGroup.setTypeface(FontHelper.getBoldLightTypeface());
        tvForum.setTypeface(FontHelper.getBoldLightTypeface());
        tvFeed.setTypeface(FontHelper.getBoldLightTypeface());
        tvActivity.setTypeface(FontHelper.getBoldLightTypeface());
        tvTitle.setTypeface(FontHelper.getBoldTypeface());

        setRecyclerViewLayoutManager(chatList);
        WeakReference<MainHomeFragment> wSelf = new WeakReference<>(this);
        UiUtil.setOnClickListener((rootV) -> {
                MainHomeFragment self = wSelf.get();
                if(self == null) return;
                self.presenter.onBackButtonClick();
        }, llBack);

        UiUtil.setOnClickListener((rootV) -> {
            MainHomeFragment self = wSelf.get();
            if(self == null) return;
            self.presenter.openSettingFragment();
        }, btSetting);
        // A long press on settings resets onboarding and consumes the press only while the
        // fragment is alive.
        btSetting.setOnLongClickListener((rootV) -> {
            MainHomeFragment self = wSelf.get();
            return self != null && self.resetOnboarding(rootV);
        });

        UiUtil.setOnClickListener((rootV) -> {
            MainHomeFragment self = wSelf.get();
            if(self == null) return;
            self.presenter.onSearchClick();
        }, searchButton, searchButtonSh);

        UiUtil.setOnClickListener((rootV) -> {
            MainHomeFragment self = wSelf.get();
            if(self == null) return;
            self.presenter.onFeedHomeClick();
            self.homeFeedSelected();
        }, homeShow);

        UiUtil.setOnClickListener((rootV) -> {
            MainHomeFragment self = wSelf.get();
            if(self == null) return;
            self.presenter.onFeedTweetClick();
            self.homeTweetSelected();
        }, tweetShow);

        UiUtil.setOnClickListener((rootV) -> {
            MainHomeFragment self = wSelf.get();
            if(self == null) return;
            self.presenter.onFeedDirectClick();
            self.homeDirectSelected();
        }, directShow);

        UiUtil.setOnClickListener((rootV) -> {
            MainHomeFragment self = wSelf.get();
            if(self == null) return;
            self.presenter.onForumHomeClick();
            self.homeForumSelected();
        }, homeForumShow);

        UiUtil.setOnClickListener((rootV) -> {
            MainHomeFragment self = wSelf.get();
            if(self == null) return;
            self.presenter.onForumDirectClick();
            self.homeForumDirectSelected();
        }, directForumShow);

        UiUtil.setOnClickListener((rootV) -> {
            MainHomeFragment self = wSelf.get();
            if(self == null) return;
            self.presenter.onForumsClick();
        }, forumsButton, tvForum);
        UiUtil.setOnClickListener((rootV) -> {
            MainHomeFragment self = wSelf.get();
            if(self == null) return;
            self.presenter.onGroupClick();
        }, groupsButton, tvGroup);
        UiUtil.setOnClickListener((rootV) -> {
            MainHomeFragment self = wSelf.get();
            if(self == null) return;
            self.presenter.onFeedClick();
        }, feedsButton, tvFeed);
        UiUtil.setOnClickListener((rootV) -> {
            MainHomeFragment self = wSelf.get();
            if(self == null) return;
            self.presenter.onPodcastClick();
        }, podcastButton, tvActivity);
        UiUtil.setOnClickListener((rootV) -> {
            MainHomeFragment self = wSelf.get();
            if(self == null) return;
            self.presenter.onActivityClick();
        }, alertButton);

        // The recent button brings the list back to the top and closes the app bar gap.
        recentFrame.setOnClickListener((rootV) -> {
            MainHomeFragment self = wSelf.get();
            if(self == null) return;
            self.scrollToTop();
        });
        groupHelpView.setListener(view -> {
            MainHomeFragment self = wSelf.get();
            if(self == null) return;
            self.presenter.onCreateClick();
        });
        forumHelpView.setListener(new HelpForumView.Listener() {
            @Override
            public void onCreateClick(HelpForumView view) {
                MainHomeFragment self = wSelf.get();
                if(self == null) return;
                self.presenter.onCreateClick();
            }
            @Override
            public void onSearchClick(HelpForumView view) {
                MainHomeFragment frag = wSelf.get();
                if(frag == null) return;
                frag.presenter.onSearchClick();
            }
            @Override
            public void onDescriptionClick(HelpForumView view) {
                MainHomeFragment frag = wSelf.get();
                if(frag == null) return;
                frag.presenter.customizeForumProfile();
            }
        });
        podcastHelpView.setListener(new HelpPodcastLibView.Listener() {
            @Override
            public void onSearchClick(HelpPodcastLibView view) {
                MainHomeFragment frag = wSelf.get();
                if(frag == null) return;
                frag.presenter.onSearchClick();
            }
        });
        UiUtil.setOnClickListener((rootV) -> {
            MainHomeFragment self = wSelf.get();
            if(self == null) return;
            self.presenter.onCreateClick();
        }, profileFeed, profileForum, ivForumCreation, ivChatCreation, createProfile);

        // Scroll bookkeeping for attachAdapterToTop: reaching the top sets it, and scrolling down
        // while more content remains below clears it. Both callbacks also refresh the recent
        // button.
        chatList.setHasFixedSize(true);
        chatList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                MainHomeFragment self = wSelf.get();
                if(self == null) return;
                self.updateRecent();
                if(!recyclerView.canScrollVertically(-1)) {
                    self.attachAdapterToTop = true;
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                MainHomeFragment self = wSelf.get();
                if(self == null) return;
                // onScrolled also fires for layout changes while idle; those are ignored so a
                // relayout cannot clear attachAdapterToTop.
                if(recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) return;
                self.updateRecent();
                if(!recyclerView.canScrollVertically(-1)) {
                    self.attachAdapterToTop = true;
                } else if(recyclerView.canScrollVertically(1) && dy > 0) {
                    self.attachAdapterToTop = false;
                }
            }
        });
        // Fades the header with the app bar. Example: a scroll range of 200 and an offset of -50
        // give |-0.25 + 1| = 0.75 for header, alert button and frame, and 0.25 for the page title.
        // A fully expanded bar gives 1 and a fully collapsed one 0.
        appBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout, verticalOffset) -> {
            MainHomeFragment self = wSelf.get();
            if(self == null || self.chatList == null)  return;
            self.savedHeaderExpand = (verticalOffset == 0);
            float alpha = Math.abs((verticalOffset * 1.0f) / self.appBarLayout.getTotalScrollRange() + 1.0f);
            if(alpha > 1.0f) alpha = 1.0f;
            self.header.setAlpha(alpha);
            self.alertButton.setAlpha(alpha);
            self.alertFrame.setAlpha(alpha);
            // Pull-to-refresh is allowed only on the dashboard and only while the bar is fully
            // expanded, so the pull gesture does not fight the bar's own scrolling.
            if(isDashboard()) {
                self.overscrollUpdater.setEnabled(verticalOffset == 0);
            } else {
                self.overscrollUpdater.setEnabled(false);
            }
            self.tvPageTitle.setAlpha(1f - alpha);
            self.updateRecent();
        });
        // These views are handed to the base class's top-margin updating; handlesTopPaddingItself
        // returns true for this fragment.
        addToAutoUpdateMarginTop(header);
        addToAutoUpdateMarginTop(toolbarInside);
        addToAutoUpdateMarginTop(profileFeed);
        addToAutoUpdateMarginTop(createProfile);
        addToAutoUpdateMarginTop(tvPageTitle);
        addToAutoUpdateMarginTop(searchButton);
        addToAutoUpdateMarginTop(searchButtonSh);
        addToAutoUpdateMarginTop(alertButton);
        addToAutoUpdateMarginTop(alertFrame);
        addToAutoUpdateMarginTop(recentFrame);
        bindSpinner(rootView);
        // Hidden until updateEmptyList finds data for the feed or forum proxies.
        llFeed.setVisibility(View.GONE);
        llForum.setVisibility(View.GONE);
        directShow.setVisibility(View.GONE);
        directForumShow.setVisibility(View.GONE);
    }

    /**
     * Clears every saved guide and resets the local notice flags. The help popup mask is set to
     * all channel type bits plus 0x40, the bit that possiblyShowHelpPopup checks for mode 4, so
     * every help popup shows again. Then it opens onboarding and returns true to consume the long
     * press.
     */
    private boolean resetOnboarding(View v) {
        GuideManager.getInstance().cleanAllGuides();
        SHUserManager.getInstance().modifyLocalUserInfo((userInfo) -> {
            userInfo.setNotifiedAboutForum(false);
            userInfo.setNotifiedAboutFeed(false);
            userInfo.setNotifiedAboutLeave(false);
            userInfo.setNotifiedAboutDialogWp(false);
            userInfo.setShouldShowHelpPopup(ChannelType.allIndexMask() | 0x40);
            return true;
        });
        navigate(new ActionToOnboardingApp());
        return true;
    }

    /**
     * Jumps to item 0, marks the list as attached to the top, hides the recent button and expands
     * the app bar.
     */
    private void scrollToTop() {
        chatList.scrollToPosition(0);
        attachAdapterToTop = true;
        setRecentActive(false);
        recentFrame.setVisibility(View.GONE);
        appBarLayout.setExpanded(true, true);
        // Pass-scrolling follows the last counted list: off when prevCount is 0 (empty list), on
        // otherwise, including the unknown value -1.
        if(prevCount == 0) {
            coordinator.setPassScrolling(false);
        } else {
            coordinator.setPassScrolling(true);
        }
        coordinator.requestLayout();
    }

    /**
     * The recent button appears only on the dashboard and only when the list can still scroll up;
     * on any other page it is always hidden.
     */
    private void updateRecent() {
        if(chatList == null) return;
        if(isDashboard()) {
            if(chatList.canScrollVertically(-1)){
                recentFrame.setVisibility(View.VISIBLE);
            } else {
                recentFrame.setVisibility(View.GONE);
                setRecentActive(false);
            }
        } else {
            recentFrame.setVisibility(View.GONE);
            setRecentActive(false);
        }
    }

    private void setRecentActive(boolean active) {
    }

    /**
     * The ready flag is not used; resetting prevCount makes updateEmptyList redo the layout for
     * the current count.
     */
    @Override
    public void setDataReady(boolean ready) {
        prevCount = -1;
        updateEmptyList();
    }

    private void restoreAlertDate() {
        presenter.restoreAlertDate();
        if(alertAdapter != null) alertAdapter.setReadDate(presenter.getAlertLastDate());
    }

    /**
     * Stores a new alert read date only when leaving the alert list (prevAdapter is the alert
     * adapter) or when force is set. The adapter setters pass the outgoing adapter, and
     * onDestroyView forces it while alerts are shown.
     */
    private void updateAlertDate(RecyclerView.Adapter prevAdapter, boolean force) {
        if(alertAdapter == null) return;
        if(!force && prevAdapter != alertAdapter) return;
        presenter.updateAlertDate();
        alertAdapter.setReadDate(presenter.getAlertLastDate());
    }

    /**
     * Reconciles bars, direct buttons and empty layouts with the current proxies. It can switch
     * pages itself and then return early, because the switch runs its own adapter setter, which
     * calls this method again.
     */
    @Override
    public void updateEmptyList() {
        RecyclerView.Adapter adapter = chatList.getAdapter();
        if(adapter == null) return;
        // Feed page: the feed bar shows unless both feed and feed direct proxies are empty. With
        // suggestions on and the bar hidden, it goes back to the dashboard unless that is already
        // shown.
        if(presenter.getPageSelectionMode() == 0) {
            boolean visibility = true;
            if (presenter.getFeedProxy().isEmpty() && presenter.getFeedDirectProxy().isEmpty())
                visibility = false;
            setFeedLayoutVisible(visibility);
            if(suggestionState && !visibility) {
                if(adapter != dashboardAdapter) {
                    presenter.onFeedHomeClick();
                    homeFeedSelected();
                    return;
                }
            }
        }
        // The feed direct button exists only while its proxy has items. If that list empties while
        // it is shown, the page returns to the feed home.
        if(!presenter.getFeedDirectProxy().isEmpty()) {
            directShow.setVisibility(View.VISIBLE);
            directNotificationFrame.setAlpha(1f);
        } else {
            directShow.setVisibility(View.GONE);
            directNotificationFrame.setAlpha(0f);
            if(adapter == feedDirectAdapter) {
                presenter.onFeedHomeClick();
                homeFeedSelected();
                return;
            }
        }
        // Forum page: the forum bar shows only while the forum direct proxy has items; otherwise
        // any forum list other than the main one is left for the forum home.
        if(presenter.getPageSelectionMode() == 2) {
            boolean visibility = true;
            if (presenter.getForumDirectProxy().isEmpty()) {
                visibility = false;
            }
            setForumLayoutVisible(visibility);
            if (!visibility) {
                if (adapter != forumsAdapter) {
                    presenter.onForumHomeClick();
                    homeForumSelected();
                    return;
                }
            }
        }

        // The forum direct button follows its proxy. If that list empties while it is shown,
        // presenter.onForumDirectClick() runs and the forum home button is marked selected.
        if(!presenter.getForumDirectProxy().isEmpty()) {
            directForumShow.setVisibility(View.VISIBLE);
            directForumNotificationFrame.setAlpha(1f);
        } else {
            directForumShow.setVisibility(View.GONE);
            directForumNotificationFrame.setAlpha(0f);
            if(adapter == forumDirectAdapter) {
                presenter.onForumDirectClick();
                homeForumSelected();
                return;
            }
        }
        // A repeat count is skipped, so scroll and bar state are not reset on every proxy update.
        // Example: prevCount 5 and 5 items returns here; 0 items redoes the empty layout.
        if(prevCount == adapter.getItemCount()) return;
        prevCount = adapter.getItemCount();
        // Empty list: scrolling is not passed on, the bar expands, and the empty layout for the
        // page shows. Its help popup flag is cleared without showing, because the empty layout
        // takes that role. The feed page (mode 0) is excluded from both the clearing and the
        // popup.
        if(adapter.getItemCount() == 0) {
            coordinator.setPassScrolling(false);
            appBarLayout.setExpanded(true);
            emptyListLayoutVisibility(presenter.getPageSelectionMode(), true);
            if(presenter.getPageSelectionMode() != 0) {
                setHelpPopupNotNeeded(presenter.getPageSelectionMode());
            }
        } else {
            coordinator.setPassScrolling(true);
            emptyListLayoutVisibility(presenter.getPageSelectionMode(), false);
            if(presenter.getPageSelectionMode() != 0) {
                possiblyShowHelpPopup(presenter.getPageSelectionMode());
            }
        }
        updateToolbarSelected();
    }

    /**
     * Clears a help popup flag without showing the popup. It uses the same bit as
     * possiblyShowHelpPopup and the same checks on resumed state, cached user and local info.
     */
    private void setHelpPopupNotNeeded(int mode) {
        // page 4 is the podcast library, tracked by its own help popup bit
        if(mode == 4) {
            if(!isResumed()) return;
            User user = SHUserManager.getInstance().getCachedUser();
            if(user == null) return;
            User.LocalInfo localInfo = user.getLocalInfo();
            if(localInfo == null) return;
            if((localInfo.getShouldShowHelpPopup() & 0x40) != 0) {
                SHUserManager.getInstance().modifyLocalUserInfo((userInfo) -> {
                    userInfo.clearShouldShowHelpPopup(0x40);
                    return true;
                });
            }
        } else {
            // Pages that map to no channel type have no help bit, so nothing is cleared.
            ChannelType type = MainFragmentPresenter.pageSelectionToChannelType(mode);
            if (type == null) return;
            if(!isResumed()) return;
            User user = SHUserManager.getInstance().getCachedUser();
            if(user == null) return;
            User.LocalInfo localInfo = user.getLocalInfo();
            if(localInfo == null) return;
            // Written only when the bit is still set, so repeat calls do not touch the stored
            // info.
            if((localInfo.getShouldShowHelpPopup() & ChannelType.toIndexMask(type)) != 0) {
                SHUserManager.getInstance().modifyLocalUserInfo((userInfo) -> {
                    userInfo.clearShouldShowHelpPopup(ChannelType.toIndexMask(type));
                    return true;
                });
            }
        }
    }
    /**
     * Shows a page's help dialog at most once. The flag bit is cleared before the dialog is built,
     * so a second call finds it clear. It needs a resumed fragment, no dialog showing, and a
     * cached user with local info.
     */
    private void possiblyShowHelpPopup(int mode) {
        if(mode == 4) {
            if(!isResumed()) return;
            if(isShowingDialog()) return;
            User user = SHUserManager.getInstance().getCachedUser();
            if(user == null) return;
            User.LocalInfo localInfo = user.getLocalInfo();
            if(localInfo == null) return;
            if((localInfo.getShouldShowHelpPopup() & 0x40) != 0) {
                SHUserManager.getInstance().modifyLocalUserInfo((userInfo) -> {
                    userInfo.clearShouldShowHelpPopup(0x40);
                    return true;
                });
                showPodcastLibHelpDialog();
            }
        } else {
            ChannelType type = MainFragmentPresenter.pageSelectionToChannelType(mode);
            if (type == null) return;
            if (!isResumed()) return;
            if(isShowingDialog()) return;
            User user = SHUserManager.getInstance().getCachedUser();
            if (user == null) return;
            User.LocalInfo localInfo = user.getLocalInfo();
            if (localInfo == null) return;
            // The channel type picks the bit and the dialog: GROUP, FORUM and FEED each have one.
            // For any other type the bit is cleared but no dialog is shown.
            if ((localInfo.getShouldShowHelpPopup() & ChannelType.toIndexMask(type)) != 0) {
                SHUserManager.getInstance().modifyLocalUserInfo((userInfo) -> {
                    userInfo.clearShouldShowHelpPopup(ChannelType.toIndexMask(type));
                    return true;
                });
                if (type == ChannelType.GROUP)
                    showGroupHelpDialog();
                else if (type == ChannelType.FORUM)
                    showForumHelpDialog();
                else if (type == ChannelType.FEED)
                    showFeedHelpDialog();
            }
        }
    }

    /**
     * New alerts move the list only when the alert list is shown and the user is at its top.
     */
    @Override
    public void newAlertCome(AlertRecord record, boolean isFresh) {
        if(chatList.getAdapter() != alertAdapter) return;
        if(attachAdapterToTop)
            chatList.scrollToPosition(0);
    }

    /**
     * Scrolls to the top only when the new stream belongs to the list on screen and the user is at
     * the top. The empty branches are the accepted pairs of stream type and user type; any other
     * pair returns.
     */
    @Override
    public void newChannelCome(StreamBase stream, boolean isFresh) {
        ChannelType streamType = ChannelUtils.channelType(stream);
        ChannelType channelType = ChannelUtils.channelUserType(stream);
        // Example: a GROUP stream whose channelUserType is FEED matches only the feed direct list,
        // and one whose user type is FORUM matches only the forum direct list.
        if(chatList.getAdapter() == groupAdapter && streamType == ChannelType.GROUP && channelType == ChannelType.GROUP) {

        } else if(chatList.getAdapter() == feedDirectAdapter && streamType == ChannelType.GROUP && channelType == ChannelType.FEED) {

        } else if(chatList.getAdapter() == forumDirectAdapter && streamType == ChannelType.GROUP && channelType == ChannelType.FORUM) {

        } else if(chatList.getAdapter() == forumsAdapter && streamType == ChannelType.FORUM) {

        }  else if(chatList.getAdapter() == feedAdapter && streamType == ChannelType.FEED) {

        } else {
            return;
        }
        if(attachAdapterToTop)
            chatList.scrollToPosition(0);
    }

    /**
     * Only modes 1, 2 and 4 have an empty-state layout, and at most one shows at a time. For any
     * other mode, or when show is false, all three are hidden.
     */
    private void emptyListLayoutVisibility(int pageSelectionMode, boolean show) {
        if (!show) {
            groupPopUpLayout.setVisibility(View.GONE);
            forumPopUpLayout.setVisibility(View.GONE);
            podcastPopUpLayout.setVisibility(View.GONE);
        } else {
            switch (pageSelectionMode) {
                case 1:
                    groupPopUpLayout.setVisibility(View.VISIBLE);
                    forumPopUpLayout.setVisibility(View.GONE);
                    podcastPopUpLayout.setVisibility(View.GONE);
                    break;
                case 2:
                    forumPopUpLayout.setVisibility(View.VISIBLE);
                    groupPopUpLayout.setVisibility(View.GONE);
                    podcastPopUpLayout.setVisibility(View.GONE);
                    break;
                case 4:
                    podcastPopUpLayout.setVisibility(View.VISIBLE);
                    forumPopUpLayout.setVisibility(View.GONE);
                    groupPopUpLayout.setVisibility(View.GONE);
                    break;
                default: {
                    forumPopUpLayout.setVisibility(View.GONE);
                    groupPopUpLayout.setVisibility(View.GONE);
                    podcastPopUpLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * True only while the view exists and the dashboard adapter is on chatList; before the
     * dashboard is built both adapters can be null, and that also counts as the dashboard.
     */
    public boolean isDashboard() {
        return chatList != null && chatList.getAdapter() == dashboardAdapter;
    }

    /**
     * Shows the offline bar when the connection drops; does nothing once the view is gone.
     */
    @Override
    public void onInternetAvailable(boolean available) {
        View rootView = getView();
        if(rootView == null) return;
        View messageBar = rootView.findViewById(R.id.message_bar);
        if(messageBar == null) return;
        messageBar.setVisibility(available ? View.GONE : View.VISIBLE);
    }

    /**
     * On the dashboard, a new message at the top clears its remote flag and scrolls to it. Away
     * from the top, only a fresh remote message clears the flag and marks the recent state.
     */
    @Override
    public void newTweetCome(Message tweet, boolean isFresh) {
       if(isDashboard()) {
           if(attachAdapterToTop) {
               if(tweet.isRemote()) tweet.setRemote(false);
               chatList.scrollToPosition(0);
               setRecentActive(false);
           } else if(isFresh) {
                if(tweet.isRemote()) {
                   tweet.setRemote(false);
                   setRecentActive(true);
                }
           }
       }
    }

    @Override
    public void expandHeader(boolean expand) {
        if(appBarLayout == null) return;
        appBarLayout.setExpanded(expand, false);
    }

    /**
     * Not run while a guide is active, so the guide's target views are not scrolled away.
     * Otherwise it restores the list position and the saved header state.
     */
    @Override
    public void restoreScroll() {
        if(guide.isActive()) return;
        chatList.restorePosition();
        expandHeader(savedHeaderExpand);
        // Posted so the recent button is judged after the restored position is laid out.
        handler.post(this::updateRecent);
    }

    /**
     * The toolbar title and the in-page title always share the text; hideLabel hides only the
     * in-page one, as the dashboard does.
     */
    private void setTitle(String title, boolean hideLabel) {
        tvTitle.setText(title);
        tvPageTitle.setText(title);
        tvPageTitle.setVisibility(hideLabel ? View.GONE : View.VISIBLE);
    }

    /**
     * Forces updatePalette to run even when the palette did not change.
     */
    private void invalidateBackground() {
        getBackgroundState().invalidated = true;
        updateBackground();
    }
    /**
     * Works out the wallpaper from the preview override or the user's group background. The
     * palette is reapplied only when it changed or was invalidated, and the image is reloaded only
     * when the optimised URL changed. With no user, both become null, which clears the cached
     * values.
     */
    private void updateBackground() {
        BackgroundState state = getBackgroundState();
        StreamPalette palette = null;
        boolean syncLoad = false;
        String bgUrl = null;
        if(currentUser != null) {
            UserUtils.UserBackgroundData data = overrideBackgroundData != null ? overrideBackgroundData :  UserUtils.getUserBackgroundData(currentUser, ChannelType.GROUP);
            palette = data.getPalette();
            // Backgrounds that are not REMOTE are loaded synchronously.
            syncLoad = (data.getType() != StreamPalette.BackgroundType.REMOTE);
            bgUrl = StringUtils.optimizeUrl(data.getBackground());
        }
        DisplayMetrics displayMetrics;
        // Without a context, for example after detach, the method stops before touching the cache.
        try {
             displayMetrics = requireContext().getResources().getDisplayMetrics();
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }
        if(!Objects.equals(state.palette, palette) || state.invalidated) {
            state.palette = palette;
            state.invalidated = false;
            updatePalette(palette, state.state);
        }
        // Equal URLs skip the load, so repeated show* calls do not restart Fresco. The palette
        // captured for the callbacks is the one worked out here.
        if(!Objects.equals(state.background, bgUrl)) {
            state.background = bgUrl;
            WeakReference<MainHomeFragment> wSelf = new WeakReference<>(this);
            StreamPalette palette2 = palette;
            FrescoHelper.loadInto(backgroundDrawee)
                    .syncDisc(true)
                    .syncLoad(syncLoad)
                    .cache(ImageRequest.CacheChoice.SMALL)
                    .uri(bgUrl)
                    .listener(
                            new FrescoHelper.MergeControllerListener(
                                    new FrescoHelper.BaseController() {
                                        @Override
                                        public void onSubmit(String id, Object callerContext) {
                                            super.onSubmit(id, callerContext);
                                            MainHomeFragment self = wSelf.get();
                                            // Each callback records whether an image is set and
                                            // reapplies the palette. The shared state object is
                                            // updated even if the fragment is gone; only the
                                            // repaint needs the fragment.
                                            state.state.isBackgroundLoaded = false;
                                            if(self != null)
                                                self.updatePalette(palette2, state.state);
                                        }
                                        @Override
                                        public void onFailure(String id, Throwable throwable) {
                                            super.onFailure(id, throwable);
                                            MainHomeFragment self = wSelf.get();
                                            state.state.isBackgroundLoaded = false;
                                            if(self != null)
                                                self.updatePalette(palette2, state.state);
                                        }

                                        @Override
                                        public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
                                            super.onFinalImageSet(id, imageInfo, animatable);
                                            MainHomeFragment self = wSelf.get();
                                            state.state.isBackgroundLoaded = true;
                                            if(self != null)
                                                self.updatePalette(palette2, state.state);
                                        }

                                        @Override
                                        public void onIntermediateImageSet(String id, @Nullable ImageInfo imageInfo) {
                                            super.onIntermediateImageSet(id, imageInfo);
                                            MainHomeFragment self = wSelf.get();
                                            state.state.isBackgroundLoaded = true;
                                            if(self != null)
                                                self.updatePalette(palette2, state.state);
                                        }
                                    }))
                    .resize(ResizeOptions.forDimensions(displayMetrics.widthPixels, displayMetrics.heightPixels))
                    .load();
        }
    }

     /**
      * Applies a palette to every tinted view. A loaded background with a palette picks a light or
      * dark overlay with matching icons, help frames and text colour. Otherwise there is no
      * overlay and text is black. Views the guide is showing get white, whatever the palette.
      */
     public void updatePalette(StreamPalette palette, StreamPalette.State state) {
        int drawableBlack;
        int drawableWhite;
        int iconRes;
        int grayBlack;
        int grayWhite;
        int textColor;
        drawableBlack = ContextCompat.getColor(requireContext(), R.color.black_shadow_color);
        drawableWhite = ContextCompat.getColor(requireContext(), R.color.white_shadow_color);
        grayBlack = ContextCompat.getColor(requireContext(), R.color.black);
        grayWhite = ContextCompat.getColor(requireContext(), R.color.white);

        // Both the loaded flag and a palette with a background are needed. A palette whose image
        // failed to load is therefore treated like no background.
        if (state.isBackgroundLoaded && StreamPalette.hasBackground(palette)) {
            if (StreamPalette.isDarkTextCombined(palette, false, false)) {
                backgroundOverlay.setBackgroundResource(R.color.dashboard_overlay_light);
                // A BLACK background type keeps the default man icon in both branches; other types
                // use the dark or light icon.
                if(palette.getBackgroundType() == StreamPalette.BackgroundType.BLACK) {
                    iconRes = R.drawable.ic_man_icon_default;
                } else {
                    iconRes = R.drawable.ic_man_icon_dark;
                }
                UiUtil.setDraweeBothIcons(iconRes, profileFeed, profileForum);
                if(groupHelpViewShadow != null) groupHelpViewShadow.setShadowColor(drawableBlack);
                if(forumHelpViewShadow != null) forumHelpViewShadow.setShadowColor(drawableBlack);
                if(podcastHelpViewShadow != null) podcastHelpViewShadow.setShadowColor(drawableBlack);
                if(groupHelpViewFrame != null) groupHelpViewFrame.setBackgroundColor(grayWhite);
                if(forumHelpViewFrame != null) forumHelpViewFrame.setBackgroundColor(grayWhite);
                if(podcastHelpViewFrame != null) podcastHelpViewFrame.setBackgroundColor(grayWhite);
                textColor = grayBlack;
            } else {
                backgroundOverlay.setBackgroundResource(R.color.dashboard_overlay_dark);
                if(palette.getBackgroundType() == StreamPalette.BackgroundType.BLACK) {
                    iconRes = R.drawable.ic_man_icon_default;
                } else {
                    iconRes = R.drawable.ic_man_icon_light;
                }
                UiUtil.setDraweeBothIcons(iconRes, profileFeed, profileForum);
                if(groupHelpViewShadow != null) groupHelpViewShadow.setShadowColor(drawableWhite);
                if(forumHelpViewShadow != null) forumHelpViewShadow.setShadowColor(drawableWhite);
                if(podcastHelpViewShadow != null) podcastHelpViewShadow.setShadowColor(drawableWhite);
                if(groupHelpViewFrame != null) groupHelpViewFrame.setBackgroundColor(grayBlack);
                if(forumHelpViewFrame != null) forumHelpViewFrame.setBackgroundColor(grayBlack);
                if(podcastHelpViewFrame != null) podcastHelpViewFrame.setBackgroundColor(grayBlack);
                textColor = grayWhite;
            }
            backgroundOverlay.setVisibility(View.VISIBLE);
        } else {
            if(groupHelpViewShadow != null) groupHelpViewShadow.setShadowColor(drawableBlack);
            if(forumHelpViewShadow != null) forumHelpViewShadow.setShadowColor(drawableBlack);
            if(podcastHelpViewShadow != null) podcastHelpViewShadow.setShadowColor(drawableBlack);
            if(groupHelpViewFrame != null) groupHelpViewFrame.setBackgroundColor(grayWhite);
            if(forumHelpViewFrame != null) forumHelpViewFrame.setBackgroundColor(grayWhite);
            if(podcastHelpViewFrame != null) podcastHelpViewFrame.setBackgroundColor(grayWhite);
            iconRes = R.drawable.ic_man_icon_default;
            backgroundOverlay.setBackgroundResource(R.color.trans);
            backgroundOverlay.setVisibility(View.GONE);
            UiUtil.setDraweeBothIcons(iconRes, profileFeed, profileForum);
            textColor = grayBlack;
        }
        tvPageTitle.setTextColor(textColor);
        if(guide.checkViews(createProfile)) {
            createProfile.setTextColor(grayWhite);
        } else
            createProfile.setTextColor(textColor);

        if(guide.checkViews(tvTitle)) {
            tvTitle.setTextColor(grayWhite);
        } else
            tvTitle.setTextColor(textColor);

        if(guide.checkViews(searchButton)) {
            searchButton.setColorFilter(grayWhite);
            searchButtonSh.setColorFilter(grayBlack);
        } else {
            searchButton.setColorFilter(textColor);
            // The search shadow takes the opposite of the icon colour: white text gets a black
            // shadow and any other colour a white one.
            searchButtonSh.setColorFilter(textColor != grayWhite ? grayWhite : grayBlack);
        }
        if(guide.checkViews(alertButton)) {
            alertButton.setColorFilter(grayWhite);
        } else
            alertButton.setColorFilter(textColor);

        if(guide.checkViews(ivChatCreation)) {
            ivChatCreation.setColorFilter(grayWhite);
        } else
            ivChatCreation.setColorFilter(textColor);

        if(guide.checkViews(ivForumCreation)) {
            ivForumCreation.setColorFilter(grayWhite);
        } else
            ivForumCreation.setColorFilter(textColor);

        if(guide.checkViews(btSetting)) {
            btSetting.setColorFilter(grayWhite);
        } else
            btSetting.setColorFilter(textColor);

        llBack.setColorFilter(textColor);
        // Help views and adapters get the palette only once the background is loaded, and null
        // otherwise.
        if(forumHelpView != null) forumHelpView.updatePalette(state.isBackgroundLoaded ? palette : null);
        if(groupHelpView != null) groupHelpView.updatePalette(state.isBackgroundLoaded ? palette : null);
        if(podcastHelpView != null) podcastHelpView.updatePalette(state.isBackgroundLoaded ? palette : null);
        updateToolbarSelected();
        if(dashboardAdapter != null) dashboardAdapter.setStreamPalette(state.isBackgroundLoaded ? palette : null);
        if(groupAdapter != null) groupAdapter.setStreamPalette(state.isBackgroundLoaded ? palette : null);
        if(forumsAdapter != null) forumsAdapter.setStreamPalette(state.isBackgroundLoaded ? palette : null);
        if(feedAdapter != null) feedAdapter.setStreamPalette(state.isBackgroundLoaded ? palette : null);
        if(feedDirectAdapter != null) feedDirectAdapter.setStreamPalette(state.isBackgroundLoaded ? palette : null);
        if(alertAdapter != null) alertAdapter.setStreamPalette(state.isBackgroundLoaded ? palette : null);
        if(podcastsLibraryAdapter != null) podcastsLibraryAdapter.setStreamPalette(state.isBackgroundLoaded ? palette : null);
        // getSystemBarColor depends on the cached palette, so the system bars are refreshed last.
        updateSystemBarColor();
    }

    /**
     * White bars when no palette is cached, black once any palette has been applied.
     */
    @Override
    protected int getSystemBarColor() {
      if(getBackgroundState().palette == null)
        return Color.WHITE;
      return Color.BLACK;
    }

    /**
     * Stores the user and redraws the background from it. A missing or empty username shows the
     * forum profile view in place of the forum creation icon.
     */
    @Override
     public void updateUser(User user) {
        currentUser = user;
        updateBackground();
        if(user == null || user.getUserName() == null || user.getUserName().isEmpty()) {
            ivForumCreation.setVisibility(View.GONE);
            profileForum.setVisibility(View.VISIBLE);
        } else {
            ivForumCreation.setVisibility(View.VISIBLE);
            profileForum.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean handlesTopPaddingItself() {
        return true;
    }

    /**
     * Loads the feed profile picture into a square of thumbnailSize pixels, with the thumbnail URL
     * as a placeholder.
     */
    @Override
    public void setUpFeedImage(String profileUrl, String thumbUrl) {
        FrescoHelper.loadInto(profileFeed)
                .cache(ImageRequest.CacheChoice.SMALL)
                .uri(profileUrl)
                .thumbnail(thumbUrl)
                .resize(ResizeOptions.forDimensions(thumbnailSize, thumbnailSize))
                .load();
    }

    /**
     * Hides the feed badge on the feed page (mode 0) and the podcast badge on the podcast page
     * (mode 4), so a page does not show its own badge.
     */
    private void updateNotificationState() {
        if(presenter.getPageSelectionMode() == 0) {
            notificationFeedFrame.setAlpha(0f);
        } else {
            notificationFeedFrame.setAlpha(1f);
        }
        if(presenter.getPageSelectionMode() == 4) {
            podcastNotificationFrame.setAlpha(0f);
        } else {
            podcastNotificationFrame.setAlpha(1f);
        }
    }

    /**
     * The three feed bar buttons form a single-choice group: each of these helpers selects one and
     * clears the other two.
     */
    private void homeFeedSelected() {
        homeShow.setSelected(true);
        tweetShow.setSelected(false);
        directShow.setSelected(false);
    }
    private void homeTweetSelected() {
        homeShow.setSelected(false);
        tweetShow.setSelected(true);
        directShow.setSelected(false);
    }
    private void homeDirectSelected() {
        homeShow.setSelected(false);
        tweetShow.setSelected(false);
        directShow.setSelected(true);
    }

    /**
     * The forum bar pair works the same way with two buttons.
     */
    private void homeForumSelected() {
        homeForumShow.setSelected(true);
        directForumShow.setSelected(false);
    }
    private void homeForumDirectSelected() {
        homeForumShow.setSelected(false);
        directForumShow.setSelected(true);
    }

    /**
     * Swaps in place. Existing views are kept only when old and new adapter are the same class,
     * since their view holders can then be reused; otherwise RecyclerView removes and recycles
     * them.
     */
    private void swapAdapter(RecyclerView.Adapter adapter) {
        RecyclerView.Adapter oldAdapter = chatList.getAdapter();
        if(adapter instanceof ChatListAdapter && oldAdapter instanceof ChatListAdapter)
            chatList.swapAdapter(adapter, false);
        else if(adapter instanceof MessagesAdapter && oldAdapter instanceof MessagesAdapter)
            chatList.swapAdapter(adapter, false);
        else if(adapter instanceof AlertListAdapter && oldAdapter instanceof AlertListAdapter)
            chatList.swapAdapter(adapter, false);
        else
            chatList.swapAdapter(adapter, true);
    }

    /**
     * Builds the podcast library adapter on first use with the current palette, then shows it.
     * Each adapter setter below follows the same steps: lazy creation, a possible alert date
     * update, swap, view pool, intercept and swipe setup, state reset, and then a recount through
     * prevCount = -1.
     */
    private void setPodcastAdapter() {
        RecyclerView.Adapter oldAdapter = chatList.getAdapter();
        if(podcastsLibraryAdapter == null) {
            podcastsLibraryAdapter = new ChatListAdapter(presenter.getPodcastProxy(), false, this);
            podcastsLibraryAdapter.setAppearance(ChatListAdapter.Appearance.PODCASTPAGE);
            BackgroundState state = getBackgroundState();
            podcastsLibraryAdapter.setStreamPalette(state.state.isBackgroundLoaded ? state.palette : null);
            podcastsLibraryAdapter.startProxy();
        }
        // Leaving the alert list here saves its read date.
        updateAlertDate(oldAdapter, false);
        swapAdapter(podcastsLibraryAdapter);
        chatList.setRecycledViewPool(PoolProvider.getChatsPool());
        chatList.setEnableIntercept(false);
        // Swipe actions are attached here, but provideRightActions has no proxy for this adapter,
        // so its rows yield no actions.
        swipeActions.attachToRecyclerView(chatList);
        setChatPadding(false);
        attachAdapterToTop = true;
        recentFrame.setVisibility(View.GONE);
        updateSpinnerFrame.setVisibility(View.GONE);
        overscrollUpdater.setEnabled(false);
        // Reset so updateEmptyList lays out the new list even when its count matches the old one.
        prevCount = -1;
        updateEmptyList();
    }

    /**
     * The alert list is built with the stored read date and has no swipe actions. It skips
     * updateAlertDate, because the outgoing adapter cannot be the alert list unless that list is
     * already shown.
     */
    private void setAlertAdapter() {
        if(alertAdapter == null) {
            alertAdapter = new AlertListAdapter(presenter.getAlertProxy());
            alertAdapter.setListener(this);
            BackgroundState state = getBackgroundState();
            alertAdapter.setStreamPalette(state.state.isBackgroundLoaded ? state.palette : null);
            alertAdapter.setReadDate(presenter.getAlertLastDate());
            alertAdapter.startProxy();
        }
        swapAdapter(alertAdapter);
        chatList.setRecycledViewPool(PoolProvider.getAlertPool());
        chatList.setEnableIntercept(false);
        swipeActions.attachToRecyclerView(null);
        setChatPadding(false);
        attachAdapterToTop = true;
        recentFrame.setVisibility(View.GONE);
        updateSpinnerFrame.setVisibility(View.GONE);
        overscrollUpdater.setEnabled(false);
        prevCount = -1;
        updateEmptyList();
    }

    /**
     * Group list using the SUBSCRIPTION appearance and the shared chats view pool; swipe actions
     * are on and overscroll refresh is off.
     */
    private void setGroupAdapter() {
        RecyclerView.Adapter oldAdapter = chatList.getAdapter();
        if(groupAdapter == null) {
            groupAdapter = new ChatListAdapter(presenter.getGroupProxy(), false, this);
            groupAdapter.setAppearance(ChatListAdapter.Appearance.SUBSCRIPTION);
            BackgroundState state = getBackgroundState();
            groupAdapter.setStreamPalette(state.state.isBackgroundLoaded ? state.palette : null);
            groupAdapter.startProxy();
        }
        updateAlertDate(oldAdapter, false);
        swapAdapter(groupAdapter);
        chatList.setRecycledViewPool(PoolProvider.getChatsPool());
        chatList.setEnableIntercept(false);
        swipeActions.attachToRecyclerView(chatList);
        setChatPadding(false);
        attachAdapterToTop = true;
        recentFrame.setVisibility(View.GONE);
        updateSpinnerFrame.setVisibility(View.GONE);
        overscrollUpdater.setEnabled(false);
        prevCount = -1;
        updateEmptyList();
    }

    /**
     * Forum list, set up like the group list but over the forum proxy.
     */
    private void setForumsAdapter() {
        RecyclerView.Adapter oldAdapter = chatList.getAdapter();
        if(forumsAdapter == null) {
            forumsAdapter = new ChatListAdapter(presenter.getForumProxy(), false, this);
            forumsAdapter.setAppearance(ChatListAdapter.Appearance.SUBSCRIPTION);
            BackgroundState state = getBackgroundState();
            forumsAdapter.setStreamPalette(state.state.isBackgroundLoaded ? state.palette : null);
            forumsAdapter.startProxy();
        }
        updateAlertDate(oldAdapter, false);
        swapAdapter(forumsAdapter);
        chatList.setRecycledViewPool(PoolProvider.getChatsPool());
        chatList.setEnableIntercept(false);
        swipeActions.attachToRecyclerView(chatList);
        setChatPadding(false);
        attachAdapterToTop = true;
        recentFrame.setVisibility(View.GONE);
        updateSpinnerFrame.setVisibility(View.GONE);
        overscrollUpdater.setEnabled(false);
        prevCount = -1;
        updateEmptyList();
    }

    /**
     * Forum direct list over its own proxy, with the same settings as the other channel lists.
     */
    private void setForumDirectAdapter() {
        RecyclerView.Adapter oldAdapter = chatList.getAdapter();
        if(forumDirectAdapter == null) {
            forumDirectAdapter = new ChatListAdapter(presenter.getForumDirectProxy(), false, this);
            forumDirectAdapter.setAppearance(ChatListAdapter.Appearance.SUBSCRIPTION);
            BackgroundState state = getBackgroundState();
            forumDirectAdapter.setStreamPalette(state.state.isBackgroundLoaded ? state.palette : null);
            forumDirectAdapter.startProxy();
        }
        updateAlertDate(oldAdapter, false);
        swapAdapter(forumDirectAdapter);
        chatList.setRecycledViewPool(PoolProvider.getChatsPool());
        chatList.setEnableIntercept(false);
        swipeActions.attachToRecyclerView(chatList);
        setChatPadding(false);
        attachAdapterToTop = true;
        recentFrame.setVisibility(View.GONE);
        updateSpinnerFrame.setVisibility(View.GONE);
        overscrollUpdater.setEnabled(false);
        prevCount = -1;
        updateEmptyList();
    }

    /**
     * Feed direct list; updateEmptyList leaves it for the feed home once its proxy empties.
     */
    private void setFeedDirectAdapter() {
        RecyclerView.Adapter oldAdapter = chatList.getAdapter();
        if(feedDirectAdapter == null) {
            feedDirectAdapter = new ChatListAdapter(presenter.getFeedDirectProxy(), false, this);
            feedDirectAdapter.setAppearance(ChatListAdapter.Appearance.SUBSCRIPTION);
            BackgroundState state = getBackgroundState();
            feedDirectAdapter.setStreamPalette(state.state.isBackgroundLoaded ? state.palette : null);
            feedDirectAdapter.startProxy();
        }
        updateAlertDate(oldAdapter, false);
        swapAdapter(feedDirectAdapter);
        chatList.setRecycledViewPool(PoolProvider.getChatsPool());
        chatList.setEnableIntercept(false);
        swipeActions.attachToRecyclerView(chatList);
        setChatPadding(false);
        attachAdapterToTop = true;
        recentFrame.setVisibility(View.GONE);
        updateSpinnerFrame.setVisibility(View.GONE);
        overscrollUpdater.setEnabled(false);
        prevCount = -1;
        updateEmptyList();
    }

    /**
     * Feed channel list, set up like the other channel lists over the feed proxy.
     */
    private void setFeedAdapter() {
       RecyclerView.Adapter oldAdapter = chatList.getAdapter();
        if(feedAdapter == null) {
            feedAdapter = new ChatListAdapter(presenter.getFeedProxy(), false, this);
            feedAdapter.setAppearance(ChatListAdapter.Appearance.SUBSCRIPTION);
            BackgroundState state = getBackgroundState();
            feedAdapter.setStreamPalette(state.state.isBackgroundLoaded ? state.palette : null);
            feedAdapter.startProxy();
        }
        updateAlertDate(oldAdapter, false);
        swapAdapter(feedAdapter);
        chatList.setRecycledViewPool(PoolProvider.getChatsPool());
       chatList.setEnableIntercept(false);
       swipeActions.attachToRecyclerView(chatList);
        setChatPadding(false);
       attachAdapterToTop = true;
       recentFrame.setVisibility(View.GONE);
        updateSpinnerFrame.setVisibility(View.GONE);
        overscrollUpdater.setEnabled(false);
       prevCount = -1;
       updateEmptyList();
    }

    /**
     * The dashboard is the only list with touch intercept, the refresh spinner and overscroll
     * enabled, and without swipe actions. Its cell pool is keyed by the FEED appearance.
     */
    private void setDashboardAdapter() {
        RecyclerView.Adapter oldAdapter = chatList.getAdapter();
        if(dashboardAdapter == null) {
            dashboardAdapter = new MessagesAdapter(presenter.getDashProxy(), CellParentView.Appearance.FEED);
            dashboardAdapter.setListener(this);
            BackgroundState state = getBackgroundState();
            dashboardAdapter.setStreamPalette(state.state.isBackgroundLoaded ? state.palette : null);
            dashboardAdapter.startProxy();
            // The event bus subscription is made only when the adapter is created, so switching
            // back to the dashboard does not subscribe twice.
            bindFeedEvents();
        }
        updateAlertDate(oldAdapter, false);
        swapAdapter(dashboardAdapter);
        chatList.setRecycledViewPool(PoolProvider.getCellPool(CellParentView.Appearance.FEED));
        chatList.setEnableIntercept(true);
        swipeActions.attachToRecyclerView(null);
        setChatPadding(false);
        attachAdapterToTop = true;
        recentFrame.setVisibility(View.GONE);
        updateSpinnerFrame.setVisibility(View.VISIBLE);
        overscrollUpdater.setEnabled(true);
        prevCount = -1;
        updateEmptyList();
    }

    /**
     * The footer is made clickable and focusable; the footer argument is not read.
     */
    private void setChatPadding(boolean footer) {
        clFooterLayout.setClickable(true);
        clFooterLayout.setFocusable(true);
    }

    /**
     * Sheet of actions for a dashboard message: Forward always, Forward all for merged messages or
     * ones with a merge id, Share when the presenter allows it, then Cancel. A button returns
     * false when the fragment is gone or detached.
     */
    @Override
    public void shareMulti(Message tweet) {
        if(getLifecycleActivity() == null) return;
        WeakReference<MainHomeFragment> wSelf = new WeakReference<>(this);
        PopupUtils.Builder builder = new PopupUtils.Builder(requireContext(), PopupUtils.DialogType.SHEET)
                .title(getString(R.string.what_you_would_like_to_do))
                .button(getString(R.string.forward), (dialog) -> {
                    MainHomeFragment self = wSelf.get();
                    if(self != null && !self.isDetached()) {
                        self.presenter.forwardFromFeed(tweet, false);
                        return true;
                    }
                    return false;
                });
        // type 5 messages carry several items, so they can be forwarded as a whole
        if(tweet.getNumType() == PacketBase.TYPE_MERGE || (tweet.getMergeId() != null && !tweet.getMergeId().isEmpty()))
            builder.button(getString(R.string.forward_all), (dialog) -> {
                    MainHomeFragment self = wSelf.get();
                    if(self != null && !self.isDetached()) {
                        self.presenter.forwardFromFeed(tweet, true);
                        return true;
                    }
                    return false;
                });

        // The presenter decides whether the message may be shared outside the app.
        if(presenter.canShare(tweet)) {
            builder.button(getString(R.string.share), (dialog) -> {
                    MainHomeFragment self = wSelf.get();
                    if(self != null && !self.isDetached()) {
                        self.presenter.share(tweet);
                        return true;
                    }
                    return false;
                });
        }

        builder.button(getString(R.string.cancel)).build();
        registerDialog(builder.build()).show();
    }

    private void bindFeedEvents() {
        adapterDisposable = dashboardAdapter.getEventBus().subscribe(event -> {
            final Message tweet = event.getPayload();
            // Events without a message are ignored. Extra data is cast only when it has the
            // expected class, otherwise it is null.
            if(tweet == null) return;
            PlayerSupport.PlayingInfo playingInfo = (event.getExtra() instanceof PlayerSupport.PlayingInfo) ? ((PlayerSupport.PlayingInfo) event.getExtra()) : null;
            TextControllerDetector.TextObject textObj = (event.getExtra() instanceof TextControllerDetector.TextObject) ? ((TextControllerDetector.TextObject) event.getExtra()) : null;
            switch (event.getType()) {
                case LIKE_SET:
                    presenter.onLikeTweet(tweet, true);
                    break;
                case LIKE_UNSET:
                    presenter.onLikeTweet(tweet, false);
                    break;
                case COMMENT:
                    presenter.openTweetCommentFragment(tweet);
                    break;
                case SHARE:
                    presenter.share(tweet);
                    break;
                case SHARE_MULTI:
                    presenter.shareMulti(tweet);
                    break;
                case DETAILS:
                    // type 3 messages are links and open in the html page instead of the feed
                    if(tweet.getNumType() == PacketBase.TYPE_LINK_PREVIEW && !SHDashboardManager.getInstance().getSuggestionStateValue()) {
                        openLinkHtmlPage(tweet.getUrl());
                        break;
                    }
                // DETAILS falls through to here unless the link preview case above opened the page
                // and broke out.
                case FEED_DETAILS:
                    presenter.openMessageFeed(tweet);
                    break;
                case LIKES:
                    presenter.showLikes(tweet);
                    break;
                case FORWARD:
                    presenter.forwardFromFeed(tweet, false);
                    break;
                case OBJECT_SELECTED:
                    if(textObj != null) presenter.objectSelected(tweet, textObj);
                    break;
                case OPEN_FULL_LINK:
                    presenter.openFullLink(tweet, playingInfo);
                    break;
            }
        });
    }

    /**
     * Children are recycled into the pool when the layout manager detaches, and ten items are
     * prefetched, which suits the shared view pools set by the adapter setters.
     */
    private void setRecyclerViewLayoutManager(RecyclerView rv) {
            LinearLayoutManager llm = new LinearLayoutManager(getLifecycleActivity());
            llm.setRecycleChildrenOnDetach(true);
            llm.setInitialPrefetchItemCount(10);
            rv.setLayoutManager(llm);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG,"LEAK1: onPause - entered ") ;

    }
    /**
     * Saves the alert read date if alerts are shown, keeps the page mode for recreation, disposes
     * the event subscription, stops the adapter proxies it holds, unbinds the listeners, and then
     * drops every view reference.
     */
    @Override
    public void onDestroyView() {
        Log.d(TAG,"LEAK1: onDestroyView - entered ") ;
        super.onDestroyView();
        // This must run before chatList is nulled below, since the check reads its adapter.
        if(chatList != null && chatList.getAdapter() == alertAdapter) {
            updateAlertDate(null, true);
        }
        // Cleared together with the guide and preview, so a new view builds a fresh, invalidated
        // background state.
        backgroundState = null;
        guide = null;
        overrideBackgroundData = null;
        if(presenter != null) savedMode = presenter.getDashboardSelectionMode();
        if(adapterDisposable != null) adapterDisposable.dispose();
        if(groupAdapter != null) {
            groupAdapter.stopProxy();
            groupAdapter = null;
        }
        if(forumsAdapter != null) {
            forumsAdapter.stopProxy();
            forumsAdapter = null;
        }
        if(feedAdapter != null) {
            feedAdapter.stopProxy();
            feedAdapter = null;
        }
        if(feedDirectAdapter != null) {
            feedDirectAdapter.stopProxy();
            feedDirectAdapter = null;
        }
        if(dashboardAdapter != null) {
            dashboardAdapter.stopProxy();
            dashboardAdapter.releasePoolStorage();
            dashboardAdapter = null;
        }
        // Unbinding the updater and clearing scroll listeners keeps chatList from calling back
        // into a destroyed view.
        overscrollUpdater.unbind();
        overscrollUpdater.setOnChangeListener(null);
        if(chatList != null)
            chatList.clearOnScrollListeners();
        swipeActions.attachToRecyclerView(null);

        createProfile = null;
        header = null;
        coordinator = null;
        chatList = null;
        profileFeed = null;
        profileForum = null;
        forumCreationFrame = null;
        llFeed = null;
        llForum = null;
        feedsButton = null;
        groupsButton = null;
        forumsButton = null;
        btSetting = null;
        tvTitle = null;
        llBack = null;
        ivChatCreation = null;
        ivForumCreation = null;
        tvFeedNotification = null;
        tvFeedDirectNotification = null;
        tvForumDirectNotification = null;
        tvFeedsListNotification =null;
        tvForumNotification = null;
        tvGroupNotification = null;
        tvPodcastNotification = null;
        alertFrame = null;
        homeShow = null;
        tweetShow = null;
        directShow = null;
        directNotificationFrame = null;
        notificationFeedFrame = null;
        homeForumShow = null;
        directForumShow = null;
        directForumNotificationFrame = null;
        listForumNotificationFrame = null;
        podcastNotificationFrame = null;
        groupPopUpLayout = null;
        forumPopUpLayout = null;
        podcastPopUpLayout = null;
        groupHelpView = null;
        forumHelpView = null;
        podcastHelpView = null;
        groupHelpViewShadow = null;
        forumHelpViewShadow = null;
        podcastHelpViewShadow = null;
        groupHelpViewFrame = null;
        forumHelpViewFrame = null;
        podcastHelpViewFrame = null;
        clFooterLayout = null;
        vFooterShadow = null;
        vFooterLine = null;
        searchButton = null;
        searchButtonSh = null;
        podcastButton = null;
        alertButton = null;
        appBarLayout = null;
        toolbar = null;
        tvPageTitle = null;
        updateSpinnerFrame = null;

        tvGroup = null;
        tvForum = null;
        tvFeed = null;
        tvActivity = null;
        recentFrame = null;
        backgroundDrawee = null;
        backgroundOverlay = null;
        privateIcon = null;
        privateText = null;
        fakeInvisibleBar = null;
    }

    @Override
    public String getTextUnableToRetrieveFeed() {
        return getString(R.string.unable_to_retrieve_feed);
    }

    /**
     * Each message about to appear is passed to presenter.starve.
     */
    @Override
    public void onMessageWillDisplay(Message message) {
        presenter.starve(message);
    }

    @Override
    public void onMessageWillHide(Message message) {
    }

    /**
     * Opens the tapped stream by its class. A Feed opens as a feed group on the feed page (mode 0)
     * and in the feed library on any other page.
     */
    @Override
    public void onSelected(StreamBase stream) {
        if(stream instanceof Channel) {
            presenter.openChatGroup((Channel) stream);
        } else if(stream instanceof Forum) {
            presenter.openForumGroup((Forum) stream);
        } else if(stream instanceof Feed) {
            if(presenter.getPageSelectionMode() == 0)
                presenter.openFeedGroup((Feed) stream, null, false);
            else
                presenter.openFeedLibraryFragment((Feed) stream);
        }
    }

    /**
     * Opens the alert's stream. With a comment id, the comment id becomes the source and the
     * attached message is passed; otherwise the message id is the source and no message is passed.
     * Channels open without either.
     */
    @Override
    public void onAlertSelected(AlertRecord alert) {
        StreamBase stream = alert.getAttachedChannel();
        Message message = alert.getAttachedMessage();
        boolean hasComment = alert.getCommentId() != null;
        String sourceId = hasComment ? alert.getCommentId() : alert.getMessageId();

        if(stream instanceof Channel) {
            presenter.openChatGroup((Channel) stream );
        } else if(stream instanceof Forum) {
            presenter.openForumGroup((Forum) stream, hasComment ? message : null, sourceId);
        } else if(stream instanceof Feed) {
            presenter.openFeedGroup((Feed) stream, hasComment ? message : null, sourceId, false);
        }
    }

    /**
     * Asks the user to create a feed profile first; OK starts feed onboarding through a weak
     * presenter reference and passes openMessages on.
     */
    @Override
    public void feedProfileRequiredDialog(boolean openMessages) {
        WeakReference<MainFragmentPresenter> wPresenter = new WeakReference<>(presenter);
        Dialog dialog = registerDialog(new PopupUtils.Builder(requireContext(), PopupUtils.DialogType.POPUP)
                .body(getString(R.string.please_create_feed_profile))
                .button(getString(R.string.ok),  p -> {
                    MainFragmentPresenter presenter = wPresenter.get();
                    if(presenter == null) return true;
                    presenter.openFeedOnboarding(openMessages);
                    return true;
                })
                .button(getString(R.string.cancel))
                .build());

        dialog.show();
    }
    /**
     * Read by updateEmptyList to decide whether an empty feed page falls back to the dashboard.
     */
    @Override
    public void setFeedSuggestionState(boolean on) {
        suggestionState = on;
    }

    /**
     * Labels the profile button "my feed" when a feed exists and "create profile" otherwise. The
     * button shows when the list is empty or a feed exists.
     */
    @Override
    public void setProfileTool(boolean empty, boolean hasFeed) {
        if(hasFeed)
            createProfile.setText(getString(R.string.my_feed));
        else
            createProfile.setText(getString(R.string.create_profile));
        createProfile.setVisibility(empty || hasFeed ? View.VISIBLE : View.GONE);
        // While the profile button is shown, the page title is moved 1000 pixels up and out of
        // view instead of being hidden; otherwise it returns to place.
        if(empty || hasFeed) {
            tvPageTitle.setTranslationY(-1000f);
        } else {
            tvPageTitle.setTranslationY(0f);
        }
    }

    /**
     * Group page setup. Adapter and background come before the toolbar, badge and scroll updates,
     * and processGuide runs last, once the page's views are in their final state.
     */
    @Override
    public void showGroup() {
        updateHeader(false);
        alertFrame.setVisibility(View.VISIBLE);
        toolbar.setVisibility(View.VISIBLE);
        ivChatCreation.setVisibility(View.VISIBLE);
        btSetting.setVisibility(View.GONE);
        searchButton.setVisibility(View.VISIBLE);
        searchButtonSh.setVisibility(View.VISIBLE);
        forumCreationFrame.setVisibility(View.GONE);
        profileFeed.setVisibility(View.GONE);
        setTitle(getString(R.string.groups), false);
        recentFrame.setVisibility(View.GONE);
        privateIcon.setVisibility(View.VISIBLE);
        privateText.setText(getString(R.string.private_name));
        alertButton.setVisibility(View.VISIBLE);
        llBack.setVisibility(View.GONE);
        setGroupAdapter();
        updateBackground();
        updateToolbarSelected();
        updateNotificationState();
        scrollToTop();
        processGuide();
    }

    /**
     * Forum home page: shows the forum creation frame and public label, selects the forum home
     * button, then follows the same order as showGroup.
     */
    @Override
    public void showForums() {
        updateHeader(false);
        alertFrame.setVisibility(View.VISIBLE);
        toolbar.setVisibility(View.VISIBLE);
        ivChatCreation.setVisibility(View.GONE);
        btSetting.setVisibility(View.GONE);
        searchButton.setVisibility(View.VISIBLE);
        searchButtonSh.setVisibility(View.VISIBLE);
        forumCreationFrame.setVisibility(View.VISIBLE);
        profileFeed.setVisibility(View.GONE);
        setTitle(getString(R.string.forums), false);
        recentFrame.setVisibility(View.GONE);
        privateIcon.setVisibility(View.VISIBLE);
        privateText.setText(getString(R.string.public_name));
        alertButton.setVisibility(View.VISIBLE);
        llBack.setVisibility(View.GONE);
        homeForumSelected();
        setForumsAdapter();
        updateBackground();
        updateToolbarSelected();
        updateNotificationState();
        scrollToTop();
        processGuide();
    }

    /**
     * Forum direct page: same header as forums but without the private label; the alert button and
     * back button are left as they were.
     */
    @Override
    public void showForumDirect() {
        updateHeader(false);
        alertFrame.setVisibility(View.VISIBLE);
        toolbar.setVisibility(View.VISIBLE);
        ivChatCreation.setVisibility(View.GONE);
        btSetting.setVisibility(View.GONE);
        searchButton.setVisibility(View.VISIBLE);
        searchButtonSh.setVisibility(View.VISIBLE);
        forumCreationFrame.setVisibility(View.VISIBLE);
        profileFeed.setVisibility(View.GONE);
        setTitle(getString(R.string.forum_messages), false);
        recentFrame.setVisibility(View.GONE);
        privateIcon.setVisibility(View.GONE);
        privateText.setText(null);
        homeForumDirectSelected();
        setForumDirectAdapter();
        updateBackground();
        updateToolbarSelected();
        updateNotificationState();
        scrollToTop();
        processGuide();
    }

    /**
     * Podcast library page: the settings button shows, and there is no creation frame.
     */
    @Override
    public void showPodcasts() {
        updateHeader(false);
        alertFrame.setVisibility(View.VISIBLE);
        toolbar.setVisibility(View.VISIBLE);
        ivChatCreation.setVisibility(View.GONE);
        btSetting.setVisibility(View.VISIBLE);
        searchButton.setVisibility(View.VISIBLE);
        searchButtonSh.setVisibility(View.VISIBLE);
        forumCreationFrame.setVisibility(View.GONE);
        profileFeed.setVisibility(View.GONE);
        setTitle(getString(R.string.podcast_library), false);
        recentFrame.setVisibility(View.GONE);
        privateIcon.setVisibility(View.GONE);
        btSetting.setVisibility(View.VISIBLE);
        alertButton.setVisibility(View.VISIBLE);
        llBack.setVisibility(View.GONE);
        setPodcastAdapter();
        updateBackground();
        updateToolbarSelected();
        updateNotificationState();
        scrollToTop();
        processGuide();
    }

    /**
     * Alert page: hides the alert, search and creation controls and shows the back button, which
     * calls presenter.onBackButtonClick().
     */
    @Override
    public void showAlerts() {
        updateHeader(false);
        alertFrame.setVisibility(View.GONE);
        toolbar.setVisibility(View.VISIBLE);
        ivChatCreation.setVisibility(View.GONE);
        btSetting.setVisibility(View.VISIBLE);
        searchButton.setVisibility(View.GONE);
        searchButtonSh.setVisibility(View.GONE);
        forumCreationFrame.setVisibility(View.GONE);
        profileFeed.setVisibility(View.GONE);
        setTitle(getString(R.string.alert), false);
        recentFrame.setVisibility(View.GONE);
        privateIcon.setVisibility(View.GONE);
        alertButton.setVisibility(View.GONE);
        llBack.setVisibility(View.VISIBLE);
        setAlertAdapter();
        updateBackground();
        updateToolbarSelected();
        updateNotificationState();
        scrollToTop();
        processGuide();
    }

    /**
     * Both hooks only offer the page's help popup, mode 0 for the feed and mode 2 for forums.
     */
    @Override
    public void preShowFeed() {
        possiblyShowHelpPopup(0);
    }
    @Override
    public void preShowForum() {
        possiblyShowHelpPopup(2);
    }

    /**
     * Feed channel list page: feed profile picture visible, feed view button selected.
     */
    @Override
    public void showFeedChannels() {
        updateHeader(false);
        alertFrame.setVisibility(View.VISIBLE);
        toolbar.setVisibility(View.VISIBLE);
        ivChatCreation.setVisibility(View.GONE);
        btSetting.setVisibility(View.GONE);
        searchButton.setVisibility(View.VISIBLE);
        forumCreationFrame.setVisibility(View.GONE);
        profileFeed.setVisibility(View.VISIBLE);
        privateIcon.setVisibility(View.GONE);
        alertButton.setVisibility(View.VISIBLE);
        setTitle(getString(R.string.feeds), false);
        recentFrame.setVisibility(View.GONE);
        homeTweetSelected();
        setFeedAdapter();
        updateBackground();
        updateToolbarSelected();
        updateNotificationState();
        scrollToTop();
        processGuide();
    }

    /**
     * Feed direct page: feed profile picture visible, direct button selected.
     */
    @Override
    public void showFeedDirect() {
        updateHeader(false);
        alertFrame.setVisibility(View.VISIBLE);
        toolbar.setVisibility(View.VISIBLE);
        ivChatCreation.setVisibility(View.GONE);
        btSetting.setVisibility(View.GONE);
        searchButton.setVisibility(View.VISIBLE);
        forumCreationFrame.setVisibility(View.GONE);
        profileFeed.setVisibility(View.VISIBLE);
        privateIcon.setVisibility(View.GONE);
        setTitle(getString(R.string.feed_messages), false);
        recentFrame.setVisibility(View.GONE);
        homeDirectSelected();
        setFeedDirectAdapter();
        updateBackground();
        updateToolbarSelected();
        updateNotificationState();
        scrollToTop();
        processGuide();
    }

    /**
     * Collapses the toolbar to zero height instead of hiding it; false restores wrap-content.
     */
    private void updateHeader(boolean hidden) {
        ViewGroup.LayoutParams params = toolbar.getLayoutParams();
        if(hidden) {
            params.height = 0;
        } else {
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        toolbar.setLayoutParams(params);
    }

    /**
     * The dashboard is the only page with a zero-height toolbar and a hidden in-page title.
     */
    @Override
    public void showFeedDashboard() {
        updateHeader(true);
        alertFrame.setVisibility(View.VISIBLE);
        ivChatCreation.setVisibility(View.GONE);
        btSetting.setVisibility(View.GONE);
        searchButton.setVisibility(View.VISIBLE);
        forumCreationFrame.setVisibility(View.GONE);
        profileFeed.setVisibility(View.VISIBLE);
        alertButton.setVisibility(View.VISIBLE);
        setTitle(getString(R.string.feeds), true);
        privateIcon.setVisibility(View.GONE);
        homeFeedSelected();
        setDashboardAdapter();
        updateBackground();
        updateToolbarSelected();
        updateNotificationState();
        scrollToTop();
        processGuide();
    }

    /**
     * The group and forum badges show counts, while the tab badges show only their frame as a dot.
     * The feed badge adds channel and direct counts; example: 3 + 2 shows a dot for 5. The forum
     * badge adds forum and forum direct counts, so 3 + 2 shows "5".
     */
    @Override
    public void updateUnreadNotification(SHOperationManager.UnreadData data) {
        setUnreadNotification(tvFeedNotification, data.getFeedChannel() + data.getFeedDirect(), true);
        setUnreadNotification(tvForumNotification, data.getForum() + data.getForumDirect(), false);
        setUnreadNotification(tvGroupNotification, data.getGroup(), false);
        setUnreadNotification(tvFeedsListNotification, data.getFeedChannel(), true);
        setUnreadNotification(tvFeedDirectNotification, data.getFeedDirect(), true);
        setUnreadNotification(tvForumDirectNotification, data.getForumDirect(), true);
        // The alert frame turns red when any alert is unread and transparent otherwise.
        alertFrame.setBackgroundResource(data.getAlerts() > 0 ? R.color.hm_red : R.color.trans);
    }

    @Override
    public void updatePodcastUnread(int count) {
        setUnreadNotification(tvPodcastNotification, count, true);
    }

    /**
     * Badge rule: a count of 0 or less hides the text and its RoundedFrameLayout parent. A
     * positive count shows the parent; the text shows the suffixed number only when showOnTabs is
     * false.
     */
    private void setUnreadNotification(TextView tv, int number, boolean showOnTabs) {
        RoundedFrameLayout view = null;
        if(tv.getParent() instanceof RoundedFrameLayout)
            view = (RoundedFrameLayout) tv.getParent();

        if(number > 0) {
            if(showOnTabs) {
                tv.setVisibility(View.GONE);
            } else {
                tv.setText(StringUtils.suffixedNumber(number));
                tv.setVisibility(View.VISIBLE);
            }
            if(view != null)
                view.setVisibility(View.VISIBLE);
        } else {
            tv.setVisibility(View.GONE);
            if(view != null) view.setVisibility(View.GONE);
        }
    }

    /**
     * A selected icon has no tint and shows its own drawable colours; an unselected one gets
     * unselectedTint.
     */
    private void setSelected(ImageView imageView, boolean selected, int unselectedTint) {
        imageView.setSelected(selected);
        updateSelected(imageView, unselectedTint);
    }

    private void updateSelected(ImageView imageView, int unselectedTint) {
        if(imageView.isSelected()) {
            imageView.setColorFilter(null);
        } else {
            imageView.setColorFilter(unselectedTint);
        }
    }

    /**
     * Text colour only; selection state is not stored on the TextView.
     */
    private void setSelected(TextView textView, boolean selected, int colorOn, int colorOff) {
        textView.setTextColor(selected ? colorOn : colorOff);
    }

    /**
     * Colours the footer and tints the tab and bar buttons for the current palette and page mode.
     * Modes map to tabs: 0 feed, 1 group, 2 forum, 3 alerts, 4 podcast.
     */
    private void updateToolbarSelected() {
        BackgroundState state = getBackgroundState();
        StreamPalette palette = state.palette;
        StreamPalette.State palState = state.state;
        int drawableOff = ContextCompat.getColor(requireContext(), R.color.black);
        int textSelectedColor = ContextCompat.getColor(requireContext(), R.color.white);
        int textColorOff = ContextCompat.getColor(requireContext(), R.color.gray_text);
        // With a loaded background, a light wallpaper keeps the light footer shade unless the
        // guide is showing the footer. A dark wallpaper, or a guided footer, gets the dark shade
        // and white unselected tints. The shadow and line are hidden and unselected text uses the
        // same colour as the icons.
        if(palState.isBackgroundLoaded && StreamPalette.hasBackground(palette)) {
            if(StreamPalette.isDarkTextCombined(palette, false, false)) {
                if (!guide.checkViews(clFooterLayout)) {
                    clFooterLayout.setBackgroundResource(R.color.bottom_shade2);
                } else {
                    clFooterLayout.setBackgroundResource(R.color.black_shade2);
                    drawableOff = textSelectedColor;
                }
            } else {
                clFooterLayout.setBackgroundResource(R.color.black_shade2);
                drawableOff = textSelectedColor;
            }
            vFooterShadow.setVisibility(View.GONE);
            vFooterLine.setVisibility(View.GONE);
            textColorOff = drawableOff;
        } else {
            clFooterLayout.setBackgroundResource(R.color.white);
            // Plain background: white footer, with the shadow only on the feed home page (home
            // selected in mode 0) and the line on every other page.
            if(homeShow.isSelected() && presenter.getPageSelectionMode() == 0) {
                vFooterShadow.setVisibility(View.VISIBLE);
                vFooterLine.setVisibility(View.GONE);
            } else {
                vFooterShadow.setVisibility(View.GONE);
                vFooterLine.setVisibility(View.VISIBLE);
            }
        }
        // Bar buttons the guide is showing use white as their unselected tint, so they stay
        // visible over the guide overlay.
        if(guide.checkViews(homeShow, tweetShow)) {
            updateSelected(homeShow, textSelectedColor);
            updateSelected(tweetShow, textSelectedColor);
        } else {
            updateSelected(homeShow, drawableOff);
            updateSelected(tweetShow, drawableOff);
        }
        if(guide.checkViews(directShow)) {
            updateSelected(directShow, textSelectedColor);
        } else {
            updateSelected(directShow, drawableOff);
        }
        if(guide.checkViews(homeForumShow)) {
            updateSelected(homeForumShow, textSelectedColor);
        } else {
            updateSelected(homeForumShow, drawableOff);
        }
        if(guide.checkViews(directForumShow)) {
            updateSelected(directForumShow, textSelectedColor);
        } else {
            updateSelected(directForumShow, drawableOff);
        }
        boolean group_on = (presenter.getPageSelectionMode() == 1);
        boolean forum_on = (presenter.getPageSelectionMode() == 2);
        boolean feed_on = (presenter.getPageSelectionMode() == 0);
        boolean alerts_on = (presenter.getPageSelectionMode() == 3);
        boolean podcast_on = (presenter.getPageSelectionMode() == 4);
        // Tab labels use drawableOff when selected and textColorOff when not. On a plain
        // background that is black against gray; with a wallpaper both are the same colour.
        setSelected(tvGroup, group_on, drawableOff, textColorOff);
        setSelected(tvForum, forum_on, drawableOff, textColorOff);
        setSelected(tvFeed, feed_on, drawableOff, textColorOff);
        setSelected(tvActivity, podcast_on, drawableOff, textColorOff);
        setSelected(groupsButton, group_on, drawableOff);
        setSelected(forumsButton, forum_on, drawableOff);
        setSelected(feedsButton, feed_on, drawableOff);
        setSelected(alertButton, alerts_on, drawableOff);
        setSelected(podcastButton, podcast_on, drawableOff);
    }

    /**
     * The placeholder bar always takes the opposite visibility of the feed bar.
     */
    @Override
    public void setFeedLayoutVisible(boolean visible) {
        llFeed.setVisibility(visible ? View.VISIBLE : View.GONE);
        fakeInvisibleBar.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    /**
     * Same rule for the forum bar; both bars share the single placeholder view.
     */
    @Override
    public void setForumLayoutVisible(boolean visible) {
        llForum.setVisibility(visible ? View.VISIBLE : View.GONE);
        fakeInvisibleBar.setVisibility(visible ? View.GONE : View.VISIBLE);
    }
}
