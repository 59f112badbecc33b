/*
 * Runs a group chat screen. It builds a GroupPresenter, binds a RecyclerView of messages to that
 * presenter's message proxy through a MessagesAdapter, and handles the events the adapter
 * publishes on its event bus by opening popup sheets or calling the presenter. The presenter calls
 * back through StreamView methods such as updateStreamBase, messagesUpdated, updateUnreadMessages
 * and updatePalette to refresh the header, colours and scroll position. Scrolling is steered by
 * shared flags (stickMessageId, stickToUnreadMessages, stickToBottom) that messagesUpdated reads
 * in that order of priority and that user scrolling changes. A Guide overlay wraps the root view
 * and offers a settings tooltip once a channel has arrived.
 */
package com.aldenix.core.fragment;

import android.Manifest;
import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.aldenix.core.R;
import com.aldenix.core.adapter.MessagesAdapter;
import com.aldenix.core.fragment.base.BaseToolbarFragment;
import com.aldenix.core.guide.Guide;
import com.aldenix.core.guide.GuideGroup;
import com.aldenix.core.helper.FrescoHelper;
import com.aldenix.core.helper.StringUtils;
import com.aldenix.core.helper.UiUtil;
import com.aldenix.core.helper.tagging.TextControllerDetector;
import com.aldenix.core.managers.utils.ChannelUtils;
import com.aldenix.core.managers.utils.PoolProvider;
import com.aldenix.core.model.Channel;
import com.aldenix.core.model.Message;
import com.aldenix.core.model.base.PacketBase;
import com.aldenix.core.model.base.StreamBase;
import com.aldenix.core.model.base.StreamPalette;
import com.aldenix.core.monitor.CollectionMonitor;
import com.aldenix.core.mvp.model.MessageUiEvent;
import com.aldenix.core.mvp.presenter.BaseToolbarPresenter;
import com.aldenix.core.mvp.presenter.GroupPresenter;
import com.aldenix.core.mvp.presenter.MediaMessagePresenter;
import com.aldenix.core.mvp.presenter.StreamPresenter;
import com.aldenix.core.mvp.view.contract.StreamView;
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
import java.util.Objects;

/**
 * Listeners and dialog callbacks created here reach the fragment only through a WeakReference and
 * return early once it has been collected.
 */
