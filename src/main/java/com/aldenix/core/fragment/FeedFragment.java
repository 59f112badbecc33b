/*
 * Shows one feed: a collapsible header with the feed's name, counts, bio, link and avatar sits
 * above a message list, and a FeedPresenter drives it through the FeedFragmentView callbacks.
 * onCreateView creates the presenter before bindWidget, because the adapter built there wraps the
 * presenter's message proxy. It then calls setup and resume, and subscribes to the adapter's event
 * bus last. updateStreamBase fills the header, while setHeaderBackground and updatePalette choose
 * a light or dark color scheme. messagesUpdated and the scroll listeners share stickToTop and
 * stickMessageId to decide where the list rests, and a Guide overlay wrapping the root view shows
 * tooltips after each feed update.
 */
package com.aldenix.core.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.annotation.UiThread;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.google.android.material.appbar.AppBarLayout;
import com.aldenix.core.R;
import com.aldenix.core.adapter.MessagesAdapter;
import com.aldenix.core.fragment.base.BaseToolbarFragment;
import com.aldenix.core.guide.Guide;
import com.aldenix.core.guide.GuideGroup;
import com.aldenix.core.helper.FontHelper;
import com.aldenix.core.helper.FrescoHelper;
import com.aldenix.core.helper.OverscrollUpdater;
import com.aldenix.core.helper.StringUtils;
import com.aldenix.core.helper.UiUtil;
import com.aldenix.core.helper.tagging.TextControllerDetector;
import com.aldenix.core.managers.SHUserManager;
import com.aldenix.core.managers.utils.ChannelUtils;
import com.aldenix.core.managers.utils.MediaUtils;
import com.aldenix.core.managers.utils.PoolProvider;
import com.aldenix.core.model.Feed;
import com.aldenix.core.model.Message;
import com.aldenix.core.model.base.PacketBase;
import com.aldenix.core.model.base.StreamBase;
import com.aldenix.core.model.base.StreamPalette;
import com.aldenix.core.mvp.model.MessageUiEvent;
import com.aldenix.core.mvp.presenter.FeedPresenter;
import com.aldenix.core.mvp.presenter.MediaMessagePresenter;
import com.aldenix.core.mvp.view.contract.FeedFragmentView;
import com.aldenix.core.mvp.view.contract.cells.CellParentView;
import com.aldenix.core.ui.guide.GuideManager;
import com.aldenix.core.ui.navigation.NavigationAction;
import com.aldenix.core.ui.navigation.actions.ActionGoChat;
import com.aldenix.core.ui.navigation.actions.extra.ActionExtraArgs;
import com.aldenix.core.ui.navigation.actions.extra.ActionExtraMediaEdit;
import com.aldenix.core.ui.utils.PopupUtils;
import com.aldenix.core.ui.utils.ScalableDrawableSpan;
import com.aldenix.core.viewholders.cells.items.player.PlayerSupport;
import com.aldenix.core.views.BetterRecyclerView;
import com.aldenix.core.views.FlowerProgress;

import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.Subject;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;

/**
 * Serves as the presenter's view, as the adapter's listener for messages about to be displayed or
 * hidden, and as the guide's listener. Most callbacks reach the fragment through a WeakReference,
 * and onDestroyView drops every view reference.
 */
public class FeedFragment extends BaseToolbarFragment implements FeedFragmentView, MessagesAdapter.Listener, Guide.GuideListener {

    private static final String TAG = "FeedFragment";
    /**
     * Bundle key for the id of the message the list should keep in view. It is saved as an empty
     * string when there is none, and onCreateView turns an empty value back into null.
     */
    protected static final String KEY_STICK_ID = "KEY_STICK_ID";

    private AppBarLayout appBarLayout;

    private FeedPresenter presenter;

    /**
     * Reports overscroll of chatList to the spinner listener set in bindSpinner. The app bar
     * offset listener enables it only while the header is fully expanded (offset 0), and
     * onDestroyView unbinds it.
     */
    private final OverscrollUpdater overscrollUpdater = new OverscrollUpdater();
    private BetterRecyclerView chatList;

    private ImageButton btBack;
    private ImageButton btBackSh;
    private TextView btJoin;

    private TextView tvName, tvBio, feedUrl, feedDisclaimer;
    private ImageView ivFeedPodcasts, ivFeedForums;
    private TextView tvPosts, tvFeedForums, tvFollowing, tvFollowers, tvPodcasts;
    private SimpleDraweeView feedImage;
    /**
     * Holds the verified feed's name plus one trailing character that carries the claim span. It
     * is null for unverified feeds, and then updateFeedSpanIfNeeds only records which span is
     * current.
     */
    private SpannableString feedSpannableString = null;

    private MessagesAdapter msgAdapter;
    /**
     * True while the list should follow the last adapter position, which the reversed layout puts
     * at the top of the screen. A top reached by scrolling sets it; scrolling away from the top in
     * the middle of the list clears it.
     */
    private boolean stickToTop = true;
    /**
     * When set, messagesUpdated scrolls to this message instead of following the last item. Any
     * real user scroll and stickToLast clear it; the forward actions set it so the list returns to
     * the forwarded message.
     */
    private String stickMessageId = null;
    /**
     * Pixel size of the square avatar request, read from R.dimen.conv_image in onCreateView.
     */
    private int feedImageSize = 0;
    /**
     * Tracks whether the header was fully expanded, so restoreScroll can put it back in the same
     * state.
     */
    private boolean savedHeaderExpand = true;

    /**
     * Subscription to the adapter's event bus made in bindAdapterEvent. onDestroyView disposes it
     * and sets it back to null.
     */
    private Disposable adapterDisposible = null;
    /**
     * Built once per fragment instance by the field initializer and passed to every FeedPresenter
     * this fragment creates, so it outlives view recreation.
     */
    private final MediaMessagePresenter.ProxyStore proxyStore = new MediaMessagePresenter.ProxyStore(
            false, true, false
    );

    // models
    @Nullable
    private Feed lastFeed = null;

    // guide
    private Guide guide = null;
    /**
     * Built lazily and only once by prepareGuide. It maps a tooltip id to the handler run when
     * that tooltip is clicked.
     */
    @Nullable
    private GuideManager.TooltipClickProvider tooltipClickProvider = null;

    // claiming
    private ScalableDrawableSpan claimSpan;
    private ScalableDrawableSpan claimSpanWhite;
    private ForegroundColorSpan claimClearSpan;
    /**
     * The span that is on, or about to go on, the name's trailing character. It starts as a
     * transparent color span, which hides that character until updatePalette picks one of the two
     * claim icon spans.
     */
    private Object currentClaimSpan;

    // background
    private SimpleDraweeView headerBackgroundDrawee;
    private FlowerProgress headerBackgroundProgress;
    private View headerBackgroundOverlay;

    /**
     * Navigation hint from the extra arguments. It selects the one-off dialogs shown in
     * onCreateView, and IGNORE_GUIDE turns off processGuide.
     */
    private ActionGoChat.Hint hint;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The guide wraps the root view, and onCreateView returns the guide instead of the root,
        // so the wrapped view becomes the fragment's view.
        View root = super.onCreateView(inflater, container, savedInstanceState);
        guide = Guide.wrap(root);
        guide.addWeakListener(this);
        guide.setFadeColor(ContextCompat.getColor(requireContext(), R.color.guide_overlay_dark));
        guide.setClickOutsideHidesGuide(true);
        guide.setActionViewLayout(R.layout.guide_gotit);

