/*
 * Shows a forum's message list under a collapsible header and acts as the view for a
 * ForumPresenter. onCreateView takes the forum from the arguments, creates the presenter, binds
 * the widgets and the MessagesAdapter, and then subscribes to the adapter's event bus, so that
 * taps on messages become presenter calls or popup dialogs. The presenter calls back through
 * updateStreamBase, updatePalette and messagesUpdated, which refresh the header, pick the tint
 * colors and decide where the list scrolls from the shared flags stickMessageId,
 * stickToUnreadMessages and stickToBottom. Listeners reach the fragment through weak references,
 * and onDestroyView stops the adapter, disposes the subscription and drops every view field. A
 * Guide overlay wraps the root view and shows join, settings or feed tooltips once forum data has
 * arrived.
 */
package com.aldenix.core.fragment;

import android.Manifest;
import android.animation.ArgbEvaluator;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.aldenix.core.R;
import com.aldenix.core.adapter.MessagesAdapter;
import com.aldenix.core.fragment.base.BaseToolbarFragment;
import com.aldenix.core.guide.Guide;
import com.aldenix.core.guide.GuideGroup;
import com.aldenix.core.helper.FontHelper;
import com.aldenix.core.helper.FrescoHelper;
import com.aldenix.core.helper.StringUtils;
import com.aldenix.core.helper.UiUtil;
import com.aldenix.core.helper.tagging.TextControllerDetector;
import com.aldenix.core.managers.enums.ChannelType;
import com.aldenix.core.managers.utils.ChannelUtils;
import com.aldenix.core.managers.utils.PoolProvider;
import com.aldenix.core.model.Forum;
import com.aldenix.core.model.Message;
import com.aldenix.core.model.base.PacketBase;
import com.aldenix.core.model.base.StreamBase;
import com.aldenix.core.model.base.StreamPalette;
import com.aldenix.core.mvp.model.MessageUiEvent;
import com.aldenix.core.mvp.presenter.BaseToolbarPresenter;
import com.aldenix.core.mvp.presenter.ForumPresenter;
import com.aldenix.core.mvp.presenter.MediaMessagePresenter;
import com.aldenix.core.mvp.view.contract.ForumFragmentView;
import com.aldenix.core.mvp.view.contract.cells.CellParentView;
import com.aldenix.core.ui.guide.GuideManager;
import com.aldenix.core.ui.navigation.NavigationAction;
import com.aldenix.core.ui.navigation.actions.ActionGoChat;
import com.aldenix.core.ui.utils.PopupUtils;
import com.aldenix.core.ui.utils.ScalableDrawableSpan;
import com.aldenix.core.viewholders.cells.items.player.PlayerSupport;
import com.aldenix.core.views.BetterRecyclerView;

import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.Subject;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * Serves as the presenter's view, as the adapter listener for messages about to be shown or
 * hidden, and as the listener for its own Guide overlay.
 */
public class ForumFragment extends BaseToolbarFragment implements ForumFragmentView, MessagesAdapter.Listener, Guide.GuideListener {

    private static final String TAG = "ForumFragment";
    protected static final String KEY_DONT_SCROLL = "KEY_DONT_SCROLL";

    /**
     * Header and list widgets are looked up in bindWidget and set back to null in onDestroyView,
     * so they only hold views between those two calls.
     */
    private TextView numberOfMembers, posts, tvName, bio, btJoin, btJoinSecond, byText;
    private SimpleDraweeView forumImage, forumImageCollapsed;
    private ImageButton llBack;
    private TextView tvNameCollapsed, tvReadmoreCollapsed;
    private BetterRecyclerView chatList;
    private ImageView ivFeedBack;
    private ImageView ivPrivateIcon;
    private TextView tvPrivateText;
    private MessagesAdapter msgAdapter;
    private LinearLayout middleLayout;
    private AppBarLayout appBarLayout;
    /**
     * Text and tint color chosen in updatePalette: white when a background is loaded and its
     * palette does not ask for dark text, black otherwise. It stays 0 until the first palette
     * arrives, and it is the start color of the back-arrow blend.
     */
    private int colorWP = 0;
    private ForumPresenter presenter;
    /**
     * Blends the back-arrow tint from colorWP toward black by the header factor; both the offset
     * listener and updatePalette use it.
     */
    private final ArgbEvaluator argbEvaluator = new ArgbEvaluator();
    /**
     * Header openness from the offset listener: 1 when fully expanded, 0 when fully collapsed.
     * updatePalette reuses it so that a new palette keeps the current blend.
     */
    private float headerK = 0.0f;
    /**
     * Subscription to the adapter event bus made in bindAdapterEvent; onDestroyView disposes it.
     */
    private Disposable adapterDisposible = null;
    /**
     * When true, messagesUpdated scrolls to the last item. It turns true whenever the list can no
     * longer scroll down, and false only when the user scrolls upward while not at the top.
     */
    private boolean stickToBottom = true;
    /**
     * Id of a message to keep in view after a forward. It beats the other rules in messagesUpdated
     * and is cleared by user scrolling, onStop and stickToLast.
     */
    private String stickMessageId = null;
    /**
     * Last read message id from the presenter; messagesUpdated scrolls to it while
     * stickToUnreadMessages is set.
     */
    private String lastReadId = null;
    /**
     * Reset to true on every new view and cleared by the first user scroll, by a stuck message
     * being found, or by stickToLast.
     */
    private boolean stickToUnreadMessages = true;
    /**
     * Set by a SHOW_TOOL event so that hideTools posts HIDE_TOOL only when a tool is actually
     * showing.
     */
    private boolean toolsShown = false;
    /**
     * Whether the header counts as collapsed. restoreScroll and updateStreamBase re-apply it, and
     * the offset listener updates it from user scrolling.
     */
    private boolean headerCollapsed = false;
    /**
     * Set by expandHeader and collapseHeader so that the next offset callback, caused by their own
     * setExpanded call, does not overwrite headerCollapsed. Each callback clears it.
     */
    private boolean headerSkipOp = false;
    /**
     * Lets bindWidget choose the first expand or collapse once per fragment instance; views
     * created later keep the state held in headerCollapsed.
     */
    private boolean headerFirstOpen = true;
    /**
     * Navigation hint read from the weak arguments. It picks the dialogs in onCreateView and the
     * first header state, and IGNORE_GUIDE turns off tooltips.
     */
    private ActionGoChat.Hint hint = null;

    /**
     * Square pixel size the forum avatars are decoded at in updateStreamBase.
     */
    private int thumbnailSize = 0;