public class GroupFragment extends BaseToolbarFragment
        implements StreamView,
                      MessagesAdapter.Listener, Guide.GuideListener {

    private static final String TAG = "GroupFragment";

    /**
     * Assigned in getPresenter and again from getPresenterBase in onCreateView. Both must be the
     * same GroupPresenter, because the cast there assumes it.
     */
    private GroupPresenter presenter;

    private SimpleDraweeView btSetting;
    private TextView tvName;
    private BetterRecyclerView chatList;
    private MessagesAdapter msgAdapter;

    /**
     * Subscription to the adapter's event bus made in bindAdapterEvent. It is disposed in
     * onDestroyView together with the adapter, so each new view gets a fresh subscription.
     */
    private Disposable adapterDisposable = null;
    /**
     * Id of the last read message, set by updateUnreadMessages. While stickToUnreadMessages is
     * still true, messagesUpdated scrolls to it.
     */
    private String lastReadId = null;
    /**
     * True from view creation until the user scrolls or stickToLast runs. While it holds, each
     * messagesUpdated re-pins the list to lastReadId.
     */
    private boolean stickToUnreadMessages = true;
    /**
     * True when the list should follow the newest message. It is cleared by upward user scrolls
     * and set again whenever the list cannot scroll further down.
     */
    private boolean stickToBottom = true;
    /**
     * Message the list is pinned to, with priority over unread and bottom sticking in
     * messagesUpdated. It is set by scrollToReply and the forward paths, and cleared by non-idle
     * scrolls, stickToLast and onStop.
     */
    private String stickMessageId = null;
    /**
     * Set when the adapter reports SHOW_TOOL, so that hideTools sends HIDE_TOOL only while tools
     * are actually shown.
     */
    private boolean toolsShown = false;
    /**
     * Highlight deferred until a smooth scroll started by scrollToReply settles.
     * onScrollStateChanged consumes it at SCROLL_STATE_IDLE.
     */
    private String highLightId = null;
    private ImageButton llBack;
    private TextView numberOfMembers;
    /**
     * Pixel size read from resources in onCreateView and used to resize the group image in
     * updateStreamBase.
     */
    private int thumbnailSize = 0;
    /**
     * Last channel received in updateStreamBase. It survives onDestroyView, so a recreated view
     * sets the presenter up with it instead of unpacking the arguments again. actionsDialog reads
     * its permissions from it.
     */
    private Channel lastChannel = null;
    /**
     * Hint unpacked from the navigation weak args. It decides the wallpaper colour check and
     * whether processGuide may show the guide.
     */
    private ActionGoChat.Hint hint = null;
    /**
     * Online-dot spans for the title. Each visible span has a twin with alpha 0 that sits on the
     * leading placeholder character, so the text has a dot-sized gap on both sides.
     */
    private ScalableDrawableSpan onlineSpan;
    private ScalableDrawableSpan onlineSpanTrans;
    private ScalableDrawableSpan onlineSpan2;
    private ScalableDrawableSpan onlineSpan2Trans;
    protected LinearLayout middleLayout;
    /**
     * Passed to every GroupPresenter this fragment creates, so the same store is reused across
     * view recreations.
     */
    private final MediaMessagePresenter.ProxyStore proxyStore =
            new MediaMessagePresenter.ProxyStore(false, false, false);
    /**
     * Wrapper around the inflated view and the root returned from onCreateView. It is nulled in
     * onDestroyView, which makes processGuide a no-op afterwards.
     */
    private Guide guide = null;

    /**
     * Creates the presenter and stores it in the field as a side effect. It is returned typed as
     * StreamPresenter for setPresenterBase.
     */
    private StreamPresenter getPresenter(StreamView view, BaseToolbarPresenter base) {
        return presenter = new GroupPresenter(view, base, proxyStore);
    }

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState
    ) {
        // Read before the base view is built; updateStreamBase later uses it as both the width and
        // height for the group image resize.
        thumbnailSize = requireContext().getResources().getDimensionPixelSize(
                R.dimen.default_thumbnail_size);
        // The base class builds the view hierarchy. Guide.wrap puts it inside an overlay
        // container, which is what the fragment returns as its root.
        View v = super.onCreateView(inflater, container, savedInstanceState);
        guide = Guide.wrap(v);
        // A weak listener lets the guide call the onGuide callbacks below without holding the
        // fragment strongly.
        guide.addWeakListener(this);
        guide.setFadeColor(ContextCompat.getColor(requireContext(), R.color.guide_overlay_dark));
        guide.setClickOutsideHidesGuide(true);
        guide.setActionViewLayout(R.layout.guide_gotit);
        Log.d(TAG, "CRX01: StreamFragment onCreateView - ");
        Bundle arguments = getArguments();
        Bundle weakArgs = NavigationAction.getWeakArgs(arguments);
        // Uses lastChannel when the view is being recreated, so the presenter gets the latest
        // channel state rather than the one originally packed into the arguments.
        Channel channel = (lastChannel != null) ? lastChannel : (Channel) ChannelUtils.unpack(
                arguments);
        hint = ActionGoChat.getHint(weakArgs);
        // Order matters: the presenter must exist before bindWidget, which builds the adapter from
        // its message proxy. bindWidget must then run before setup, whose callbacks write into the
        // views and adapter.
        setPresenterBase(getPresenter(this, getBaseToolBarPresenter()));
        presenter = (GroupPresenter) getPresenterBase();
        bindWidget(v);
        presenter.setup(channel);
        // After a wallpaper was set, or a chat was created with one, the wallpaper colour message
        // check runs once on view creation.
        if (hint == ActionGoChat.Hint.AFTER_SET_WALLPAPER || hint == ActionGoChat.Hint.AFTER_CREATE_WITH_WP) {
            checkWallpaperColorMessage();
        }
        // Reset on each view creation so the first messagesUpdated jumps to the last read message
        // instead of the bottom.
        stickToUnreadMessages = true;
        // Must follow bindWidget, because it subscribes to msgAdapter's event bus.
        bindAdapterEvent();
        return guide;
    }

    @Override
    public void updateUnreadMessages(String uuid, int count) {
        // Kept in the field even when the adapter is gone, so messagesUpdated can still scroll to
        // it later.
        lastReadId = uuid;
        if (msgAdapter != null)
            msgAdapter.setLastRead(lastReadId, count);
    }

    @Override
    public void onDestroyView() {
        // Releases everything tied to the view: stops the adapter proxy, returns pooled storage,
        // drops scroll listeners and the event subscription, and nulls view references. The
        // presenter and lastChannel are kept for the next onCreateView.
        super.onDestroyView();
        guide = null;
        Log.d(TAG, "CRX01: onDestroyView - ");
        llBack = null;
        if (msgAdapter != null) {
            msgAdapter.stopProxy();
            msgAdapter.releasePoolStorage();
            msgAdapter = null;
        }

        if (chatList != null) {
            chatList.clearOnScrollListeners();
        }

        if (adapterDisposable != null) {
            adapterDisposable.dispose();
            adapterDisposable = null;
        }

        chatList = null;
        numberOfMembers = null;
        middleLayout = null;
        btSetting = null;
        tvName = null;
    }

    @Override
    public void onGuideStart() {
        // The palette is reloaded when the guide starts, hides or completes, so the header colours
        // are applied again around the overlay.
        presenter.reloadPalette();
    }

    @Override
    public void onGuideShow(GuideGroup group) {
        Guide.GuideListener.super.onGuideShow(group);
    }

    @Override
    public void onGuideHidden(GuideGroup group) {
        presenter.reloadPalette();
    }

    @Override
    public void onGuideFailed(GuideGroup group) {
        // A guide that failed to show is dismissed through GuideManager rather than left on
        // screen.
        GuideManager.getInstance().hideLastGuide(guide);
    }

    @Override
    public void onGuideOutsideFrame(GuideGroup group) {
        Guide.GuideListener.super.onGuideOutsideFrame(group);
    }

    @Override
    public void onGuideComplete() {
        presenter.reloadPalette();
        // Saves the finished guide, then asks processGuide again. Whether anything more appears is
        // decided by GuideManager.showGuide.
        GuideManager.getInstance().saveLastGuide();
        processGuide();
    }

    /**
     * Built once by prepareGuide and reused. It maps a tooltip type to a click handler and returns
     * null for any type other than GROUP_SETTINGS.
     */
    private GuideManager.TooltipClickProvider tooltipClickProvider = null;

    private void prepareGuide() {
        if (tooltipClickProvider != null) {
            return;
        }
        WeakReference<GroupFragment> wSelf = new WeakReference<>(this);
        // Captures only a weak reference, so the handler does nothing if the fragment is gone by
        // the time the tooltip is tapped.
        this.tooltipClickProvider = (type) -> {
            switch (type) {
                case "GROUP_SETTINGS":
                    return (view) -> {
                        GroupFragment groupFragment = wSelf.get();
                        if (groupFragment == null) {
                            return;
                        }
                        groupFragment.presenter.openSettingFragment();
                        // Tapping the tooltip both opens settings and marks the GROUP_SETTINGS
                        // guide as saved.
                        GuideManager.getInstance().saveGuide(type);
                    };
            }
            return null;
        };
    }

    /**
     * Returns false without showing anything when the view is destroyed, when the hint is
     * IGNORE_GUIDE, or when a guide is already active. Otherwise it returns what
     * GuideManager.showGuide returns.
     */
    private boolean processGuide() {
        if (guide == null) {
            return false;
        }

        if (hint == ActionGoChat.Hint.IGNORE_GUIDE) {
            return false;
        }

        // Runs before the isActive check so that tooltipClickProvider is never null when passed to
        // showGuide.
        prepareGuide();
        if (guide.isActive()) {
            return false;
        }

        return GuideManager
                .getInstance()
                .showGuide("GROUP_SETTINGS", guide, tooltipClickProvider);
    }

    /**
     * Picks one scroll target in priority order: the pinned message, then the last read message
     * while unread sticking holds, then the bottom. For example, with stickMessageId null,
     * stickToUnreadMessages true and lastReadId at position 12, it scrolls to 12 and clears
     * stickToBottom. Unread sticking stays true, so later updates keep returning to 12 until the
     * user scrolls.
     */
    @Override
    public void messagesUpdated() {
        if (stickMessageId != null) {
            int position = presenter.getMessageProxy().getItemPositionById(stickMessageId);
            // If the pinned id is not in the proxy (position -1), nothing scrolls. The else-if
            // chain has already stopped at this branch.
            if (position >= 0) {
                chatList.scrollToPosition(position);
                stickToBottom = false;
                stickToUnreadMessages = false;
            }
        } else if (stickToUnreadMessages && lastReadId != null) {
            int position = presenter.getMessageProxy().getItemPositionById(lastReadId);
            if (position >= 0) {
                chatList.scrollToPosition(position);
                stickToBottom = false;
            }
        } else if (stickToBottom && stickMessageId == null) {
            chatList.scrollToPosition(msgAdapter.getItemCount() - 1);
        }
        // The jump arrow is re-evaluated after every update, because new items can change whether
        // the list can scroll down.
        updateRecent();
    }

    @Override
    public void newMessageCome(Message message, boolean local) {

    }

    /**
     * Switches to follow-the-newest mode. It clears both other sticky modes so later
     * messagesUpdated calls keep landing on the last item.
     */
    @Override
    public void stickToLast() {
        stickMessageId = null;
        stickToBottom = true;
        stickToUnreadMessages = false;
        setRecentVisible(false);
        chatList.scrollToPosition(msgAdapter.getItemCount() - 1);
    }

    @Override
    protected void recentArrowClick() {
        stickToLast();
    }

    /**
     * The jump-to-recent arrow is hidden while following the bottom, when the list cannot scroll
     * further down, or when the proxy holds no messages. It is shown otherwise.
     */
    private void updateRecent() {
        if (chatList == null)
            return;

        if (stickToBottom || !chatList.canScrollVertically(1) || presenter.getMessageProxy().getSize() <= 0) {
            setRecentVisible(false);
        } else {
            setRecentVisible(true);
        }
    }

    @Override
    protected View attachContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // With attachToRoot true, inflate adds the layout to parent and returns parent itself.
        return inflater.inflate(R.layout.chat_fragment, parent, true);
    }

    @Override
    public void onMessageWillDisplay(Message message) {
        // The presenter is told of each message just before the adapter displays it.
        presenter.starve(message);
    }

    @Override
    public void onMessageWillHide(Message message) {

    }

    @Override
    public void addMediaToGallery(File file) {
        super.addMediaToGallery(file);
    }

    @Override
    public void restoreScroll() {
        // updateRecent is posted rather than called, so it runs after the restored position has
        // been laid out and canScrollVertically reflects it.
        chatList.restorePosition();
        handler.post(GroupFragment.this::updateRecent);
    }

    /**
     * Scrolls to the message a reply points at, looked up by merge id when that is non-empty and
     * by message id otherwise. If its view is already laid out, it is highlighted at once. If not,
     * the list smooth-scrolls to it and the highlight waits in highLightId until scrolling goes
     * idle.
     */
    public void scrollToReply(Message message) {
        if (message == null)
            return;

        String uuid = (message.getMergeId() != null && !message.getMergeId().isEmpty())
                ? message.getMergeId()
                : message.getId();
        int position = presenter.getMessageProxy().getItemPositionById(uuid);
        if (position >= 0) {
            LinearLayoutManager lm = (LinearLayoutManager) chatList.getLayoutManager();
            View v = lm != null ? lm.findViewByPosition(position) : null;
            if (v != null) {
                highlightMessage(uuid);
                highLightId = null;
            } else {
                highLightId = uuid;
                // The target is pinned, and the other sticky modes are dropped, so a
                // messagesUpdated arriving mid-scroll aims at the reply target.
                stickMessageId = uuid;
                stickToBottom = false;
                stickToUnreadMessages = false;
                chatList.smoothScrollToPosition(position);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to the screen shows the admin-only bubble briefly, then schedules it to
        // hide.
        showOnlyAdminBubble();
        schedHideOnlyAdminBubble();
    }

    @Override
    public void onStop() {
        // Dropped so a message pinned by forwarding or by a reply jump no longer overrides the
        // scroll position once the fragment is shown again.
        stickMessageId = null;
        super.onStop();
    }

    /**
     * Looks the message up in the proxy and sends a HIGHLIGHT event on the adapter bus. It does
     * nothing if the id is no longer present.
     */
    private void highlightMessage(String uuid) {
        Log.d(TAG, "HIGHLIGHT " + uuid);
        CollectionMonitor.Record<String, Message> record = presenter.getMessageProxy().getItemById(uuid);
        Message m = record != null ? record.getValue() : null;
        if (m != null)
            getMessageEventBus()
                    .onNext(new MessageUiEvent(MessageUiEvent.Type.HIGHLIGHT, m));
    }

    /**
     * Creates the title spans, finds the views, builds and attaches the adapter and layout
     * manager, and installs touch, scroll, layout and click listeners. Every listener reaches the
     * fragment through wSelf.
     */
    protected void bindWidget(View view) {
        WeakReference<GroupFragment> wSelf = new WeakReference<>(this);
        // The first pair of spans is used for the dialog title and the second pair, with different
        // scaling arguments, for the member count.
        onlineSpan = new ScalableDrawableSpan(
                ContextCompat.getDrawable(requireContext(), R.drawable.online_circle_b),
                0.4f, 0.35f, 0.55f);
        onlineSpanTrans = new ScalableDrawableSpan(
                ContextCompat.getDrawable(requireContext(), R.drawable.online_circle_b),
                0.4f, 0.35f, 0.55f);
        onlineSpanTrans.setAlpha(0f);

        onlineSpan2 = new ScalableDrawableSpan(
                ContextCompat.getDrawable(requireContext(), R.drawable.online_circle_b),
                0.4f, 0.27f, 0.65f);
        onlineSpan2Trans = new ScalableDrawableSpan(
                ContextCompat.getDrawable(requireContext(), R.drawable.online_circle_b),
                0.4f, 0.27f, 0.65f);
        onlineSpan2Trans.setAlpha(0f);

        llBack = view.findViewById(R.id.llBack);
        tvName = view.findViewById(R.id.tv_name);
        chatList = view.findViewById(R.id.chatList);
        btSetting = view.findViewById(R.id.btSetting);
        numberOfMembers = view.findViewById(R.id.numberOfMembers);
        middleLayout = view.findViewById(R.id.middleLayout);

        tvName.setEllipsize(TextUtils.TruncateAt.END);
        tvName.setSingleLine(true);

        // The adapter reads directly from the presenter's message proxy. startProxy here is paired
        // with stopProxy in onDestroyView.
        msgAdapter = new MessagesAdapter(presenter.getMessageProxy(),
                                                CellParentView.Appearance.GROUP);
        msgAdapter.setListener(this);
        msgAdapter.startProxy();
        // The view pool is shared per adapter appearance, so GROUP cells can be reused across
        // screens with the same appearance.
        chatList.setRecycledViewPool(
                PoolProvider.getCellPool(msgAdapter.getAppearance()));
        chatList.swapAdapter(msgAdapter, false);
        chatList.setItemViewCacheSize(15);
        // With no item animator, changes to the list are applied without animation.
        chatList.setItemAnimator(null);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        // Detached children go back to the shared pool instead of staying attached to this list.
        layoutManager.setRecycleChildrenOnDetach(true);
        layoutManager.setInitialPrefetchItemCount(10);
        chatList.setLayoutManager(layoutManager);
        chatList.setHasFixedSize(false);

        // On each touch-down the admin-only bubble is shown and its hide is rescheduled. Returning
        // false leaves the event to the RecyclerView's own scrolling.
        chatList.setOnTouchListener((v, event) -> {
            GroupFragment fragment = wSelf.get();
            if (fragment == null) {
                return false;
            }
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                fragment.showOnlyAdminBubble();
                fragment.schedHideOnlyAdminBubble();
            }
            return false;
        });

        // set a listener for when the recycler is scrolled
        chatList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // On a state change it refreshes the arrow, and on drag it shows the bubble, hides
            // tools and the keyboard. At idle it schedules the bubble to hide. At the bottom edge
            // it re-enables stickToBottom, and once idle it performs any deferred highlight.
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                GroupFragment fragment = wSelf.get();
                if (fragment == null) {
                    return;
                }
                fragment.updateRecent();
                if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_DRAGGING) {
                    fragment.showOnlyAdminBubble();
                    fragment.hideTools();
                    UiUtil.hideKeyboard(getLifecycleActivity(), fragment.messageEditText);
                } else if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                    fragment.schedHideOnlyAdminBubble();
                }
                if (!recyclerView.canScrollVertically(1)) {
                    fragment.stickToBottom = true;
                }
                if (fragment.highLightId != null && recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                    fragment.highlightMessage(fragment.highLightId);
                    fragment.highLightId = null;
                }
            }

            // Layout-driven calls made at SCROLL_STATE_IDLE, such as those after scrollToPosition,
            // return early. Only drags and settling scrolls clear the pinned message and unread
            // sticking.
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                GroupFragment fragment = wSelf.get();
                if (fragment == null) {
                    return;
                }
                if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                    return;
                }
                fragment.updateRecent();
                fragment.hideTools();
                fragment.stickMessageId = null;
                fragment.stickToUnreadMessages = false;
                // Bottom sticking is lost only on an upward move in the middle of the list and is
                // regained at the bottom. For example, dy = -40 mid-list clears it, while dy = 40
                // mid-list leaves it unchanged.
                if (recyclerView.canScrollVertically(1)) {
                    if (recyclerView.canScrollVertically(-1)) {

                        if (dy < 0) {
                            fragment.stickToBottom = false;
                        }
                    }
                } else {
                    fragment.stickToBottom = true;
                }
            }
        });

        // When the list's bottom edge moves while idle, for example when the keyboard opens, it
        // scrolls by the difference. The first layout, where oldBottom is 0, is skipped. Going
        // from oldBottom 1800 to bottom 1000 gives delta 800 and a scroll of 800.
        chatList.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            GroupFragment fragment = wSelf.get();
            if (fragment == null) {
                return;
            }
            if (oldBottom != 0 && oldBottom != bottom && fragment.chatList.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                int position = fragment.chatList.computeVerticalScrollOffset() + bottom;
                int currentFromEnd = fragment.chatList.computeVerticalScrollRange() - position;
                int delta = oldBottom - bottom;
                int toScroll;
                // When the list grows (delta < 0), the scroll is capped by currentFromEnd. With
                // delta -800 and currentFromEnd 300, toScroll is -300 instead of -800.
                if (delta < 0 && currentFromEnd < -delta) {
                    toScroll = -currentFromEnd;
                } else {
                    toScroll = delta;
                }
                fragment.chatList.smoothScrollBy(0, toScroll);
            }
        });

        btSetting.setOnClickListener(v -> {
            GroupFragment fragment = wSelf.get();
            if (fragment == null) {
                return;
            }
            fragment.presenter.openSettingFragment();
        });
        llBack.setOnClickListener(v -> {
            GroupFragment fragment = wSelf.get();
            if (fragment == null) {
                return;
            }
            fragment.popBack();
        });

        // Null-checked because findViewById may return nothing; the members list click is bound
        // only when the view exists.
        if (middleLayout != null) {
            middleLayout.setOnClickListener(v -> {
                GroupFragment fragment = wSelf.get();
                if (fragment == null) {
                    return;
                }
                fragment.presenter.openAllGroupUsersFragment();
            });
        }
        // The toolbar gets its top padding through the base class's auto-update list, which is why
        // handlesTopPaddingItself returns true.
        addToAutoUpdatePaddingTop(view.findViewById(R.id.toolbar_inside));
    }

    /**
     * Sends HIDE_TOOL at most once per SHOW_TOOL, and never after the adapter has been released.
     */
    private void hideTools() {
        if (toolsShown && msgAdapter != null) {
            msgAdapter.getEventBus().onNext(
                    new MessageUiEvent(MessageUiEvent.Type.HIDE_TOOL, null));
            toolsShown = false;
        }
    }

    /**
     * Confirmation popup; only the danger button deletes, through the presenter. registerDialog
     * ties the dialog to the fragment before it is shown.
     */
    private void askDeleteMessage(final Message msg) {
        WeakReference<GroupFragment> wSelf = new WeakReference<>(this);
        Dialog dlg = new PopupUtils.Builder(requireContext(), PopupUtils.DialogType.POPUP)
                .title(getString(R.string.confirm))
                .body(getString(R.string.delete_message))
                .button(PopupUtils.ButtonStyle.DANGER, getString(R.string.ok),
                        dialog -> {
                            GroupFragment fragment = wSelf.get();
                            if (fragment == null) {
                                return true;
                            }
                            fragment.presenter.delete(msg);
                            return true;
                        })
                .button(getString(R.string.cancel))
                .build();
        registerDialog(dlg).show();
    }

    /**
     * Bottom sheet with two report options. The boolean passed to report is true for reporting the
     * content and false for reporting the user.
     */
    private void askReportMessage(final Message msg) {
        WeakReference<GroupFragment> wSelf = new WeakReference<>(this);
        Dialog dlg = new PopupUtils.Builder(requireContext(), PopupUtils.DialogType.SHEET)
                .title(getString(R.string.report_question))
                .button(PopupUtils.ButtonStyle.DANGER, getString(R.string.report_content),
                        dialog -> {
                            GroupFragment fragment = wSelf.get();
                            if (fragment == null) {
                                return true;
                            }
                            fragment.presenter.report(msg, true);
                            return true;
                        })
                .button(PopupUtils.ButtonStyle.DANGER, getString(R.string.report_user),
                        dialog -> {
                            GroupFragment fragment = wSelf.get();
                            if (fragment == null) {
                                return true;
                            }
                            fragment.presenter.report(msg, false);
                            return true;
                        })
                .button(getString(R.string.cancel))
                .build();
        registerDialog(dlg).show();
    }

    @Override
    public Subject<MessageUiEvent> getMessageEventBus() {
        // Returns null after onDestroyView, because the bus belongs to the adapter.
        return (msgAdapter != null) ? msgAdapter.getEventBus() : null;
    }

    /**
     * First lets handleTextObjectAction consume a tap on a detected text object. Otherwise it
     * builds an action sheet whose buttons depend on sender or recipient, admin status,
     * lastChannel's only-admin protection and subscription, and whether saving and forwarding are
     * allowed.
     */
    private void actionsDialog(final Message msg, TextControllerDetector.TextObject tinyObj) {

        if (handleTextObjectAction(tinyObj)) {
            return;
        }

        WeakReference<GroupFragment> wSelf = new WeakReference<>(this);
        PopupUtils.Builder builder = new PopupUtils.Builder(requireContext(), PopupUtils.DialogType.SHEET)
                .title(getString(R.string.what_you_would_like_to_do));

        boolean isAdmin = presenter.isAdmin();
        // getOnlyAdminProtect() of 0 gives true, so anyone may post. A value of 1 or more
        // restricts posting actions to admins.
        boolean allowNonAdminPost = lastChannel.getOnlyAdminProtect() < 1;
        if (msg.isSender()) {
            if (allowNonAdminPost || isAdmin) {
                builder.button(PopupUtils.ButtonStyle.DANGER, getString(R.string.delete),
                        dialog -> {
                            GroupFragment fragment = wSelf.get();
                            if (fragment == null) {
                                return true;
                            }
                            fragment.askDeleteMessage(msg);
                            return true;
                        });
                // Editing is offered only for the sender's own messages that were not forwarded,
                // meaning forward-from is null or empty.
                if (msg.getForwardFrom() == null || msg.getForwardFrom().isEmpty()) {
                    builder.button(
                            getTextDisplayForPopUpEdit(msg),
                            dialog -> {
                                GroupFragment fragment = wSelf.get();
                                if (fragment == null) {
                                    return true;
                                }

                                presenter.editMessage(msg);
                                return true;
                            });
                }
            }
            builder.button(getString(R.string.status),
                    dialog -> {
                        GroupFragment fragment = wSelf.get();
                        if (fragment == null) {
                            return true;
                        }
                        fragment.presenter.sawUsers(msg);
                        return true;
                    });
            if (lastChannel.getSubscription() != null) {
                if (allowNonAdminPost || isAdmin) {
                    builder.button(getString(R.string.reply),
                            dialog -> {
                                GroupFragment fragment = wSelf.get();
                                if (fragment == null) {
                                    return true;
                                }
                                fragment.presenter.showReplyView(msg);
                                return true;
                            });
                }
            }
        } else {
            // recipient
            if (Objects.equals(lastChannel.getUserGroupType(), "feed")) {
                builder.button(PopupUtils.ButtonStyle.DANGER, getString(R.string.report),
                        dialog -> {
                            GroupFragment fragment = wSelf.get();
                            if (fragment == null) {
                                return true;
                            }
                            fragment.askReportMessage(msg);
                            return true;
                        });
            }
            if (lastChannel.getSubscription() != null) {
                if (allowNonAdminPost || isAdmin) {
                    builder.button(getString(R.string.reply),
                            dialog -> {
                                GroupFragment fragment = wSelf.get();
                                if (fragment == null) {
                                    return true;
                                }
                                fragment.presenter.showReplyView(msg);
                                return true;
                            });
                }
            }
            // Direct message is offered only in subscribed channels that are not dialogs, and it
            // targets the message's sender id.
            if (!lastChannel.getIsDialog() && lastChannel.getSubscription() != null) {
                builder.button(getString(R.string.direct_message),
                        dialog -> {
                            GroupFragment fragment = wSelf.get();
                            if (fragment == null) {
                                return true;
                            }
                            fragment.presenter.directMessage(msg.getFromID());
                            return true;
                        });
            }
        }

        // Copy, save, forward and share all require a subscription to the channel.
        if (lastChannel.getSubscription() != null) {
            String text = presenter.getTextRepresentation(msg);
            if (text != null) {
                String title;
                // Link previews get the plain copy label; every other type gets the copy-text
                // label.
                if (msg.getNumType() == PacketBase.TYPE_LINK_PREVIEW) {
                    title = getString(R.string.copy);
                } else {
                    title = getString(R.string.copy_text);
                }
                builder.button(title,
                        dialog -> {
                            GroupFragment fragment = wSelf.get();
                            if (fragment == null) {
                                return true;
                            }
                            fragment.copyTextToClipboard(text, null);
                            return true;
                        });
            }
            if (presenter.allowSaveAndForward() || isAdmin) {
                Uri uri = msg.getDownloadableContent();
                if (uri != null) {
                    builder.button(getString(R.string.save_media),
                            dialog -> {
                                GroupFragment fragment = wSelf.get();
                                if (fragment == null) {
                                    return true;
                                }
                                // Saving first checks the write-storage permission. The download
                                // runs only if it is granted, and the subscription is added to the
                                // permission helper.
                                Disposable disposable = fragment
                                        .getPermissionRx()
                                        .checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                fragment)
                                        .subscribe(
                                                f -> {
                                                    if (f) {
                                                        fragment.presenter.downloadUri(uri,
                                                                msg.getType());
                                                    }
                                                });
                                fragment.getPermissionRx().add(disposable);
                                return true;
                            });
                }
                builder.button(getString(R.string.forward),
                        dialog -> {
                            GroupFragment fragment = wSelf.get();
                            if (fragment == null) {
                                return true;
                            }
                            fragment.presenter.forward(msg, false);
                            return true;
                        });
                // && binds tighter than ||, so this reads: merge type, or a non-empty merge id.
                if (msg.getNumType() == PacketBase.TYPE_MERGE || msg.getMergeId() != null && !msg.getMergeId().isEmpty()) {
                    builder.button(getString(R.string.forward_all),
                            dialog -> {
                                GroupFragment fragment = wSelf.get();
                                if (fragment == null) {
                                    return true;
                                }
                                fragment.presenter.forward(msg, true);
                                return true;
                            });
                }
                if (presenter.canShare(msg)) {
                    builder.button(getString(R.string.share),
                            dialog -> {
                                GroupFragment fragment = wSelf.get();
                                if (fragment == null) {
                                    return true;
                                }
                                fragment.presenter.share(msg);
                                return true;
                            });
                }
            }
        }

        // The cancel button is added after this check, so a sheet that would hold only cancel is
        // never shown.
        if (!builder.hasButtons()) {
            return;
        }

        builder.button(getString(R.string.cancel));
        registerDialog(builder.build()).show();
    }

    /**
     * Does nothing without an activity, or when the user is neither an admin nor allowed to save
     * and forward. A plain message is forwarded at once. A merged message, or one with a merge id,
     * gets a sheet choosing between forwarding it alone or the whole group. Either path pins the
     * list to the message first.
     */
    private void forwardDialogIfNeed(final Message msg) {
        if (getLifecycleActivity() == null) {
            return;
        }

        if (!presenter.isAdmin() && !presenter.allowSaveAndForward()) {
            return;
        }

        if (msg.getNumType() != PacketBase.TYPE_MERGE
                && (msg.getMergeId() == null || msg.getMergeId().isEmpty())) {
            stickMessageId = msg.getId();
            presenter.forward(msg, false);
        } else {

            WeakReference<GroupFragment> wSelf = new WeakReference<>(this);

            PopupUtils.Builder builder = new PopupUtils.Builder(requireContext(), PopupUtils.DialogType.SHEET)
                    .title(getString(R.string.what_you_would_like_to_do))
                    .button(getString(R.string.forward),
                            dialog -> {
                                GroupFragment fragment = wSelf.get();
                                if (fragment == null || fragment.isDetached()) {
                                    return false;
                                }
                                fragment.stickMessageId = msg.getId();
                                fragment.presenter.forward(msg, false);
                                return true;
                            })
                    .button(getString(R.string.forward_all),
                            dialog -> {
                                GroupFragment fragment = wSelf.get();
                                if (fragment == null || fragment.isDetached()) {
                                    return false;
                                }
                                fragment.stickMessageId = msg.getId();
                                fragment.presenter.forward(msg, true);
                                return true;
                            });
            builder.button(getString(R.string.cancel));
            registerDialog(builder.build()).show();
        }
    }

    /**
     * Dispatches adapter events to dialogs, scrolling or presenter calls. Events without a payload
     * are dropped. The extra is cast to PlayingInfo or TextObject when it is one, and is null
     * otherwise.
     */
    private void bindAdapterEvent() {
        adapterDisposable = msgAdapter.getEventBus().subscribe(e -> {
            if (e.getPayload() != null) {
                PlayerSupport.PlayingInfo playingInfo = (e.getExtra()
                        instanceof PlayerSupport.PlayingInfo) ? (PlayerSupport.PlayingInfo) e.getExtra() :
                        null;

                TextControllerDetector.TextObject tinyObj = (e.getExtra()
                        instanceof TextControllerDetector.TextObject) ? (TextControllerDetector.TextObject) e.getExtra() :
                        null;

                switch (e.getType()) {
                    case OBJECT_SELECTED:
                        if (tinyObj != null) {
                            presenter.objectSelected(e.getPayload(), tinyObj);
                        }
                        break;
                    case ACTIONS:
                        actionsDialog(e.getPayload(), tinyObj);
                        break;
                    case DELETE:
                        askDeleteMessage(e.getPayload());
                        break;
                    case REPLY:
                        presenter.showReplyView(e.getPayload());
                        break;
                    // FORWARD_FROM and DETAILS share one path and open the media with the current
                    // playing info.
                    case FORWARD_FROM:
                    case DETAILS:
                        presenter.accessMedia(e.getPayload(), playingInfo);
                        break;
                    case DETAILS_REPLY:
                        scrollToReply(e.getPayload().getReplyMessage());
                        break;
                    case FORWARD:
                        forwardDialogIfNeed(e.getPayload());
                        break;
                    // Only records that tools are visible, so a later scroll can hide them through
                    // hideTools.
                    case SHOW_TOOL:
                        toolsShown = true;
                        break;
                    case ERROR_RETRY:
                        presenter.retryFailed(e.getPayload());
                        break;
                    case ERROR_REMOVE:
                        presenter.removeFailed(e.getPayload());
                        break;
                    case SAW_USERS:
                        presenter.sawUsers(e.getPayload());
                        break;
                    // OPEN_FULL_LINK has no break and falls into default, which only breaks.
                    case OPEN_FULL_LINK:
                        presenter.openFullLink(e.getPayload(), playingInfo);
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Treats the stream base as a Channel. Dialogs show the name, with an online dot when online,
     * and hide the member count. Groups show the plain name and a pluralised member count, with
     * the dot when online. It then loads the group image, stores the channel, updates save and
     * forward protection, and posts processGuide.
     */
    @Override
    public void updateStreamBase(StreamBase streamBase) {
        Channel chan = (Channel) streamBase;

        if (chan.getIsDialog()) {
            if (chan.getIsOnline() && streamBase.getName() != null) {
                // Placeholder characters carry the spans. For the name Ann the string is XAnnX
                // with length 5: the transparent dot covers index 0 and the visible dot covers
                // index 4.
                SpannableString str = new SpannableString(
                        'X' + streamBase.getName() + 'X');
                int len = str.length();
                str.setSpan(onlineSpanTrans, 0, 1,
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                str.setSpan(onlineSpan, len - 1, len,
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                tvName.setText(str);
            } else {
                tvName.setText(streamBase.getName());
            }
            numberOfMembers.setVisibility(View.GONE);
        } else {
            tvName.setText(streamBase.getName());
            int count = chan.getFollowers();
            String str = getResources().getQuantityString(R.plurals.members,
                    count, StringUtils.suffixedNumber(count));

            if (chan.getIsOnline()) {
                SpannableString spanStr = new SpannableString('X' + str + 'X');
                int len = spanStr.length();
                spanStr.setSpan(onlineSpan2Trans, 0, 1,
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                spanStr.setSpan(onlineSpan2, len - 1, len,
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                numberOfMembers.setText(spanStr);
            } else {
                numberOfMembers.setText(str);
            }
        }

        FrescoHelper.Builder builder = FrescoHelper.loadInto(btSetting)
                .cache(ImageRequest.CacheChoice.SMALL)
                .uri(chan.getLinkOptimized().groupImage)
                .thumbnail(chan.getThumb64());
        builder.resize(ResizeOptions.forDimensions(thumbnailSize, thumbnailSize)).load();

        // Stored before the protection update and the guide post. actionsDialog reads this value
        // when building its buttons.
        lastChannel = chan;
        if (msgAdapter != null) {
            // Admins always get protection level 0. Everyone else gets the channel's save and
            // forward protection value.
            if (presenter.isAdmin()) {
                msgAdapter.setSaveForwardProtect(0);
            } else {
                msgAdapter.setSaveForwardProtect(streamBase.getSaveForwardProtect());
            }
        }
        // Posted to run after the current layout pass, so the guide targets views that already
        // reflect this channel.
        guide.post(this::processGuide);
    }

    @Override
    public void updatePalette(StreamPalette palette, StreamPalette.State whatChanged) {
        super.updatePalette(palette, whatChanged);

        // Black text is used until the background has loaded, or when the palette asks for dark
        // text; white is used otherwise. shouldConfigureText picks the dark or light icon for each
        // case, and the default icon otherwise.
        if (!whatChanged.isBackgroundLoaded || StreamPalette.isDarkText(palette)) {
            tvName.setTextColor(ContextCompat.getColor(requireContext(), R.color.black));
            numberOfMembers.setTextColor(ContextCompat.getColor(requireContext(), R.color.black));
            llBack.setColorFilter(ContextCompat.getColor(requireContext(), R.color.black));
            if (StreamPalette.shouldConfigureText(palette)) {
                UiUtil.setDraweeBothIcons(R.drawable.ic_man_icon_dark, btSetting);
            } else {
                UiUtil.setDraweeBothIcons(R.drawable.ic_man_icon_default, btSetting);
            }
        } else {
            tvName.setTextColor(ContextCompat.getColor(requireContext(), R.color.white));
            numberOfMembers.setTextColor(ContextCompat.getColor(requireContext(), R.color.white));
            llBack.setColorFilter(ContextCompat.getColor(requireContext(), R.color.white));
            if (StreamPalette.shouldConfigureText(palette)) {
                UiUtil.setDraweeBothIcons(R.drawable.ic_man_icon_light, btSetting);
            } else {
                UiUtil.setDraweeBothIcons(R.drawable.ic_man_icon_default, btSetting);
            }
        }

        if (msgAdapter != null) {
            // The adapter gets no palette until the background has loaded.
            msgAdapter.setStreamPalette(!whatChanged.isBackgroundLoaded ? null : palette);
        }
    }

    @Override
    public void joinRequiredDialog() {

    }

    @Override
    public void setHeaderBackground(@Nullable String image, StreamPalette palette, StreamPalette.State what) {

    }

    /**
     * Returns true because bindWidget registers the inner toolbar for automatic top padding.
     */
    @Override
    protected boolean handlesTopPaddingItself() {
        return true;
    }

    @Override
    public void setActionButtonsVisibility(boolean visibility) {

    }

    /**
     * These strings are read from resources each time they are requested, so they need the
     * fragment to be attached.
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
}