        // Two variants of the same claim icon, for dark and for light text. updateFeedSpanIfNeeds
        // swaps between them by identity.
        claimSpan = new ScalableDrawableSpan(ContextCompat.getDrawable(requireContext(), R.drawable.ic_claim), 0.2f, 0f, 0.6f);
        claimSpanWhite = new ScalableDrawableSpan(ContextCompat.getDrawable(requireContext(), R.drawable.ic_claim_white), 0.2f, 0f, 0.6f);

        claimClearSpan = new ForegroundColorSpan(Color.TRANSPARENT);
        currentClaimSpan = claimClearSpan;

        // Derived values come before the presenter exists, so anything that needs them during
        // setup can already read them.
        feedImageSize = requireContext().getResources().getDimensionPixelSize(R.dimen.conv_image);

        Bundle args = getArguments();
        Bundle extraArgs = NavigationAction.getWeakArgs(args);

        // A Feed kept from an earlier view of this same instance wins over the one packed in the
        // arguments. The result may be null, and the feed-specific dialogs below are then skipped.
        Feed fdParsed = lastFeed != null ? lastFeed : (Feed) ChannelUtils.unpack(args);

        hint = ActionGoChat.getHint(extraArgs);
        // The arguments only fill the id when it is still unset, so a value kept from an earlier
        // view of this instance is not overwritten.
        if (stickMessageId == null) {
            stickMessageId = ActionGoChat.getMessageStickId(extraArgs);
        }

        // Saved state overrides both sources. The empty string written by onSaveInstanceState
        // stands for no message.
        if (savedInstanceState != null) {
            stickMessageId = savedInstanceState.getString(KEY_STICK_ID);
            if (stickMessageId != null && stickMessageId.isEmpty()) {
                stickMessageId = null;
            }
        }

        // The presenter must exist before bindWidget, because the adapter created there calls
        // presenter.getMessageProxy().
        setPresenterBase(new FeedPresenter(this, getBaseToolBarPresenter(), stickMessageId, proxyStore));
        presenter = (FeedPresenter) getPresenterBase();

        bindWidget(root);

        // Runs after bindWidget, because presenter callbacks such as updateStreamBase and
        // messagesUpdated write into the bound views.
        presenter.setup(fdParsed);
        presenter.resume();


        // Both wallpaper-related hints lead to the inherited wallpaper color check.
        if (hint == ActionGoChat.Hint.AFTER_SET_WALLPAPER || hint == ActionGoChat.Hint.AFTER_CREATE_WITH_WP) {
            checkWallpaperColorMessage();
        }

        if (fdParsed != null) {
            if (hint == ActionGoChat.Hint.AFTER_CREATE_WITH_WP || hint == ActionGoChat.Hint.AFTER_CREATE) {
                // A non-null, non-empty RSS link selects the RSS variant of the creation message.
                successFeedCreatedDialog(
                        fdParsed.getRssLink() != null && !fdParsed.getRssLink().isEmpty());
            } else if (hint == ActionGoChat.Hint.AFTER_ENABLE_FEED_FORUMS || hint == ActionGoChat.Hint.AFTER_DISABLE_FEED_FORUMS) {
                // Starts with the disabled text; only the enable hint switches it to the enabled
                // text.
                @StringRes int feedForumMessageId = R.string.feed_forums_disabled;

                if (hint == ActionGoChat.Hint.AFTER_ENABLE_FEED_FORUMS) {
                    feedForumMessageId = R.string.feed_forums_enabled;
                }

                final Dialog dialog = new PopupUtils.Builder(requireContext(), PopupUtils.DialogType.POPUP)
                        .title(getString(feedForumMessageId))
                        .button(getString(R.string.ok))
                        .build();
                registerDialog(dialog).show();
            } else if (hint == ActionGoChat.Hint.AFTER_DELETE_FEED_FORUMS) {
                final Dialog dialog = new PopupUtils.Builder(requireContext(), PopupUtils.DialogType.POPUP)
                        .title(getString(R.string.feed_forums_deleted))
                        .button(getString(R.string.ok))
                        .build();
                registerDialog(dialog).show();

            }
        }

        // Must follow bindWidget, where msgAdapter is created; earlier it would still be null.
        bindAdapterEvent();