    /**
     * Online dot spans built in bindWidget. onlineSpan2Trans has alpha 0 and sits at the start of
     * the collapsed name, so the visible dot at its end is matched by an invisible one of the same
     * size.
     */
    private ScalableDrawableSpan onlineSpan, onlineSpan2, onlineSpan2Trans;

    /**
     * Last known forum, from the arguments or from updateStreamBase. It outlives the view, so a
     * recreated view reuses it instead of unpacking the arguments again.
     */
    private Forum lastForum = null;
    /**
     * Passed to each ForumPresenter this fragment creates.
     */
    private final MediaMessagePresenter.ProxyStore proxyStore = new MediaMessagePresenter.ProxyStore(true, false, false);
    /**
     * Overlay wrapped around the root view. onCreateView returns it as the fragment's view, and it
     * is null after onDestroyView.
     */
    private Guide guide;

    /**
     * Builds a fresh presenter on every call and stores it in the presenter field as well as
     * returning it.
     */
    private ForumPresenter getPresenter(ForumFragmentView view, BaseToolbarPresenter baseToolBarPresenter) {
        return presenter = new ForumPresenter(view, baseToolBarPresenter, proxyStore);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Read here so that the image resizing in updateStreamBase has its size before any forum
        // data arrives.
        thumbnailSize = requireContext().getResources().getDimensionPixelSize(R.dimen.default_thumbnail_size);
        View root = super.onCreateView(inflater, container, savedInstanceState);
        // The wrapper, not the root, is returned as the fragment's view. The listener is
        // registered weakly, so the overlay does not keep this fragment alive.
        guide = Guide.wrap(root);
        guide.addWeakListener(this);
        guide.setFadeColor(ContextCompat.getColor(requireContext(), R.color.guide_overlay_dark));
        guide.setClickOutsideHidesGuide(true);
        guide.setActionViewLayout(R.layout.guide_gotit);
        Log.d(TAG, "CRX01: StreamFragment onCreateView - ");

        Bundle args = getArguments();
        Bundle payload = NavigationAction.getWeakArgs(args);

        // Unpacks the forum only when none is cached, and caches it for deepLinkDialog,
        // processGuide and the first header choice in bindWidget.
        Forum forum = lastForum != null ? lastForum : (lastForum = (Forum) ChannelUtils.unpack(args));
        hint = ActionGoChat.getHint(payload);

        // The presenter is handed to the base class and read back from it, so both refer to the
        // same object.
        setPresenterBase(getPresenter(this, getBaseToolBarPresenter()));
        presenter = (ForumPresenter) getPresenterBase();

        // bindWidget needs the presenter for its message proxy, and it builds the widgets and
        // adapter that the presenter's callbacks touch, so it runs after the presenter is made and
        // before setup.
        bindWidget(root);
        presenter.setup(forum);

        // After a wallpaper change, or a create that included one, the wallpaper color message is
        // checked.
        if ((hint == ActionGoChat.Hint.AFTER_SET_WALLPAPER || hint == ActionGoChat.Hint.AFTER_CREATE_WITH_WP)) {
            checkWallpaperColorMessage();
        }

        // A newly created forum shows its invite link right away.
        if (hint == ActionGoChat.Hint.AFTER_CREATE || hint == ActionGoChat.Hint.AFTER_CREATE_WITH_WP) {
            deepLinkDialog();
        }

        stickToUnreadMessages = true;
        // Needs msgAdapter from bindWidget, so it must follow it.
        bindAdapterEvent();

        // A join requested by the navigation payload runs only after setup has been given the
        // forum.
        if (ActionGoChat.getJoinAfter(payload)) {
            presenter.onJoinClick();
        }
        return guide;
    }

    /**
     * Shows the forum's invite link in a deep-link popup. It does nothing when no forum is known
     * yet.
     */
    private void deepLinkDialog() {

        if (lastForum == null) {
            return ;
        }

        registerDialog(new PopupUtils.Builder(requireContext(), PopupUtils.DialogType.DEEP_LINK_DIALOG)
                .linkState(lastForum.getInviteLink(), ChannelType.FORUM).build()).show();
    }

    /**
     * Returning true leaves top insets to this fragment; bindWidget registers the toolbars and the
     * second join button for inset updates itself.
     */
    @Override
    protected boolean handlesTopPaddingItself() {
        return true;
    }

    @Override
    public void onDestroyView() {

        // Releases in order: base view teardown, the overlay, then the adapter's proxy and pool
        // storage before the adapter is dropped, then the event subscription and scroll listeners.
        // Non-view state such as lastForum and headerFirstOpen survives.
        super.onDestroyView();
        guide = null;

        Log.d(TAG, "CRX01: onDestroyView - ");
        appBarLayout = null;
        llBack = null;

        if (msgAdapter != null) {
            msgAdapter.stopProxy();
            msgAdapter.releasePoolStorage();
            msgAdapter = null;
        }

        if (adapterDisposible != null) {
            adapterDisposible.dispose();
            adapterDisposible = null;
        }

        if (chatList != null) {
            chatList.clearOnScrollListeners();
        }

        chatList = null;
        numberOfMembers = null;
        forumImage = null;
        tvName = null;
        btJoin = null;
        btJoinSecond = null;
        byText = null;

        forumImageCollapsed = null;
        tvNameCollapsed = null;
        tvReadmoreCollapsed = null;
        middleLayout = null;

        ivFeedBack = null;
        posts = null;
        bio = null;

        ivPrivateIcon = null;
        tvPrivateText = null;
    }

    /**
     * Each of start, hide and complete asks the presenter to reload the palette, which calls
     * updatePalette again.
     */
    @Override
    public void onGuideStart() {
        presenter.reloadPalette();
    }

    @Override
    public void onGuideHidden(GuideGroup guideGroup) {
        presenter.reloadPalette();
    }

    @Override
    public void onGuideFailed(GuideGroup guideGroup) {
        // A failed tooltip is handed back to GuideManager to hide the last guide on this overlay.
        GuideManager.getInstance().hideLastGuide(guide);
    }

    @Override
    public void onGuideComplete() {
        // Records the finished guide and then calls processGuide, so the next eligible tooltip can
        // follow.
        presenter.reloadPalette();
        GuideManager.getInstance().saveLastGuide();
        processGuide();
    }

    /**
     * Maps a tooltip key to the action run when that tooltip is clicked, and returns null for
     * unknown keys. It is built once on first use.
     */
    private GuideManager.TooltipClickProvider tooltipClickProvider = null;
    private void prepareGuide() {

        if (tooltipClickProvider != null) {
            return ;
        }

        // Each action reaches the fragment weakly, calls the matching presenter method (join,
        // settings or feed) and saves the key with GuideManager.
        final WeakReference<ForumFragment> reference = new WeakReference<>(this);
        tooltipClickProvider = tooltip -> {
            switch (tooltip) {

                case "FORUM_JOIN": return guideGroup -> {
                    final ForumFragment fragment = reference.get();
                    if (fragment == null) {
                        return ;
                    }

                    fragment.presenter.onJoinClick();
                    GuideManager.getInstance().saveGuide(tooltip);
                };

                case "FORUM_SETTINGS": return guideGroup -> {
                    final ForumFragment fragment = reference.get();
                    if (fragment == null) {
                        return ;
                    }

                    fragment.presenter.openSettingFragment();
                    GuideManager.getInstance().saveGuide(tooltip);
                };

                case "FORUM_GO_FEED": return guideGroup -> {
                    final ForumFragment fragment = reference.get();
                    if (fragment == null) {
                        return ;
                    }

                    fragment.presenter.openFeed();
                    GuideManager.getInstance().saveGuide(tooltip);
                };
            }
            return null;
        };
    }

    /**
     * Tries to show one tooltip and returns whether GuideManager showed it. It gives up with no
     * overlay, with the IGNORE_GUIDE hint, or while a tooltip is already active.
     */
    private boolean processGuide() {

        if (guide == null) {
            return false;
        }

        if (hint == ActionGoChat.Hint.IGNORE_GUIDE) {
            return false;
        }

        prepareGuide();

        // guide showed - skip
        if (guide.isActive()) {
            return false;
        }

        GuideManager manager = GuideManager.getInstance();
        boolean result;

        // A forum without a subscription gets the join tooltip. Otherwise settings is tried first,
        // and only if showGuide returns false for it, and the forum has a non-empty feed id, is
        // the feed tooltip tried.
        if (lastForum != null && lastForum.getSubscription() == null) {
            result = manager.showGuide("FORUM_JOIN", guide, tooltipClickProvider);
        } else {
            result = manager.showGuide("FORUM_SETTINGS", guide, tooltipClickProvider);

            // When a settings or feed tooltip appears, the list jumps to the last message and the
            // header is expanded.
            if (result) {
                stickToLast();
                expandHeader(true);
            }

            if (!result && lastForum != null && lastForum.getFeedId() != null && !lastForum.getFeedId().isEmpty()) {
                // The assignment inside the condition also sets the returned result.
                if (result = manager.showGuide("FORUM_GO_FEED", guide, tooltipClickProvider)) {
                    stickToLast();
                    expandHeader(true);
                }
            }
        }

        return result;
    }

    /**
     * Looks up the widgets, builds and attaches the adapter, installs the touch, scroll, layout,
     * click and header offset listeners, and picks the first header state. Each listener reads the
     * fragment through weakSelf.
     */
    protected void bindWidget(View root) {

        final WeakReference<ForumFragment> weakSelf = new WeakReference<>(this);

        // The three spans share one drawable resource and differ only in the last scale factor
        // and, for the transparent one, in alpha.
        onlineSpan = new ScalableDrawableSpan(ContextCompat.getDrawable(requireContext(), R.drawable.online_circle_b), 0.4f, 0.4f, 0.45f);
        onlineSpan2 = new ScalableDrawableSpan(ContextCompat.getDrawable(requireContext(), R.drawable.online_circle_b), 0.4f, 0.4f, 0.55f);
        onlineSpan2Trans = new ScalableDrawableSpan(ContextCompat.getDrawable(requireContext(), R.drawable.online_circle_b), 0.4f, 0.4f, 0.55f);
        onlineSpan2Trans.setAlpha(0f);

        llBack = (ImageButton) root.findViewById(R.id.llBack);
        middleLayout = (LinearLayout) root.findViewById(R.id.middleLayout);

        tvName = (TextView) root.findViewById(R.id.tv_name);

        tvNameCollapsed = (TextView) root.findViewById(R.id.tv_name_collapsed);
        tvReadmoreCollapsed = (TextView) root.findViewById(R.id.tv_readmore_collapsed);

        chatList = (BetterRecyclerView) root.findViewById(R.id.chatList);

        forumImage = (SimpleDraweeView) root.findViewById(R.id.forum_image);
        forumImageCollapsed = (SimpleDraweeView) root.findViewById(R.id.forum_image_collapsed);
        btJoin = (TextView) root.findViewById(R.id.btJoin);
        btJoinSecond = (TextView) root.findViewById(R.id.btJoinSecond);
        numberOfMembers = (TextView) root.findViewById(R.id.tvMembers);
        posts = (TextView) root.findViewById(R.id.tvPosts);
        ivFeedBack = (ImageView) root.findViewById(R.id.ivFeedBack);
        bio = (TextView) root.findViewById(R.id.tv_bio);
        byText = (TextView) root.findViewById(R.id.tv_by);

        tvPrivateText = (TextView) root.findViewById(R.id.tvPrivateText);
        ivPrivateIcon = (ImageView) root.findViewById(R.id.ivPrivateIcon);
        // Long forum names end with an ellipsis rather than wrapping.
        tvName.setEllipsize(TextUtils.TruncateAt.END);

        // The adapter draws from the presenter's message proxy. Its proxy is started here and
        // stopped in onDestroyView.
        msgAdapter = new MessagesAdapter(presenter.getMessageProxy(), CellParentView.Appearance.FORUM);
        msgAdapter.setListener(this);
        msgAdapter.startProxy();
        // Lists sharing this appearance share one recycled pool, so cell views can move between
        // them; onDestroyView calls releasePoolStorage on the adapter.
        chatList.setRecycledViewPool(PoolProvider.getCellPool(msgAdapter.getAppearance()));
        chatList.swapAdapter(msgAdapter, false);
        // With no item animator, changes to the list appear without animation.
        chatList.setItemAnimator(null);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        // Recycling children on detach returns cells to the shared pool when the list detaches.
        // The first layout prefetches 10 items.
        layoutManager.setRecycleChildrenOnDetach(true);
        layoutManager.setInitialPrefetchItemCount(10);
        chatList.setLayoutManager(layoutManager);
        chatList.setHasFixedSize(true);

        // A finger down briefly shows the admin-only bubble and schedules its hiding. Returning
        // false lets the list still handle the touch.
        chatList.setOnTouchListener((v, event) -> {
            final ForumFragment fragment = weakSelf.get();
            if (fragment == null) {
                return false;
            }

            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                fragment.showOnlyAdminBubble();
                fragment.schedHideOnlyAdminBubble();
            }

            return false;
        });

        chatList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                final ForumFragment fragment = weakSelf.get();
                if (fragment == null) {
                    return;
                }

                fragment.updateRecent();