        // A join requested through navigation runs right away, as if the join button had been
        // tapped.
        if (ActionGoChat.getJoinAfter(extraArgs)) {
            presenter.onJoinClick();
        }
        // Returning the guide instead of root keeps the overlay wrapper as the top-level view.
        return guide;
    }

    private void successFeedCreatedDialog(boolean hasRss) {
        if (hasRss) {
            showSuccessDialog(getString(R.string.feed_created_rss));
        } else {
            showSuccessDialog(getString(R.string.feed_created));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // A missing id is written as an empty string, which onCreateView maps back to null on
        // restore.
        outState.putString(KEY_STICK_ID, stickMessageId != null ? stickMessageId : "");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        // Drops view-bound state only. The presenter, lastFeed, stickMessageId, stickToTop and
        // tooltipClickProvider stay on the instance and are reused if the view is created again.
        super.onDestroyView();

        // With guide null, processGuide returns false until onCreateView wraps a new root.
        guide = null;

        btBack = null;
        btBackSh = null;

        appBarLayout = null;

        if (adapterDisposible != null) {
            // Ends the event bus subscription first, so no adapter event reaches the fragment
            // while the adapter is being torn down.
            adapterDisposible.dispose();
            adapterDisposible = null;
        }

        if (msgAdapter != null) {
            // stopProxy pairs with startProxy in bindWidget, and releasePoolStorage goes with the
            // shared cell pool set on chatList.
            msgAdapter.stopProxy();
            msgAdapter.releasePoolStorage();
            msgAdapter = null;
        }

        // Removes the spinner listener as well, since that lambda holds the spinner views.
        overscrollUpdater.unbind();
        overscrollUpdater.setOnChangeListener(null);

        if (chatList != null) {
            // Clears the scroll listener added in bindWidget before the list reference is dropped.
            chatList.clearOnScrollListeners();
        }
        chatList = null;
        feedUrl = null;
        btJoin = null;
        feedImage = null;
        tvBio = null;

        tvName = null;
        tvFollowers = null;
        tvFollowing = null;
        tvPosts = null;

        ivFeedForums = null;
        tvFeedForums = null;
        feedDisclaimer = null;

        headerBackgroundDrawee = null;
        headerBackgroundProgress = null;
        headerBackgroundOverlay = null;
    }

    // ---------------------------------------
    // GuideListener
    // ---------------------------------------

    @Override
    public void onGuideStart() {
        // Reloads the palette when a guide starts and again when one is hidden.
        presenter.reloadPalette();
    }

    @Override
    public void onGuideHidden(GuideGroup guideGroup) {
        presenter.reloadPalette();
    }

    @Override
    public void onGuideFailed(GuideGroup guideGroup) {
        // A failed guide group hides the last guide through the manager.
        GuideManager.getInstance().hideLastGuide(guide);
    }

    /**
     * Completion saves the finished guide before calling processGuide, which may then show the
     * next tooltip in the order that processGuide checks.
     */
    @Override
    public void onGuideComplete() {
        // reload colors from user-supplied wallpaper
        presenter.reloadPalette();

        // guide comes with one of GOT IT! options
        GuideManager.getInstance().saveLastGuide();

        // should be called at the end
        processGuide();
    }

    @SuppressWarnings("ConstantConditions,RedundantSuppression")
    private void prepareGuide() {
        if (tooltipClickProvider != null) {
            return;
        }

        WeakReference<FeedFragment> reference = new WeakReference<>(this);

        // Paired ids share one action; the admin variant and the plain variant differ only in the
        // id that gets saved.
        tooltipClickProvider = tooltipId -> {
            switch (tooltipId) {
                case "FEED_FEED_FORUM":
                case "FEED_MY_FEED_FORUM":
                    return guideGroup -> {
                        FeedFragment self = reference.get();
                        if (self == null) {
                            return;
                        }

                        self.presenter.openFeedForums();
                        GuideManager.getInstance().saveGuide(tooltipId);
                    };
                case "FEED_SETTINGS":
                case "FEED_MY_SETTINGS":
                    return guideGroup -> {
                        FeedFragment self = reference.get();
                        if (self == null) {
                            return;
                        }

                        self.presenter.openSettingFragment();
                        GuideManager.getInstance().saveGuide(tooltipId);
                    };
                case "FEED_JOIN":
                    return guideGroup -> {
                        FeedFragment self = reference.get();
                        if (self == null) {
                            return;
                        }

                        self.presenter.onJoinClick();
                        GuideManager.getInstance().saveGuide(tooltipId);
                    };
            }

            return null;
        };
    }

    /**
     * Returns whether a tooltip was shown. It does nothing without a guide, with the IGNORE_GUIDE
     * hint, or while a guide is active. A feed with no subscription gets FEED_JOIN. Otherwise the
     * settings tooltip is tried, admin or plain. If showGuide refuses it and the feed allows
     * forums, the forum tooltip is tried next. For example, an admin of a subscribed feed with
     * forums allowed whose settings tooltip is refused gets FEED_MY_FEED_FORUM.
     */
    private boolean processGuide() {
        if (guide == null) {
            return false;
        }

        if (hint == ActionGoChat.Hint.IGNORE_GUIDE) {
            return false;
        }

        // Builds the provider before the active check, so it exists even when nothing is shown on
        // this call.
        prepareGuide();

        if (guide.isActive()) {
            return false;
        }

        final boolean isAdmin = presenter.isAdmin();
        final GuideManager guideManager = GuideManager.getInstance();

        boolean shown;
        // A null lastFeed skips the join tooltip and goes straight to the settings branch.
        if (lastFeed != null && lastFeed.getSubscription() == null) {
            shown = guideManager.showGuide("FEED_JOIN", guide, tooltipClickProvider);
        } else {
            shown = guideManager.showGuide(
                    isAdmin
                            ? "FEED_MY_SETTINGS"
                            : "FEED_SETTINGS",
                    guide,
                    tooltipClickProvider);

            if (!shown) {
                if (lastFeed != null && lastFeed.getAllowFeedForums()) {
                    shown = guideManager.showGuide(
                            isAdmin
                                    ? "FEED_MY_FEED_FORUM"
                                    : "FEED_FEED_FORUM",
                            guide,
                            tooltipClickProvider
                    );

                    // A shown forum tooltip also calls stickToLast, which scrolls to the last item
                    // and expands the header.
                    if (shown) {
                        stickToLast();
                    }
                }
            }
        }

        return shown;
    }

    @Override
    protected boolean handlesTopPaddingItself() {
        // True here; header views get their top margin through addToAutoUpdateMarginTop in
        // bindWidget instead.
        return true;
    }

    @Override
    public void newMessageCome(Message msg, boolean stick) {
        // Only clears the remote flag on the incoming message; the list position is left to
        // messagesUpdated.
        if (msg.isRemote())
            msg.setRemote(false);
    }

    @Override
    protected boolean isRecentUp() {
        // Returns true for this screen.
        return true;
    }

    /**
     * The recent arrow shows only when all three hold: the list is not sticking, it can still
     * scroll up toward the last item, and the proxy has at least one message. For example, a user
     * who scrolled away in a list of 20 messages sees the arrow until they return to the top.
     */
    private void updateRecent() {
        if (chatList == null) {
            return;
        }

        if (!stickToTop
                && chatList.canScrollVertically(-1)
                && presenter.getMessageProxy().getSize() > 0) {
            setRecentVisible(true);
        } else {
            setRecentVisible(false);
        }
    }

    private void expandHeader(boolean expand) {
        // Expands or collapses without animation; restoreScroll and the empty-list case rely on it
        // taking effect at once.
        appBarLayout.setExpanded(expand, false);
    }

    /**
     * With no messages, the coordinator stops passing scroll on and the header is forced open. A
     * stick id wins over stickToTop: the list jumps to that message only once the proxy knows its
     * position (index 0 or more), and then stops sticking. An id not yet loaded gives -1 and is
     * tried again on the next update. Without an id, a sticking list jumps to the last adapter
     * position.
     */
    @Override
    public void messagesUpdated() {
        if (presenter.getMessageProxy().getSize() == 0) {
            coordinatorLayout.setPassScrolling(false);
            expandHeader(true);
        } else {
            coordinatorLayout.setPassScrolling(true);
        }

        if (stickMessageId != null) {
            int itemPos = presenter.getMessageProxy().getItemPositionById(stickMessageId);
            if (itemPos >= 0) {
                chatList.scrollToPosition(itemPos);
                stickToTop = false;
            }
        } else {

            if (stickToTop && stickMessageId == null) {
                chatList.scrollToPosition(msgAdapter.getItemCount() - 1);
            }

        }

        updateRecent();
    }

    @Override
    public void onMessageWillHide(Message msg) {

    }

    @Override
    public void onMessageWillDisplay(Message msg) {
        // Each message about to be displayed is handed to presenter.starve.
        presenter.starve(msg);
    }

    /**
     * Returns to the default position. It clears the stick id, turns sticking back on, hides the
     * arrow, scrolls to the last item and expands the header with animation.
     */
    @Override
    public void stickToLast() {
        stickMessageId = null;
        stickToTop = true;
        setRecentVisible(false);
        chatList.scrollToPosition(msgAdapter.getItemCount() - 1);

        if (appBarLayout != null)
            appBarLayout.setExpanded(true, true);

        // Posted rather than set at once, because the offset listener also writes this field and
        // reports false until the animated expansion reaches offset 0.
        handler.post(() -> savedHeaderExpand = true);
    }

    @Override
    protected void recentArrowClick() {
        stickToLast();
    }

    @Override
    public void restoreScroll() {
        // Nothing is restored while a guide is active.
        if (guide.isActive()) {
            return;
        }

        // The header is restored from savedHeaderExpand. updateRecent is posted so it reads the
        // list after layout, and messagesUpdated then applies the stick rules again.
        chatList.restorePosition();
        expandHeader(savedHeaderExpand);
        handler.post(this::updateRecent);
        messagesUpdated();
    }

    @Override
    public void updateTypingText(List<String> users) {
        // ignored
    }

    @Override
    public void updateUnreadMessages(String seenMessageId, int unreadMessages) {
        // ignored
    }

    @Override
    protected View attachContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with attachToRoot true, so the returned view is the container that now holds
        // the layout.
        return inflater.inflate(R.layout.feed_fragment, container, true);
    }

    @Override
    public void addMediaToGallery(File file) {
        super.addMediaToGallery(file);
    }

    /**
     * Drives the overscroll spinner. It is visible only while progress is above 0, progress also
     * sets its alpha, and the icon turns by progress times 180 degrees (progress 0.5 gives 90
     * degrees). When the pull is full, the icon is swapped for the progress view and the updater
     * is deactivated 1000 ms later through a weak reference.
     */
    private void bindSpinner(View view) {

        overscrollUpdater.bind(chatList);

        View spLayout = view.findViewById(R.id.rl_update_spinner);
        View spIcon = view.findViewById(R.id.iv_update_spinner);
        View spProfess = view.findViewById(R.id.fp_update_spinner);
        WeakReference<FeedFragment> reference = new WeakReference<>(this);
        overscrollUpdater.setOnChangeListener((translation, progress, isFull) -> {

            spLayout.setVisibility(progress > 0 ? View.VISIBLE : View.GONE);
            spLayout.setAlpha(progress);
            spLayout.setTranslationY(translation);

            spIcon.setRotation(progress * 180f);

            if (isFull) {
                spIcon.setVisibility(View.GONE);
                spProfess.setVisibility(View.VISIBLE);

                handler.postDelayed(() -> {
                    FeedFragment self = reference.get();
                    if (self == null) {
                        return;
                    }

                    self.overscrollUpdater.deactivate();
                }, 1000);

            } else {
                spIcon.setVisibility(View.VISIBLE);
                spProfess.setVisibility(View.GONE);
            }
        });
    }

    @SuppressLint({"ClickableViewAccessibility", "SetTextI18n", "RestrictedApi", "ValidFragment"})
    private void bindWidget(View view) {
        WeakReference<FeedFragment> wSelf = new WeakReference<>(this);

        View headerSpacer = view.findViewById(R.id.header_spacer);
        btBack = view.findViewById(R.id.llBack);
        btBackSh = view.findViewById(R.id.llBackSh);
        tvName = view.findViewById(R.id.tv_name);
        feedUrl = view.findViewById(R.id.feed_url);
        feedUrl.setTypeface(FontHelper.getNormalTypeface());
        feedDisclaimer = view.findViewById(R.id.feed_disclaimer);
        feedDisclaimer.setTypeface(FontHelper.getBoldTypeface());
        tvBio = view.findViewById(R.id.tv_bio);
        tvBio.setTypeface(FontHelper.getNormalTypeface());
        ivFeedPodcasts = view.findViewById(R.id.ivFeedPodcasts);
        tvPodcasts = view.findViewById(R.id.feed_podcasts);
        tvPodcasts.setTypeface(FontHelper.getBoldTypeface());
        chatList = view.findViewById(R.id.chatList);
        btJoin = view.findViewById(R.id.btJoin);
        appBarLayout = view.findViewById(R.id.app_bar);

        tvName.setEllipsize(TextUtils.TruncateAt.END);
        tvName.setTypeface(FontHelper.getBoldTypeface());
        tvPosts = view.findViewById(R.id.tvPosts);
        tvPosts.setTypeface(FontHelper.getBoldTypeface());
        tvFollowers = view.findViewById(R.id.tvFollowers);
        tvFollowers.setTypeface(FontHelper.getBoldTypeface());
        tvFollowing = view.findViewById(R.id.tvFollowing);
        tvFollowing.setTypeface(FontHelper.getBoldTypeface());
        tvFeedForums = view.findViewById(R.id.tvFeedForums);
        tvFeedForums.setTypeface(FontHelper.getBoldTypeface());
        ivFeedForums = view.findViewById(R.id.ivFeedForums);
        feedImage = view.findViewById(R.id.tvFeedImage);

        headerBackgroundDrawee = view.findViewById(R.id.header_background_image);
        headerBackgroundProgress = view.findViewById(R.id.header_background_spinner);
        headerBackgroundOverlay = view.findViewById(R.id.header_background_overlay);

        // startProxy here pairs with stopProxy in onDestroyView.
        msgAdapter = new MessagesAdapter(presenter.getMessageProxy(), CellParentView.Appearance.FEED);
        msgAdapter.setListener(this);
        msgAdapter.startProxy();

        // The recycled view pool is shared per adapter appearance; onDestroyView calls
        // releasePoolStorage on the adapter.
        chatList.setRecycledViewPool(PoolProvider.getCellPool(msgAdapter.getAppearance()));
        chatList.swapAdapter(msgAdapter, false);
        // With no item animator, the scrollToPosition jumps in messagesUpdated and stickToLast are
        // not mixed with change animations.
        chatList.setItemAnimator(null);

        LinearLayoutManager chatListLayoutManager = new LinearLayoutManager(getContext());
        chatListLayoutManager.setRecycleChildrenOnDetach(true);
        chatListLayoutManager.setStackFromEnd(true);
        // With reverse layout, adapter position 0 sits at the bottom and the last position at the
        // top. That is why stickToLast scrolls to getItemCount() - 1 and why
        // canScrollVertically(-1) tests for the last item.
        chatListLayoutManager.setReverseLayout(true);
        chatListLayoutManager.setInitialPrefetchItemCount(10);
        chatList.setLayoutManager(chatListLayoutManager);
        chatList.setHasFixedSize(true);
        chatList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(final RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                final FeedFragment self = wSelf.get();

                if (self == null) {
                    return;
                }

                // RecyclerView also calls onScrolled after layout changes and scrollToPosition
                // while the state is idle. Ignoring those calls means only real scrolling clears
                // stickMessageId and changes stickToTop.
                if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                    return;
                }

                self.updateRecent();
                self.stickMessageId = null;

                // Reaching the top turns sticking on. In the middle of the list, a positive dy
                // moves away from the top and turns it off; at the bottom edge it is left
                // unchanged.
                if (!recyclerView.canScrollVertically(-1)) {
                    self.stickToTop = true;
                } else {
                    if (recyclerView.canScrollVertically(1)) {
                        if (dy > 0) self.stickToTop = false;
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                final FeedFragment self = wSelf.get();

                if (self == null) {
                    return;
                }

                // Starting a drag hides the inherited message input's keyboard.
                if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_DRAGGING) {
                    UiUtil.hideKeyboard(getLifecycleActivity(), messageEditText);
                }

                self.updateRecent();

                // Settling at the top edge also restores sticking, in case the last onScrolled
                // call came while idle.
                if (!recyclerView.canScrollVertically(-1))
                    self.stickToTop = true;
            }
        });

        final LinearLayout chatFrame = view.findViewById(R.id.chatFrame);

        // verticalOffset runs from 0 when expanded to minus the total scroll range when collapsed.
        appBarLayout.addOnOffsetChangedListener((appBarLayout, verticalOffset) -> {
            FeedFragment self = wSelf.get();
            if (self == null) {
                return;
            }

            if (self.chatList == null) {
                return;
            }

            CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) chatFrame.getLayoutParams();

            // Maps the offset to 1 when expanded and 0 when collapsed. A zero scroll range gives
            // NaN, which is clamped to 1. For example, an offset of minus half the range gives
            // 0.5.
            float scroll = ((float) verticalOffset) * 1f / self.appBarLayout.getTotalScrollRange();
            scroll = Math.abs(scroll + 1f);
            if (Float.isNaN(scroll) || scroll > 1f) scroll = 1f;

            // The avatar scales from 1 down to 0.53; at 0.5 it is 0.765. With the default centre
            // pivot, shifting by half the lost size keeps the top-right corner in place: at scale
            // 0.53 the shift is 0.235 of the width to the right and 0.235 of the height upward.
            float scalePhoto = scroll * 0.47f + 0.53f;
            float offsetPhoto = (1f - scalePhoto) * 0.5f;

            self.feedImage.setScaleY(scalePhoto);
            self.feedImage.setScaleX(scalePhoto);
            self.feedImage.setTranslationX(offsetPhoto * self.feedImage.getWidth());
            self.feedImage.setTranslationY(-offsetPhoto * self.feedImage.getHeight());

            int prev = lp.bottomMargin;
            // The chat frame's bottom margin equals the part of the header still to collapse: the
            // full range when expanded, 0 when collapsed. A layout is requested only when the
            // margin changes.
            lp.bottomMargin = self.appBarLayout.getTotalScrollRange() + verticalOffset;

            if (prev != lp.bottomMargin) {
                chatFrame.requestLayout();
            }

            // Only a fully expanded header counts as expanded and allows overscroll.
            self.savedHeaderExpand = verticalOffset == 0;
            self.overscrollUpdater.setEnabled(verticalOffset == 0);
            self.updateRecent();
        });

        // Each click handler reaches the presenter through the weak reference and ignores taps
        // after the fragment is gone.
        tvFollowing.setOnClickListener(v -> {
            FeedFragment self = wSelf.get();
            if (self == null) {
                return;
            }

            self.presenter.openAllFeedFollowing();
        });

        tvFollowers.setOnClickListener(v -> {
            FeedFragment self = wSelf.get();
            if (self == null) {
                return;
            }

            self.presenter.openAllFeedFollowers();
        });

        // One listener covers both the forum label and its icon.
        UiUtil.setOnClickListener(v -> {
            FeedFragment self = wSelf.get();
            if (self == null) {
                return;
            }

            self.presenter.openFeedForums();
        }, tvFeedForums, ivFeedForums);
        feedImage.setOnClickListener(v -> {
            FeedFragment self = wSelf.get();
            if (self == null) {
                return;
            }

            self.presenter.openSettingFragment();
        });

        btBack.setOnClickListener(v -> {
            FeedFragment self = wSelf.get();
            if (self == null) {
                return;
            }

            self.popBack();
        });

        feedUrl.setOnClickListener(v -> {
            FeedFragment self = wSelf.get();
            if (self == null) {
                return;
            }

            self.presenter.openFeedUrl();
        });

        this.feedDisclaimer.setOnClickListener(v -> {
            FeedFragment self = wSelf.get();
            if (self == null) {
                return;
            }

            self.presenter.openDisclaimerUrl();
        });

        btJoin.setOnClickListener(v -> {
            FeedFragment self = wSelf.get();
            if (self == null) {
                return;
            }

            self.presenter.onJoinClick();
        });

        UiUtil.setOnClickListener(v -> {
            FeedFragment self = wSelf.get();
            if (self == null) {
                return;
            }

            self.presenter.openFeedPodcasts();
        }, tvPodcasts, ivFeedPodcasts);

        // These views are registered with the inherited top margin updates; this pairs with
        // handlesTopPaddingItself returning true.
        addToAutoUpdateMarginTop(headerSpacer);
        addToAutoUpdateMarginTop(btBack);
        addToAutoUpdateMarginTop(btBackSh);
        addToAutoUpdateMarginTop(feedImage);

        bindSpinner(view);
    }

    @Override
    public void onPopBackResult(Bundle result) {
        if (result == null) {
            return;
        }

        // Only the photo edit request is handled here. The edited photo is applied only when both
        // the uri and the message from the extra arguments are present. super always runs
        // afterwards.
        if (result.getInt("RESULT_REQUEST") == getPhotoEditRequest()) {
            Uri uri = result.getParcelable("RESULT_VALUE");
            boolean isTemp = result.getBoolean("RESULT_VALUE_TEMP");

            ActionExtraArgs extraArgs = new ActionExtraArgs(result.getBundle("RESULT_EXTRA_ARGS"));

            Message message = ActionExtraMediaEdit.getMessage(extraArgs);

            if (uri != null && message != null) {
                presenter.editMessagePhoto(message, MediaUtils.getInstance().mediaData(uri, isTemp));
            }
        }

        super.onPopBackResult(result);
    }

    /**
     * Builds the edit sheet for one message. Podcasts get title and description edits, plus add or
     * edit photo; remove photo is added only when the podcast's content is non-empty. Other types
     * get a single edit entry. Delete is always added and asks for confirmation through
     * deleteOneTweet, and cancel comes last.
     */
    private void askForEditDelete(final Message message) {
        WeakReference<FeedFragment> wSelf = new WeakReference<>(this);

        PopupUtils.Builder builder = new PopupUtils.Builder(requireContext(), PopupUtils.DialogType.SHEET)
                .title(getString(R.string.what_you_would_like_to_do));

        if (message.getNumType() == PacketBase.TYPE_PODCAST) {
            builder.button(PopupUtils.ButtonStyle.NORMAL, getTextDisplayForPopUpEdit(message), dialog -> {
                FeedFragment self = wSelf.get();
                if (self == null) {
                    return true;
                }

                self.presenter.editPodcastTitleFragment(message);
                return true;
            });

            builder.button(PopupUtils.ButtonStyle.NORMAL, getString(R.string.edit_description), dialog -> {
                FeedFragment self = wSelf.get();
                if (self == null) {
                    return true;
                }

                self.presenter.editPodcastDescriptionFragment(message);
                return true;
            });
        } else {
            builder.button(PopupUtils.ButtonStyle.NORMAL, getTextDisplayForPopUpEdit(message), dialog -> {
                FeedFragment self = wSelf.get();
                if (self == null) {
                    return true;
                }

                self.presenter.editMessage(message);
                return true;
            });
        }

        // noImage stays true for non-podcast messages, but it is read only in the podcast branch.
        boolean noImage = true;
        if (message.getNumType() == PacketBase.TYPE_PODCAST) {
            noImage = message.getContent() == null || message.getContent().isEmpty();
        }
        if (message.getNumType() == PacketBase.TYPE_PODCAST) {
            builder.button(PopupUtils.ButtonStyle.NORMAL, getString(noImage ? R.string.add_photo_n : R.string.edit_photo), dialog -> {
                FeedFragment self = wSelf.get();
                if (self == null) {
                    return true;
                }

                self.presenter.editMessagePhoto(message);
                return true;
            });
            if (!noImage) {
                builder.button(PopupUtils.ButtonStyle.DANGER, getString(R.string.remove_photo), dialog -> {
                    FeedFragment self = wSelf.get();
                    if (self == null) {
                        return true;
                    }

                    self.presenter.removePodcastPhoto(message);
                    return true;
                });
            }
        }
        builder.button(PopupUtils.ButtonStyle.DANGER, getString(R.string.delete), dialog -> {
                    FeedFragment self = wSelf.get();
                    if (self == null) {
                        return true;
                    }

                    self.deleteOneTweet(message);
                    return true;
                })
                .button(getString(R.string.cancel));

        final Dialog dialog = builder.build();

        registerDialog(dialog).show();
    }

    @Override
    public void shareMultiDialog(final Message message) {
        // Nothing is shown without an activity, or for a non-admin when the presenter doesn't
        // allow save and forward.
        if (getLifecycleActivity() == null) {
            return;
        }

        if (!presenter.allowSaveAndForward() && !presenter.isAdmin()) {
            return;
        }

        boolean canShare = presenter.canShare(message);

        WeakReference<FeedFragment> wSelf = new WeakReference<>(this);

        PopupUtils.Builder builder = new PopupUtils.Builder(requireContext(), PopupUtils.DialogType.SHEET)
                .title(getString(R.string.what_you_would_like_to_do))
                .button(getString(R.string.forward), dialog -> {
                    FeedFragment self = wSelf.get();
                    if (self == null || self.isDetached()) {
                        return false;
                    }

                    self.stickMessageId = message.getId();
                    self.presenter.forward(message, false);

                    return true;
                });

        // Forward all appears for the merge type or for any message with a non-empty merge id.
        if (message.getNumType() == PacketBase.TYPE_MERGE || (message.getMergeId() != null && !message.getMergeId().isEmpty())) {
            builder.button(getString(R.string.forward_all), dialog -> {
                FeedFragment self = wSelf.get();
                if (self == null || self.isDetached()) {
                    return false;
                }

                self.stickMessageId = message.getId();
                self.presenter.forward(message, true);

                return true;
            });
        }

        if (canShare) {
            builder.button(getString(R.string.share), dialog -> {
                FeedFragment self = wSelf.get();
                if (self == null || self.isDetached()) {
                    return false;
                }


                self.presenter.share(message);
                return true;
            });
        }

        if (!builder.hasButtons()) {
            return;
        }

        builder.button(getString(R.string.cancel));

        final Dialog dialog = builder.build();

        registerDialog(dialog).show();
    }

    @Override
    public Subject<MessageUiEvent> getMessageEventBus() {
        // Returns null once onDestroyView has released the adapter.
        return msgAdapter != null ? msgAdapter.getEventBus() : null;
    }

    /**
     * Routes each adapter UI event to the presenter or to a local dialog. Events without a payload
     * are dropped. The extra is cast to player info or to a text object only when it is that type,
     * and is null otherwise. OBJECT_SELECTED acts only when a text object is present.
     * FORWARD_FROM, FEED_DETAILS and DETAILS all open media with the player info.
     */
    private void bindAdapterEvent() {
        WeakReference<FeedFragment> wSelf = new WeakReference<>(this);

        adapterDisposible = msgAdapter.getEventBus().subscribe(event -> {
            if (event.getPayload() == null) {
                return;
            }

            FeedFragment self = wSelf.get();
            if (self == null) {
                return;
            }

            boolean isPlayerEvent = event.getExtra() instanceof PlayerSupport.PlayingInfo;
            PlayerSupport.PlayingInfo info = isPlayerEvent
                    ? (PlayerSupport.PlayingInfo) event.getExtra()
                    : null;

            TextControllerDetector.TextObject objectInfo = event.getExtra() instanceof TextControllerDetector.TextObject
                    ? (TextControllerDetector.TextObject) event.getExtra()
                    : null;

            switch (event.getType()) {
                case OBJECT_SELECTED:
                    if (objectInfo != null) {
                        presenter.objectSelected(event.getPayload(), objectInfo);
                    }
                    break;
                case ACTIONS:
                    actionsDialog(event.getPayload(), objectInfo);
                    break;
                case SHARE:
                    self.presenter.share(event.getPayload());
                    break;
                case SHARE_MULTI:
                    self.presenter.shareMulti(event.getPayload());
                    break;
                case LIKES:
                    self.presenter.showLikes(event.getPayload());
                    break;
                case LIKE_SET:
                    self.presenter.onLikeMessage(event.getPayload(), true);
                    break;
                case LIKE_UNSET:
                    self.presenter.onLikeMessage(event.getPayload(), false);
                    break;
                case FORWARD_FROM:
                case FEED_DETAILS:
                case DETAILS:
                    self.presenter.accessMedia(event.getPayload(), info);
                    break;
                case COMMENT:
                    self.presenter.openTweetCommentFragment(event.getPayload());
                    break;
                case FORWARD:
                    self.presenter.forward(event.getPayload(), false);
                    break;
                case EDIT_DELETE:
                    self.askForEditDelete(event.getPayload());
                    break;
                case ERROR_RETRY:
                    self.presenter.retryFailed(event.getPayload());
                    break;
                case ERROR_REMOVE:
                    self.presenter.removeFailed(event.getPayload());
                    break;
                case OPEN_FULL_LINK:
                    presenter.openFullLink(event.getPayload(), info);
                    break;
            }
        });
    }

    /**
     * Passes the possibly null text object to the inherited handleTextObjectAction.
     */
    private void actionsDialog(Message message, TextControllerDetector.TextObject textObject) {
        handleTextObjectAction(textObject);
    }

    /**
     * Confirmation popup: the presenter deletes the message only when OK is chosen.
     */
    private void deleteOneTweet(Message message) {
        WeakReference<FeedFragment> wSelf = new WeakReference<>(this);

        final Dialog dialog = new PopupUtils.Builder(requireContext(), PopupUtils.DialogType.POPUP)
                .title(getString(R.string.confirm))
                .body(getString(R.string.delete_tweet))
                .button(PopupUtils.ButtonStyle.DANGER, getString(R.string.ok), dialog1 -> {
                    FeedFragment self = wSelf.get();
                    if (self == null) {
                        return true;
                    }

                    self.presenter.delete(message);

                    return true;
                })
                .button(getString(R.string.cancel))
                .build();

        registerDialog(dialog).show();
    }

    @UiThread
    private void applyColors(@ColorInt int textColor) {
        @ColorInt int white = ContextCompat.getColor(requireContext(), R.color.white);
        @ColorInt int black = ContextCompat.getColor(requireContext(), R.color.black);

        btBack.setColorFilter(textColor);
        btBackSh.setColorFilter(textColor == white ? black : white);

        tvFollowing.setTextColor(textColor);
        tvFollowers.setTextColor(textColor);
        tvPosts.setTextColor(textColor);

        if (guide.checkViews(tvFeedForums, ivFeedForums)) {
            tvFeedForums.setTextColor(white);
        } else {
            tvFeedForums.setTextColor(textColor);
        }

        tvName.setTextColor(textColor);
        tvPodcasts.setTextColor(textColor);
        ivFeedPodcasts.setColorFilter(textColor);
        tvBio.setTextColor(textColor);
        feedUrl.setTextColor(textColor);
        feedDisclaimer.setTextColor(textColor);
    }

    @Override
    @UiThread
    public void setHeaderBackground(String uri, StreamPalette palette, StreamPalette.State state) {
        DisplayMetrics metrics;
        try {
            metrics = requireContext().getResources().getDisplayMetrics();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        WeakReference<FeedFragment> wpSelf = new WeakReference<>(this);

        FrescoHelper.loadInto(headerBackgroundDrawee)
                .syncDisc(true)
                .cache(ImageRequest.CacheChoice.SMALL)
                .uri(uri)
                .listener(new FrescoHelper.MergeControllerListener(
                        new FrescoHelper.BaseController() {
                            @Override
                            public void onSubmit(String id, Object callerContext) {
                                super.onSubmit(id, callerContext);
                                FeedFragment self = wpSelf.get();

                                // Submitting a new request resets the flag, so the scheme doesn't
                                // assume a header image while it is still loading.
                                state.isHeaderBackgroundLoaded = false;

                                if (self != null) {
                                    self.updatePalette(palette, state);
                                }
                            }

                            @Override
                            public void onFailure(String id, Throwable throwable) {
                                super.onFailure(id, throwable);

                                FeedFragment self = wpSelf.get();

                                state.isHeaderBackgroundLoaded = false;

                                if (self != null) {
                                    self.updatePalette(palette, state);
                                }
                            }

                            @Override
                            public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
                                super.onFinalImageSet(id, imageInfo, animatable);
                                FeedFragment self = wpSelf.get();

                                state.isHeaderBackgroundLoaded = true;

                                if (self != null) {
                                    self.updatePalette(palette, state);
                                }
                            }

                            @Override
                            public void onIntermediateImageSet(String id, @Nullable ImageInfo imageInfo) {
                                super.onIntermediateImageSet(id, imageInfo);
                                FeedFragment self = wpSelf.get();

                                // An intermediate image already counts as loaded, so colors can
                                // switch before the final image arrives.
                                state.isHeaderBackgroundLoaded = true;

                                if (self != null) {
                                    self.updatePalette(palette, state);
                                }
                            }
                        },
                        new FrescoHelper.VisibleController(
                                FrescoHelper.VisibleController.Mode.PROGRESS,
                                headerBackgroundProgress
                        )
                ))
                .resize(ResizeOptions.forDimensions(metrics.widthPixels, metrics.heightPixels / 4))
                .load();
    }

    @Override
    @UiThread
    public void updatePalette(StreamPalette palette, StreamPalette.State state) {
        // The overlay appears only when a header image has loaded and the palette has a header
        // background. Dark header text gets the light overlay, and light text gets the dark one.
        super.updatePalette(palette, state);

        final boolean hasHeaderBackground = state.isHeaderBackgroundLoaded
                && StreamPalette.hasHeaderBackground(palette);

        if (hasHeaderBackground) {
            final @DrawableRes int backgroundDrawable = StreamPalette.isDarkHeaderText(palette)
                    ? R.color.wallpaper_overlay_light
                    : R.color.wallpaper_overlay_dark;
            headerBackgroundOverlay.setBackgroundResource(backgroundDrawable);
            headerBackgroundOverlay.setVisibility(View.VISIBLE);
        } else {
            headerBackgroundOverlay.setVisibility(View.GONE);
        }

        final @ColorInt int white = ContextCompat.getColor(requireContext(), R.color.white);
        final @ColorInt int black = ContextCompat.getColor(requireContext(), R.color.black);
        final @ColorInt int themeColor = ContextCompat.getColor(requireContext(), R.color.theme_color);
        final @DrawableRes int lightFeedAvatar;
        final @DrawableRes int darkFeedAvatar;

        lightFeedAvatar = R.drawable.ic_man_icon_light;
        darkFeedAvatar = R.drawable.ic_man_icon_dark;
        final @DrawableRes int claimableFeedAvatarHack = R.drawable.ic_man_icon_default;

        // Any loaded background, header or screen, allows the white scheme. Without one, black
        // text is always used.
        final boolean hasBackground = state.isHeaderBackgroundLoaded || state.isBackgroundLoaded;

        // White scheme: the join button is white, and the claim span switches to the white icon.
        // shouldConfigureText picks the light avatar; otherwise the default avatar is used.
        if (hasBackground && !StreamPalette.isDarkTextCombined(palette, state.isHeaderBackgroundLoaded, true)) {
            applyColors(white);

            btJoin.setTextColor(white);

            updateFeedSpanIfNeeds(claimSpanWhite);
            if (StreamPalette.shouldConfigureText(palette)) {
                UiUtil.setDraweeBothIcons(lightFeedAvatar, feedImage);
            } else {
                UiUtil.setDraweeBothIcons(claimableFeedAvatarHack, feedImage);
            }
        } else {
            // Dark scheme: shouldConfigureText picks black join text and the dark avatar;
            // otherwise the join button takes the theme color and the avatar is the default one.
            applyColors(black);

            updateFeedSpanIfNeeds(claimSpan);
            if (StreamPalette.shouldConfigureText(palette)) {
                btJoin.setTextColor(black);
                UiUtil.setDraweeBothIcons(darkFeedAvatar, feedImage);
            } else {
                btJoin.setTextColor(themeColor);
                UiUtil.setDraweeBothIcons(claimableFeedAvatarHack, feedImage);
            }
        }

        // update adapter
        if (msgAdapter != null) {
            // The adapter gets the palette only when the screen background has loaded, and null
            // otherwise.
            msgAdapter.setStreamPalette(
                    !state.isBackgroundLoaded
                            ? null
                            : palette);
        }
    }

    /**
     * Compares spans by identity, so calling it again with the same span does nothing. With a name
     * spannable, the old span leaves the trailing character, the new one covers it, and the name
     * is set again. Without one, the span is only recorded, and updateStreamBase applies it when
     * it builds the name.
     */
    private void updateFeedSpanIfNeeds(Object span) {
        // skip when this span is already applied
        if (currentClaimSpan != span) {
            // SpannableString generated
            if (feedSpannableString != null) {
                int length = feedSpannableString.length();

                if (currentClaimSpan != null) {
                    // remove the current span from SpannableString
                    feedSpannableString.removeSpan(currentClaimSpan);
                }

                // add new span to SpannableString
                feedSpannableString.setSpan(span, length - 1, length, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                tvName.setText(feedSpannableString);
            }

            currentClaimSpan = span;
        }
    }

    @Override
    public void updateStreamBase(StreamBase stream) {
        Feed feed = (Feed) stream;
        if (feed.getIsVerified()) {
            String name = null != feed.getName() && !feed.getName().isEmpty()
                    ? feed.getName()
                    : "";

            feedSpannableString = new SpannableString(name + "X");

            int length = feedSpannableString.length();
            if (currentClaimSpan != null) {
                feedSpannableString.setSpan(currentClaimSpan, length - 1, length, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }

            tvName.setText(feedSpannableString);
        } else {
            feedSpannableString = null;
            tvName.setText(feed.getName());
        }

        // The disclaimer is shown only for a non-empty disclaimer text.
        if (feed.getDisclaimer() != null && !feed.getDisclaimer().isEmpty()) {
            this.feedDisclaimer.setVisibility(View.VISIBLE);
        } else {
            this.feedDisclaimer.setVisibility(View.GONE);
        }

        // The post count is narrowed to int to choose the plural form, while the displayed number
        // comes from suffixedNumber.
        tvPosts.setText(
                getResources().getQuantityString(
                        R.plurals.posts,
                        (int) feed.getPosts(),
                        StringUtils.suffixedNumber(feed.getPosts())
                )
        );

        tvFollowing.setText(
                getResources().getQuantityString(
                        R.plurals.following,
                        feed.getFollowing(),
                        StringUtils.suffixedNumber(feed.getFollowing())
                )
        );

        tvFollowers.setText(
                getResources().getQuantityString(
                        R.plurals.followers,
                        feed.getFollowers(),
                        StringUtils.suffixedNumber(feed.getFollowers())
                )
        );

        // The current user, when admin of the feed, also counts private forums: 3 public and 2
        // private show as 5. Objects.equals copes with a null id on either side.
        int forumCount = feed.getForumCount();
        if (Objects.equals(feed.getAdminId(), SHUserManager.getInstance().getCurrentUid())) {
            forumCount += feed.getForumCountPrivate();
        }
        tvFeedForums.setText(
                getResources().getQuantityString(
                        R.plurals.forums,
                        forumCount,
                        StringUtils.suffixedNumber(forumCount)
                )
        );

        // The podcast label and icon appear only for a count above 0.
        if (feed.getPodcastCount() > 0) {
            tvPodcasts.setVisibility(View.VISIBLE);
            ivFeedPodcasts.setVisibility(View.VISIBLE);
            tvPodcasts.setText(
                    getResources().getQuantityString(
                            R.plurals.episodes,
                            feed.getPodcastCount(),
                            StringUtils.suffixedNumber(feed.getPodcastCount())
                    )
            );
        } else {
            tvPodcasts.setVisibility(View.GONE);
            ivFeedPodcasts.setVisibility(View.GONE);
        }

        // When forums are allowed, the forum entry takes the place of the post count in the
        // header.
        if (feed.getAllowFeedForums()) {
            ivFeedForums.setVisibility(View.VISIBLE);
            tvFeedForums.setVisibility(View.VISIBLE);

            tvPosts.setVisibility(View.GONE);
        } else {
            ivFeedForums.setVisibility(View.GONE);
            tvFeedForums.setVisibility(View.GONE);

            tvPosts.setVisibility(View.VISIBLE);
        }


        tvBio.setEllipsize(TextUtils.TruncateAt.END);
        UiUtil.setText(tvBio, feed.getBio());

        if (feed.getFeedUrl() != null) {
            try {
                Uri houseLink = Uri.parse(
                        feed.getFeedUrl() != null && feed.getFeedUrl().startsWith("http")
                                ? feed.getFeedUrl()
                                : "http://" + feed.getFeedUrl()
                );
                UiUtil.setText(feedUrl, houseLink.getHost());
            } catch (Exception e) {
                UiUtil.setText(feedUrl, feed.getFeedUrl());
            }
        } else {
            UiUtil.setText(feedUrl, feed.getFeedUrl());
        }

        // The avatar loads at the fixed square size, with the feed's thumbnail from getThumb64 as
        // a placeholder.
        final int size = feedImageSize;
        FrescoHelper.loadInto(feedImage)
                .cache(ImageRequest.CacheChoice.SMALL)
                .uri(feed.getLinkOptimized().groupImage)
                .thumbnail(feed.getThumb64())
                .resize(ResizeOptions.forDimensions(size, size))
                .load();

        // lastFeed is set before the posted processGuide call, which reads it to choose the join
        // or settings tooltip.
        lastFeed = feed;

        guide.post(this::processGuide);

        // Admins always get protection level 0; everyone else gets the feed's own save and forward
        // protection.
        if (msgAdapter != null) {
            if (presenter.isAdmin()) {
                msgAdapter.setSaveForwardProtect(0);
            } else {
                msgAdapter.setSaveForwardProtect(stream.getSaveForwardProtect());
            }
        }
    }

    @Override
    public void setActionButtonsVisibility(boolean admin) {
        // The join button is hidden whatever the admin flag is.
        btJoin.setVisibility(View.GONE);
    }

    @Override
    public void profileRequiredDialog(final boolean isOnBoarding) {
        final FeedPresenter presenter = this.presenter;
        // The OK handler holds the presenter only weakly and opens feed onboarding if the
        // presenter still exists.
        WeakReference<FeedPresenter> reference = new WeakReference<>(presenter);

        final Dialog dialog = new PopupUtils.Builder(requireContext(), PopupUtils.DialogType.POPUP)
                .body(getString(R.string.please_create_feed_profile))
                .button(getString(R.string.ok), dialog1 -> {
                    FeedPresenter fPresenter = reference.get();
                    if (fPresenter != null) {
                        fPresenter.openOnBoardingFeed(isOnBoarding);
                    }

                    return true;
                })
                .button(getString(R.string.cancel))
                .build();

        registerDialog(dialog).show();
    }

    @Override
    public void joinRequiredDialog() {
        final Dialog dialog = new PopupUtils.Builder(requireContext(), PopupUtils.DialogType.POPUP)
                .body(getString(R.string.please_join_the_feed))
                .button(getString(R.string.ok))
                .build();

        registerDialog(dialog).show();
    }

    @Override
    public void joinFeedSuccessDialog() {
        final Dialog dialog = new PopupUtils.Builder(requireContext(), PopupUtils.DialogType.POPUP)
                .body(getString(R.string.join_feed_success))
                .button(getString(R.string.ok))
                .build();

        registerDialog(dialog).show();
    }

    @Override
    public String getTextSorryThisFeedNo() {
        // These getters give the presenter localized strings from the fragment's resources.
        return getString(R.string.sorry_this_feed_no_longer_exists);
    }

    @Override
    public String getTextDownloadFaild() {
        return getString(R.string.download_failed);
    }


    @Override
    public String getTextYourMediaSaved() {
        return getString(R.string.your_media_was_successfully_saved);
    }

    @Override
    public String getTextYourPhotoSaved() {
        return getString(R.string.your_photo_was_successfully_saved);
    }

    @Override
    public String getTextYourVideoSaved() {
        return getString(R.string.your_video_was_successfully_saved);
    }

    @Override
    public String getTextYourAudioSaved() {
        return getString(R.string.your_audio_was_successfully_saved);
    }

    @Override
    public String getTextUnknownError() {
        return getString(R.string.unknown_error);
    }

    /**
     * No work is needed when a guide group is shown or falls outside the frame.
     */
    @Override
    public void onGuideShow(GuideGroup guideGroup) {

    }

    @Override
    public void onGuideOutsideFrame(GuideGroup guideGroup) {

    }
}