                if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_DRAGGING) {

                    fragment.showOnlyAdminBubble();
                    fragment.hideTools();
                    UiUtil.hideKeyboard(ForumFragment.this.getLifecycleActivity(), fragment.messageEditText);
                } else if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {

                    fragment.schedHideOnlyAdminBubble();
                }

                if (!recyclerView.canScrollVertically(+1)) {
                    fragment.stickToBottom = true;
                }

            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                final ForumFragment fragment = weakSelf.get();
                if (fragment == null) {
                    return;
                }

                if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                    // scroll call
                    return;
                }

                fragment.updateRecent();
                // A user scroll drops the forwarded-message and unread targets.
                fragment.stickMessageId = null;
                fragment.stickToUnreadMessages = false;
                fragment.hideTools();

                // Example: if the user scrolls up (dy -40) from the middle of the list,
                // stickToBottom becomes false; if the user reaches the end, it becomes true. A
                // scroll at the very top that still shows a negative dy leaves it unchanged.
                if (!recyclerView.canScrollVertically(+1)) {
                    fragment.stickToBottom = true;
                } else if (recyclerView.canScrollVertically(-1) && dy < 0) {
                    fragment.stickToBottom = false;
                }
            }
        });

        // When the list's bottom edge moves while idle, the list scrolls by the same amount so the
        // visible content keeps its place. It skips the first layout (oldBottom 0), an unchanged
        // bottom, and layouts that happen while the list is moving.
        chatList.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            final ForumFragment fragment = weakSelf.get();
            if (fragment == null) {
                return;
            }

            if (oldBottom == 0 || oldBottom == bottom || fragment.chatList.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
                return;
            }

            // Content below the visible area is the scroll range minus offset plus bottom.
            // Example: bottom 700 to 1000 gives diff -300; with only 100 left below, diff is
            // clamped to -100. Bottom 1000 to 700 gives diff 300, which scrolls down by 300.
            int invisibleHeight = fragment.chatList.computeVerticalScrollOffset() + bottom;
            int scrollHeight = fragment.chatList.computeVerticalScrollRange();
            int scrollDistance = scrollHeight - invisibleHeight;

            int diff = oldBottom - bottom;
            if (diff < 0 && scrollDistance < -diff) { // list grew: don't scroll past the remaining content
                diff = -scrollDistance;
            }

            fragment.chatList.smoothScrollBy(0, diff);
        });

        // Both avatars open the forum settings; the members count opens the user list, both join
        // buttons call onJoinClick, the feed icon opens the feed and the back button pops this
        // fragment.
        forumImage.setOnClickListener(v -> {
            final ForumFragment fragment = weakSelf.get();
            if (fragment == null) {
                return;
            }

            fragment.presenter.openSettingFragment();
        });

        forumImageCollapsed.setOnClickListener(v -> {
            final ForumFragment fragment = weakSelf.get();
            if (fragment == null) {
                return;
            }

            fragment.presenter.openSettingFragment();
        });

        numberOfMembers.setOnClickListener(v -> {
            final ForumFragment fragment = weakSelf.get();
            if (fragment == null) {
                return;
            }

            fragment.presenter.openAllForumUsersFragment();
        });

        btJoin.setOnClickListener(v -> {
            final ForumFragment fragment = weakSelf.get();
            if (fragment == null) {
                return;
            }

            fragment.presenter.onJoinClick();
        });

        ivFeedBack.setOnClickListener(v -> {
            final ForumFragment fragment = weakSelf.get();
            if (fragment == null) {
                return;
            }

            fragment.presenter.openFeed();
        });

        btJoinSecond.setOnClickListener(v -> {
            final ForumFragment fragment = weakSelf.get();
            if (fragment == null) {
                return;
            }

            fragment.presenter.onJoinClick();
        });

        llBack.setOnClickListener(view -> {
            final ForumFragment fragment = weakSelf.get();
            if (fragment == null) {
                return;
            }

            fragment.popBack();
        });

        appBarLayout = (AppBarLayout) root.findViewById(R.id.app_bar);
        View bigToolbar = root.findViewById(R.id.big_toolbar);
        View toolbarInside = root.findViewById(R.id.toolbar_inside);
        LinearLayout chatFrame = (LinearLayout) root.findViewById(R.id.chatFrame);

        int colorStroke = ContextCompat.getColor(requireContext(), R.color.black);
        // verticalOffset runs from 0 (expanded) to -totalScrollRange (collapsed). Example with
        // range 400 and offset -100: chatFrame's bottom margin becomes 300, and the layout is
        // requested only when the margin changed.
        appBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout, verticalOffset) -> {

            final ForumFragment fragment = weakSelf.get();
            if (fragment == null) {
                return;
            }

            if (fragment.chatList == null) {
                return;
            }

            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) chatFrame.getLayoutParams();
            int newMargin = fragment.appBarLayout.getTotalScrollRange() + verticalOffset;
            int rr = params.bottomMargin;
            params.bottomMargin = newMargin;

            if (rr != params.bottomMargin) {
                chatFrame.requestLayout();
            }

            // The header factor is |offset/range + 1|: offset -100 with range 400 gives 0.75, and
            // offset -400 gives 0. It is capped at 1.
            float k = Math.abs(1.0f * verticalOffset / fragment.appBarLayout.getTotalScrollRange() + 1.0f);
            if (k > 1.0f) {
                k = 1.0f;
            }

            // Unless expandHeader or collapseHeader just ran, a margin of 0 or less marks the
            // header collapsed and stops passing scrolls, and an offset of 0 marks it expanded.
            // The skip flag lasts for exactly one callback.
            if (!fragment.headerSkipOp) {
                if (newMargin <= 0) {
                    fragment.coordinatorLayout.setPassScrolling(false);
                    fragment.headerCollapsed = true;
                } else if (verticalOffset == 0) {
                    fragment.headerCollapsed = false;
                }
            }

            fragment.headerSkipOp = false;
            fragment.headerK = k;
            // The big toolbar fades out as the header collapses while the collapsed avatar, second
            // join button and middle strip fade in. The second button is clickable only at exactly
            // zero margin.
            bigToolbar.setAlpha(k);
            fragment.forumImageCollapsed.setAlpha(1.0f - k);
            fragment.btJoinSecond.setAlpha(1.0f - k);
            fragment.btJoinSecond.setEnabled(newMargin == 0);
            fragment.middleLayout.setAlpha(1.0f - k);
            // The back arrow is black when fully expanded (factor 1) and colorWP when fully
            // collapsed (factor 0).
            int colorEvaluate = (Integer) fragment.argbEvaluator.evaluate(fragment.headerK, fragment.colorWP, colorStroke);

            fragment.llBack.setColorFilter(colorEvaluate);
        });

        // Tapping the collapsed middle strip expands the header without animation.
        middleLayout.setOnClickListener(v -> {
            final ForumFragment fragment = weakSelf.get();
            if (fragment == null) {
                return;
            }

            fragment.expandHeader();
        });

        // bigToolbar and toolbarInside need the top inset as padding
        addToAutoUpdatePaddingTop(bigToolbar);
        addToAutoUpdatePaddingTop(toolbarInside);
        // The second join button gets the top inset as a margin instead of padding.
        addToAutoUpdateMarginTop(btJoinSecond);

        // The first view of this instance expands the header after a create or edit hint, or for a
        // forum with no subscription, and collapses it otherwise.
        if (headerFirstOpen) {

            if (hint == ActionGoChat.Hint.AFTER_CREATE || hint == ActionGoChat.Hint.AFTER_EDIT) {
                expandHeader();
            } else if (lastForum != null && lastForum.getSubscription() == null) {
                expandHeader();
            } else {
                collapseHeader();
            }
            headerFirstOpen = false;
        }

        // Private-forum markers start hidden; the presenter can show them through
        // setPrivateForumVisibility.
        setPrivateForumVisibility(View.GONE);
    }

    @Override
    public void updateUnreadMessages(String lastReadId, int countUnread) {
        // The id is kept even when the adapter is gone, so a later messagesUpdated can still
        // scroll to it.
        this.lastReadId = lastReadId;
        if (msgAdapter != null) {
            msgAdapter.setLastRead(lastReadId, countUnread);
        }
    }

    @Override
    protected void recentArrowClick() {
        // The base class's jump-to-recent arrow scrolls to the newest message and returns to
        // bottom-stick mode.
        stickToLast();
    }

    @Override
    public void onResume() {
        super.onResume();
        showOnlyAdminBubble();
        schedHideOnlyAdminBubble();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clearing the forwarded-message target after a stop lets messagesUpdated fall back to the
        // unread or bottom rules.
        stickMessageId = null;
    }

    /**
     * Gives the collapsing toolbar scroll, exit-until-collapsed and snap behavior and makes the
     * big toolbar visible. restoreScroll posts it, and it needs the view to exist.
     */
    private void setScrolls() {
        CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) getView().findViewById(R.id.collapsingToolbar);
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) collapsingToolbarLayout.getLayoutParams();
        params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
                | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED
                | AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP);
        collapsingToolbarLayout.setLayoutParams(params);

        getView().findViewById(R.id.big_toolbar).setVisibility(View.VISIBLE);
    }

    private void hideTools() {
        // Posts HIDE_TOOL on the adapter's own bus only while a SHOW_TOOL is outstanding, then
        // clears the flag.
        if (toolsShown && msgAdapter != null) {
            msgAdapter.getEventBus().onNext(new MessageUiEvent(MessageUiEvent.Type.HIDE_TOOL, null));
            toolsShown = false;
        }
    }

    /**
     * Confirmation popup whose danger button asks the presenter to delete the message; cancel does
     * nothing.
     */
    private void askDeleteMessage(Message message) {
        final WeakReference<ForumFragment> weakRef = new WeakReference<>(this);

        registerDialog(new PopupUtils.Builder(requireContext(), PopupUtils.DialogType.POPUP)
                .title(getString(R.string.confirm))
                .body(getString(R.string.delete_message))
                .button(PopupUtils.ButtonStyle.DANGER, getString(R.string.ok), dialog -> {
                    final ForumFragment fragment = weakRef.get();
                    if (fragment == null) {
                        return true;
                    }

                    fragment.presenter.delete(message);
                    return true;
                })
                .button(getString(R.string.cancel)).build()).show();
    }

    /**
     * Report sheet: the first button passes true to the presenter's report for the content, the
     * second passes false for the user.
     */
    private void askReportMessage(Message message) {
        final WeakReference<ForumFragment> weakRef = new WeakReference<>(this);

        registerDialog(new PopupUtils.Builder(requireContext(), PopupUtils.DialogType.SHEET)
                .title(getString(R.string.report_question))
                .button(PopupUtils.ButtonStyle.DANGER, getString(R.string.report_content), dialog -> {
                    final ForumFragment fragment = weakRef.get();
                    if (fragment == null) {
                        return true;
                    }

                    fragment.presenter.report(message, true);
                    return true;
                })
                .button(PopupUtils.ButtonStyle.DANGER, getString(R.string.report_user), dialog -> {
                    final ForumFragment fragment = weakRef.get();
                    if (fragment == null) {
                        return true;
                    }

                    fragment.presenter.report(message, false);
                    return true;
                })
                .button(getString(R.string.cancel)).build()).show();
    }

    @Override
    public Subject<MessageUiEvent> getMessageEventBus() {
        // Returns null while no adapter exists, before bindWidget and after onDestroyView.
        if (msgAdapter != null) {
            return msgAdapter.getEventBus();
        }

        return null;
    }

    @Override
    public void addMediaToGallery(File file) {
        super.addMediaToGallery(file);
    }

    /**
     * Builds the long-press action sheet for one message. A tapped text object is first offered to
     * handleTextObjectAction, and the sheet only opens if that call does not handle it.
     */
    private void actionsDialog(Message message, TextControllerDetector.TextObject object) {

        if (handleTextObjectAction(object)) {
            return;
        }

        final WeakReference<ForumFragment> weakRef = new WeakReference<>(this);

        PopupUtils.Builder builder = new PopupUtils.Builder(requireContext(), PopupUtils.DialogType.SHEET)
                .title(getString(R.string.what_you_would_like_to_do));

        // The sender or an admin gets delete and status, and a sender also gets edit when the
        // message was not forwarded; everyone else gets report instead.
        boolean isAdmin = presenter.isFeedAdmin() || presenter.isAdmin();
        if (message.isSender() || isAdmin) {

            builder.button(PopupUtils.ButtonStyle.DANGER, getString(R.string.delete), dialog -> {
                final ForumFragment fragment = weakRef.get();
                if (fragment == null) {
                    return true;
                }

                fragment.askDeleteMessage(message);
                return true;
            });

            if (message.isSender() && (message.getForwardFrom() == null || message.getForwardFrom().isEmpty())) {
                builder.button(getTextDisplayForPopUpEdit(message), dialog -> {
                    final ForumFragment fragment = weakRef.get();
                    if (fragment == null) {
                        return true;
                    }

                    fragment.presenter.editMessage(message);
                    return true;
                });
            }

            builder.button(getString(R.string.status), dialog -> {
                final ForumFragment fragment = weakRef.get();
                if (fragment == null) {
                    return true;
                }

                fragment.presenter.sawUsers(message);
                return true;
            });
        } else {
            builder.button(PopupUtils.ButtonStyle.DANGER, getString(R.string.report), dialog -> {
                final ForumFragment fragment = weakRef.get();
                if (fragment == null) {
                    return true;
                }

                fragment.askReportMessage(message);
                return true;
            });
        }

        // Direct messaging is offered only for someone else's message, and only if the presenter
        // allows direct messages to that sender.
        if (!message.isSender() && presenter.allowDirectFor(message.getFromID())) {
            builder.button(getString(R.string.direct_message), dialog -> {
                final ForumFragment fragment = weakRef.get();
                if (fragment == null) {
                    return true;
                }

                fragment.presenter.directMessage(message.getFromID());
                return true;
            });
        }

        builder.button(getString(R.string.comment), dialog -> {
            final ForumFragment fragment = weakRef.get();
            if (fragment == null) {
                return true;
            }

            fragment.presenter.openForumCommentFragment(message);
            return true;
        });

        // Comment is offered for every message, and like only for someone else's message the
        // presenter says can be liked.
        if (!message.isSender() && presenter.canLike(message)) {
            builder.button(getString(R.string.like), dialog -> {
                final ForumFragment fragment = weakRef.get();
                if (fragment == null) {
                    return true;
                }

                fragment.presenter.onLikeMessage(message, true);
                return true;
            });
        }

        // Copy, save, forward and share need a subscription, and lastForum must be set here. Save,
        // forward and share also need allowSaveAndForward or admin rights.
        if (lastForum.getSubscription() != null) {
            final String text = presenter.getTextRepresentation(message);
            if (text != null) {
                // Link previews get the copy label; other messages get the copy-text label. The
                // button appears only when the presenter returns text for the message.
                builder.button(message.getNumType() == PacketBase.TYPE_LINK_PREVIEW ? getString(R.string.copy) : getString(R.string.copy_text), dialog -> {
                    final ForumFragment fragment = weakRef.get();
                    if (fragment == null) {
                        return true;
                    }

                    fragment.copyTextToClipboard(text, null);
                    return true;
                });
            }

            if (presenter.allowSaveAndForward() || isAdmin) {
                final Uri downloadLink = message.getDownloadableContent();

                if (downloadLink != null) {
                    builder.button(getString(R.string.save_media), dialog -> {
                        final ForumFragment fragment = weakRef.get();
                        if (fragment == null) {
                            return true;
                        }

                        // Saving asks for write storage permission first and downloads only when
                        // it is granted. The permission subscription is kept by the permission
                        // helper.
                        Disposable disposableTmp = fragment.getPermissionRx().checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                fragment).subscribe(aBoolean -> {
                            if (aBoolean) {
                                fragment.presenter.downloadUri(downloadLink, message.getType());
                            }
                        });

                        fragment.getPermissionRx().add(disposableTmp);
                        return true;
                    });
                }

                builder.button(getString(R.string.forward), dialog -> {
                    final ForumFragment fragment = weakRef.get();
                    if (fragment == null) {
                        return true;
                    }

                    fragment.presenter.forward(message, false);
                    return true;
                });

                // Forward all appears for a merge-type message or any message with a non-empty
                // merge id.
                if (message.getNumType() == PacketBase.TYPE_MERGE || (message.getMergeId() != null && !message.getMergeId().isEmpty())) {
                    builder.button(getString(R.string.forward_all), dialog -> {
                        final ForumFragment fragment = weakRef.get();
                        if (fragment == null) {
                            return true;
                        }

                        fragment.presenter.forward(message, true);
                        return true;
                    });
                }

                if (presenter.canShare(message)) {
                    builder.button(getString(R.string.share), dialog -> {
                        final ForumFragment fragment = weakRef.get();
                        if (fragment == null) {
                            return true;
                        }

                        fragment.presenter.share(message);
                        return true;
                    });
                }
            }
        }

        // Cancel is added last, and only when some other button exists.
        if (!builder.hasButtons()) {
            return;
        }

        registerDialog(builder.button(getString(R.string.cancel)).build()).show();
    }

    /**
     * Handles the adapter's FORWARD event. It needs an activity, and non-admins need
     * allowSaveAndForward.
     */
    private void forwardDialogIfNeed(Message message) {

        if (getLifecycleActivity() == null) {
            return;
        }

        boolean isAdmin = presenter.isFeedAdmin() || presenter.isAdmin();
        if (!isAdmin && !presenter.allowSaveAndForward()) {
            return;
        }

        // A merged message gets a choice between forwarding one message or all of them; any other
        // message is forwarded at once. Either path sets stickMessageId, so messagesUpdated keeps
        // the forwarded message on screen.
        if (message.getNumType() == PacketBase.TYPE_MERGE || (message.getMergeId() != null && !message.getMergeId().isEmpty())) {

            final WeakReference<ForumFragment> weakRef = new WeakReference<>(this);

            PopupUtils.Builder builder = new PopupUtils.Builder(requireContext(), PopupUtils.DialogType.SHEET)
                    .title(getString(R.string.what_you_would_like_to_do))
                    .button(getString(R.string.forward), dialog -> {
                        final ForumFragment fragment = weakRef.get();
                        if (fragment == null || fragment.isDetached()) {
                            return false;
                        }

                        fragment.stickMessageId = message.getId();
                        fragment.presenter.forward(message, false);
                        return true;
                    })
                    .button(getString(R.string.forward_all), dialog -> {
                        final ForumFragment fragment = weakRef.get();
                        if (fragment == null || fragment.isDetached()) {
                            return false;
                        }

                        fragment.stickMessageId = message.getId();
                        fragment.presenter.forward(message, true);
                        return true;
                    });

            builder.button(getString(R.string.cancel));
            registerDialog(builder.build()).show();
        } else {
            stickMessageId = message.getId();
            presenter.forward(message, false);
        }
    }

    /**
     * Routes every adapter event to a presenter call or a dialog. The subscription lives in
     * adapterDisposible until onDestroyView.
     */
    private void bindAdapterEvent() {

        final WeakReference<ForumFragment> weakRef = new WeakReference<>(this);

        adapterDisposible = msgAdapter.getEventBus()
                .subscribe(messageUiEvent -> {
                    final Message message = messageUiEvent.getPayload();
                    final ForumFragment fragment = weakRef.get();

                    // Events without a message payload are dropped, including the HIDE_TOOL events
                    // that hideTools posts with a null payload.
                    if (message == null || fragment == null) {
                        return;
                    }

                    // The extra is read as playback info or as a tapped text object, depending on
                    // its runtime type; any other extra becomes null for both.
                    PlayerSupport.PlayingInfo info = messageUiEvent.getExtra() instanceof PlayerSupport.PlayingInfo ?
                            (PlayerSupport.PlayingInfo) messageUiEvent.getExtra() : null;

                    TextControllerDetector.TextObject textObject = messageUiEvent.getExtra() instanceof TextControllerDetector.TextObject ?
                            (TextControllerDetector.TextObject) messageUiEvent.getExtra() : null;

                    switch (messageUiEvent.getType()) {

                        case OBJECT_SELECTED:
                            if (textObject != null) {
                                fragment.presenter.objectSelected(message, textObject);
                            }
                            break;

                        case FORWARD:
                            fragment.forwardDialogIfNeed(message);
                            break;

                        case SHOW_TOOL:
                            fragment.toolsShown = true;
                            break;

                        // Opening details and following a forwarded-from link both go to
                        // accessMedia with any playback info.
                        case DETAILS:
                        case FORWARD_FROM:
                            fragment.presenter.accessMedia(message, info);
                            break;

                        case ERROR_RETRY:
                            fragment.presenter.retryFailed(message);
                            break;

                        case ERROR_REMOVE:
                            fragment.presenter.removeFailed(message);
                            break;

                        case ACTIONS:
                            fragment.actionsDialog(message, textObject);
                            break;

                        case DELETE:
                            fragment.askDeleteMessage(message);
                            break;

                        case COMMENT:
                            fragment.presenter.openForumCommentFragment(message);
                            break;

                        case SAW_USERS:
                            fragment.presenter.sawUsers(message);
                            break;

                        case OPEN_FULL_LINK:
                            fragment.presenter.openFullLink(message, info);
                            break;

                        case LIKES:
                            fragment.presenter.showLikes(message);
                            break;

                        case LIKE_SET:
                            fragment.presenter.onLikeMessage(message, true);
                            break;

                        case LIKE_UNSET:
                            fragment.presenter.onLikeMessage(message, false);
                            break;
                    }
                });
    }

    /**
     * Chooses one scroll target in priority order: the stuck message, then the last-read message
     * while unread sticking is on, then the last item while stuck to the bottom. Then it refreshes
     * the recent arrow.
     */
    @Override
    public void messagesUpdated() {

        if (stickMessageId != null) {
            // Example: if stickMessageId is found at position 12, the list goes there and both
            // other modes turn off. If it is not found (-1), nothing scrolls, because the else-if
            // chain skips the other rules.
            final int stickedPosition = presenter.getMessageProxy().getItemPositionById(stickMessageId);
            if (stickedPosition >= 0) {
                chatList.scrollToPosition(stickedPosition);

                stickToBottom = false;
                stickToUnreadMessages = false;
            }
        } else if (stickToUnreadMessages && lastReadId != null) {
            final int position = presenter.getMessageProxy().getItemPositionById(lastReadId);

            if (position >= 0) {
                chatList.scrollToPosition(position);
                stickToBottom = false;
            }
        } else if (stickToBottom && stickMessageId == null) {
            chatList.scrollToPosition(msgAdapter.getItemCount() - 1);
        }

        updateRecent();
    }

    /**
     * Skipped while a tooltip is active. Otherwise it restores the saved list position, re-applies
     * the header state without animation, reruns the scroll rules, and posts the recent-arrow
     * refresh and the toolbar scroll flags to run later.
     */
    @Override
    public void restoreScroll() {

        if (guide.isActive()) {
            return ;
        }

        chatList.restorePosition();
        handler.post(this::updateRecent);

        expandHeader(!headerCollapsed);

        messagesUpdated();
        handler.post(this::setScrolls);
    }

    /**
     * Chooses between the two header helpers without animation.
     */
    public void expandHeader(boolean expand) {

        if (expand) {
            expandHeader();
        } else {
            collapseHeader();
        }
    }

    /**
     * Marks the change as programmatic so the offset listener does not reread it, expands
     * instantly, lets the coordinator pass scrolls through, and briefly shows the admin bubble.
     */
    private void expandHeader() {
        headerSkipOp = true;
        headerCollapsed = false;
        appBarLayout.setExpanded(true, false);
        coordinatorLayout.setPassScrolling(true);
        appBarLayout.requestLayout();
        showOnlyAdminBubble();
        schedHideOnlyAdminBubble();
    }

    /**
     * Mirrors expandHeader but collapses the header and stops passing scrolls; no admin bubble is
     * shown.
     */
    private void collapseHeader() {
        headerCollapsed = true;
        headerSkipOp = true;
        appBarLayout.setExpanded(false, false);
        coordinatorLayout.setPassScrolling(false);
        appBarLayout.requestLayout();
    }

    @Override
    public void stickToLast() {

        // Returns to bottom-stick mode, hides the recent arrow and jumps to the last adapter item.
        stickMessageId = null;
        stickToBottom = true;
        stickToUnreadMessages = false;

        setRecentVisible(false);
        chatList.scrollToPosition(msgAdapter.getItemCount() - 1);
    }

    /**
     * The recent arrow shows only when the list is not stuck to the bottom, can still scroll down,
     * and the message proxy holds at least one message.
     */
    private void updateRecent () {

        if (chatList == null) {
            return ;
        }

        if (!stickToBottom && chatList.canScrollVertically(+1)) {
            if (presenter.getMessageProxy().getSize() > 0) {
                setRecentVisible(true);
                return;
            }
        }

        setRecentVisible(false);
    }

    @Override
    public void updateStreamBase(StreamBase stream) {

        // The presenter hands a forum here, and the stream is cast without a check.
        final Forum forum = ((Forum) stream);
        // Counts use plural resources, with the number shortened by StringUtils.suffixedNumber.
        numberOfMembers.setText(getResources().getQuantityString(R.plurals.members, forum.getFollowers(), StringUtils.suffixedNumber(forum.getFollowers())));
        posts.setText(getResources().getQuantityString(R.plurals.posts, (int) forum.getPosts(), StringUtils.suffixedNumber(forum.getPosts())));

        if (forum.getIsOnline() && stream.getName() != null) {

            // Each "X" is a placeholder the dot span draws over. Example: "Cats" becomes "CatsX"
            // with the dot on 4..5, and "XCatsX" gets the clear dot on 0..1 and the visible one on
            // 5..6.
            SpannableString name = new SpannableString(stream.getName() + "X");
            SpannableString nameCollapsed = new SpannableString("X" + stream.getName() + "X");

            int nameLen = name.length();
            int nameCollapsedLen = nameCollapsed.length();

            name.setSpan(onlineSpan, nameLen - 1, nameLen, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            tvName.setText(name);

            nameCollapsed.setSpan(onlineSpan2Trans, 0, 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            nameCollapsed.setSpan(onlineSpan2, nameCollapsedLen - 1, nameCollapsedLen, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            tvNameCollapsed.setText(nameCollapsed);
        } else {

            tvNameCollapsed.setText(forum.getName());
            tvName.setText(forum.getName());
        }

        // The feed shortcut appears only for a non-empty feed id.
        if (forum.getFeedId() != null && !forum.getFeedId().isEmpty()) {
            ivFeedBack.setVisibility(View.VISIBLE);
        } else {
            ivFeedBack.setVisibility(View.GONE);
        }

        UiUtil.setText(bio, forum.getBio());

        // update byText
        String feedName = forum.isFeedOwned() ? forum.getFeedName() : forum.getAdminName();
        if (feedName != null && !feedName.isEmpty()) {
            UiUtil.setText(byText, getString(R.string.by, feedName));
        } else {
            UiUtil.setText(byText, null);
        }

        // Both avatars load the same optimized group image through the small cache, with the
        // base64 thumbnail shown first, decoded at thumbnailSize square.
        FrescoHelper.loadInto(forumImage)
                .cache(ImageRequest.CacheChoice.SMALL)
                .uri(forum.getLinkOptimized().groupImage)
                .thumbnail(forum.getThumb64())
                .resize(ResizeOptions.forDimensions(thumbnailSize, thumbnailSize))
                .load();

        FrescoHelper.loadInto(forumImageCollapsed)
                .cache(ImageRequest.CacheChoice.SMALL)
                .uri(forum.getLinkOptimized().groupImage)
                .thumbnail(forum.getThumb64())
                .resize(ResizeOptions.forDimensions(thumbnailSize, thumbnailSize))
                .load();

        // Cached so that dialogs, the action sheet and tooltips use the newest data.
        lastForum = forum;

        // A collapsed header is collapsed again after the new data is applied.
        if (headerCollapsed) {
            collapseHeader();
        }

        if (msgAdapter != null) {

            // Admins get save/forward protection 0; everyone else gets the stream's own setting.
            if (presenter.isAdmin() || presenter.isFeedAdmin()) {
                msgAdapter.setSaveForwardProtect(0);
            } else {
                msgAdapter.setSaveForwardProtect(stream.getSaveForwardProtect());
            }
        }

        // Posted so the tooltip check runs after the current pass, once the new values are on
        // screen.
        guide.post(this::processGuide);
    }

    /**
     * Derives colorWP, and when a background is loaded, sets button colors, bio typeface and the
     * collapsed avatar icon for it. Without one it falls back to theme colors. It then recomputes
     * the back-arrow blend at the current header factor.
     */
    @Override
    public void updatePalette(StreamPalette streamPalette, StreamPalette.State state) {
        super.updatePalette(streamPalette, state);

        int black = ContextCompat.getColor(requireContext(), R.color.black);
        int white = ContextCompat.getColor(requireContext(), R.color.white);
        int theme_color = ContextCompat.getColor(requireContext(), R.color.theme_color);

        colorWP = state.isBackgroundLoaded && !StreamPalette.isDarkText(streamPalette) ? white : black;
        if (state.isBackgroundLoaded && StreamPalette.hasBackground(streamPalette)) {

            btJoin.setTextColor(black);
            btJoinSecond.setTextColor(colorWP);
            bio.setTypeface(FontHelper.getBoldLightTypeface());

            // Remote backgrounds pick a dark or light icon from the palette's text darkness; other
            // background types use the default icon.
            if (streamPalette.getBackgroundType() == StreamPalette.BackgroundType.REMOTE) {
                if (StreamPalette.isDarkText(streamPalette)) {
                    UiUtil.setDraweeBothIcons(R.drawable.ic_man_icon_dark, forumImageCollapsed);
                } else {
                    UiUtil.setDraweeBothIcons(R.drawable.ic_man_icon_light, forumImageCollapsed);
                }
            } else {
                UiUtil.setDraweeBothIcons(R.drawable.ic_man_icon_default, forumImageCollapsed);
            }
        } else {

            btJoin.setTextColor(theme_color);
            btJoinSecond.setTextColor(theme_color);
            bio.setTypeface(FontHelper.getNormalLightTypeface());
            UiUtil.setDraweeBothIcons(R.drawable.ic_man_icon_default, forumImageCollapsed);
        }

        int colorEvaluate = (Integer) argbEvaluator.evaluate(headerK, colorWP, ContextCompat.getColor(requireContext(), R.color.black));

        llBack.setColorFilter(colorEvaluate);
        tvNameCollapsed.setTextColor(colorWP);
        tvReadmoreCollapsed.setTextColor(colorWP);

        if (msgAdapter != null) {
            // The adapter gets the palette only once its background is loaded, and null before
            // that.
            msgAdapter.setStreamPalette(!state.isBackgroundLoaded ? null : streamPalette);
        }
    }

    @Override
    public void joinRequiredDialog() {
        // Both join popups are plain message popups with a single OK button.
        registerDialog(new PopupUtils.Builder(requireContext(), PopupUtils.DialogType.POPUP)
                .body(getString(R.string.please_join_the_forum))
                .button(getString(R.string.ok))
                .build()).show();
    }

    @Override
    public void joinForumSuccessDialog() {
        registerDialog(new PopupUtils.Builder(requireContext(), PopupUtils.DialogType.POPUP)
                .body(getString(R.string.join_forum_success))
                .button(getString(R.string.ok))
                .build()).show();
    }

    @Override
    public void setActionButtonsVisibility(boolean visible) {
        btJoin.setVisibility(View.GONE);
        btJoinSecond.setVisibility(View.GONE);
    }

    @Override
    public void setPrivateForumVisibility(int visibility) {
        ivPrivateIcon.setVisibility(visibility);
        tvPrivateText.setVisibility(visibility);
    }

    /**
     * Localized texts the presenter reads through the view contract for its own messages.
     */
    @Override
    public String getTextSorryThisFeedNo() {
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

    @Override
    protected View attachContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating with attachToRoot true adds forum_fragment to the container and returns the
        // container itself.
        return inflater.inflate(R.layout.forum_fragment, container, true);
    }

    @Override
    public void setHeaderBackground(String backgroundImage, StreamPalette newStreamPalette, StreamPalette.State state) {
    }

    @Override
    public void onMessageWillDisplay(Message message) {
        presenter.starve(message);
    }

    @Override
    public void onMessageWillHide(Message message) {
    }

    @Override
    public void newMessageCome(Message message, boolean isMine) {
    }

    @Override
    public void onGuideShow(GuideGroup guideGroup) {
    }

    @Override
    public void onGuideOutsideFrame(GuideGroup guideGroup) {
    }
}
