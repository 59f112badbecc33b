/*
 * Shows the comment thread of a forum as a chat list and turns user actions on its messages into
 * dialogs or presenter calls. onCreateView builds a ForumCommentPresenter from the arguments
 * before bindWidget, because the MessagesAdapter is built on the presenter's message proxy. The
 * presenter is then set up and resumed. Events the adapter puts on its bus go through
 * bindAdapterEvent to confirmation sheets or straight to the presenter. The fields stickToBottom
 * and stickMessageId are shared by messagesUpdated, stickToLast and the scroll listeners, and
 * together they decide where the list jumps when messages change. Every view listener and dialog
 * callback holds only a weak reference to the fragment and returns early once it is gone.
 */
package com.aldenix.core.fragment;

import android.Manifest;
import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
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
import com.aldenix.core.R;
import com.aldenix.core.adapter.MessagesAdapter;
import com.aldenix.core.fragment.base.BaseToolbarFragment;
import com.aldenix.core.helper.FrescoHelper;
import com.aldenix.core.helper.StringUtils;
import com.aldenix.core.helper.UiUtil;
import com.aldenix.core.helper.tagging.TextControllerDetector;
import com.aldenix.core.managers.utils.ChannelUtils;
import com.aldenix.core.managers.utils.PoolProvider;
import com.aldenix.core.model.Forum;
import com.aldenix.core.model.Message;
import com.aldenix.core.model.base.PacketBase;
import com.aldenix.core.model.base.StreamBase;
import com.aldenix.core.model.base.StreamPalette;
import com.aldenix.core.mvp.model.MessageUiEvent;
import com.aldenix.core.mvp.presenter.ForumCommentPresenter;
import com.aldenix.core.mvp.presenter.MediaMessagePresenter;
import com.aldenix.core.mvp.view.contract.ForumCommentFragmentView;
import com.aldenix.core.mvp.view.contract.cells.CellParentView;
import com.aldenix.core.ui.navigation.NavigationAction;
import com.aldenix.core.ui.navigation.actions.ActionToChatComment;
import com.aldenix.core.ui.utils.PopupUtils;
import com.aldenix.core.viewholders.cells.items.player.PlayerSupport;
import com.aldenix.core.views.BetterRecyclerView;

import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.Subject;

import java.lang.ref.WeakReference;

/**
 * Serves as the presenter's view contract, which pushes header data, comment counts, palettes and
 * scroll requests to it, and as the adapter listener, which reports each message about to be
 * shown.
 */
public class ForumCommentFragment extends BaseToolbarFragment implements ForumCommentFragmentView, MessagesAdapter.Listener {

    private static final String TAG = TweetCommentFragment.class.getSimpleName();

    protected static final String KEY_DONT_SCROLL = "KEY_DONT_SCROLL";
    protected static final String KEY_MESSAGE = "KEY_MESSAGE";

    private AppBarLayout appBarLayout;
    private TextView tvName, tvComments;
    private LinearLayout middleLayout;
    private ImageButton btBack;
    private SimpleDraweeView tvImage;
    private BetterRecyclerView chatList;
    private MessagesAdapter msgAdapter;
    private ForumCommentPresenter presenter;

    /**
     * Subscription to the adapter event bus; it is created in bindAdapterEvent and disposed in
     * onDestroyView.
     */
    private Disposable adapterDisposible = null;
    /**
     * True while the user sits at the bottom of the list, so messagesUpdated keeps jumping to the
     * last item; it turns false on a user scroll upward or once a pending target message is
     * reached.
     */
    private boolean stickToBottom = true;
    /**
     * Id of a message to jump to on the next update that contains it; it is set before forwarding
     * and cleared once found, in stickToLast and in onStop.
     */
    private String stickMessageId = null;
    /**
     * Set by SHOW_TOOL events, so hideTools sends HIDE_TOOL only once per shown tool rather than
     * on every scroll step.
     */
    private boolean toolsShown = false;

    // expand state of appbar to restore it
    private boolean savedHeaderExpand = true;
    /**
     * Pixel size read in onCreateView; updateStreamBase resizes the header image to this square.
     */
    private int thumbnailSize = 0;
    /**
     * Forum from the arguments, later replaced by each updateStreamBase; actionsDialog offers
     * copy, save and forward only when its subscription is non-null.
     */
    private Forum lastForum = null;

    /**
     * Store handed to the presenter when it is created in onCreateView.
     */
    private final MediaMessagePresenter.ProxyStore proxyStore = new MediaMessagePresenter.ProxyStore(true, false, true);

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        thumbnailSize = requireContext().getResources().getDimensionPixelSize(R.dimen.default_thumbnail_size);
        // The base class builds the view; bindWidget looks up the chat widgets in the view it
        // returns.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // The forum, the weak navigation args and the message are all read from the same arguments
        // bundle.
        Forum forum = (Forum) ChannelUtils.unpack(getArguments());
        Bundle args = NavigationAction.getWeakArgs(getArguments());
        Message msg = ActionToChatComment.getMessage(getArguments());

        // The presenter must exist before bindWidget, because the adapter is constructed on
        // presenter.getMessageProxy().
        setPresenterBase(new ForumCommentPresenter(this, getBaseToolBarPresenter(), proxyStore));
        presenter = (ForumCommentPresenter) getPresenterBase();

        bindWidget(view);
        // Set up and resumed only after the widgets are bound, so anything the presenter pushes
        // right away finds live views.
        presenter.setup(forum, msg);
        presenter.resume();

        // The navigation action can ask for the forum to be joined as soon as the screen opens.
        if (ActionToChatComment.getJoinAfter(args)) {
            presenter.onJoinClick();
        }
        lastForum = forum;
        return view;
    }

    @Override
    public void messagesUpdated() {
        if (stickMessageId != null) {
            int pos = presenter.getMessageProxy().getItemPositionById(stickMessageId);
            if (pos >= 0) {
                chatList.scrollToPosition(pos);
                stickToBottom = false;
                stickMessageId = null;
            }
        } else if (stickToBottom && stickMessageId == null) {
            chatList.scrollToPosition(msgAdapter.getItemCount() - 1);
        }
        updateRecent();
    }

    @Override
    public void stickToLast() {
        stickMessageId = null;
        stickToBottom = true;
        setRecentVisible(false);
        chatList.scrollToPosition(msgAdapter.getItemCount() - 1);
    }

    @Override
    protected void recentArrowClick() {
        stickToLast();
    }

    /**
     * The arrow shows only when more content lies below the viewport and the proxy holds at least
     * one message. The null check matters because this also runs from posted runnables and
     * listeners after onDestroyView has nulled chatList.
     */
    private void updateRecent() {
        if (chatList == null) return;

        if (chatList.canScrollVertically(1) && presenter.getMessageProxy().getSize() > 0) {
            setRecentVisible(true);
        } else {
            setRecentVisible(false);
        }
    }

    /**
     * Changes the header state without animation, so restoring it causes no visible collapse or
     * expand.
     */
    private void expandHeader(boolean value) {
        appBarLayout.setExpanded(value, false);
    }

    @Override
    public void restoreScroll() {
        chatList.restorePosition();
        expandHeader(savedHeaderExpand);

        handler.post(this::updateRecent);
    }

    @Override
    public void onStop() {
        stickMessageId = null;
        super.onStop();
    }

    @Override
    protected View attachContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.chat_fragment, container, true);
    }

    private void bindWidget(View view) {
        // Listeners set on views and the appbar capture this weak reference, so those views do not
        // keep the fragment reachable.
        final WeakReference<ForumCommentFragment> wSelf = new WeakReference<>(this);

        middleLayout = view.findViewById(R.id.middleLayout);
        btBack = view.findViewById(R.id.llBack);
        tvName = view.findViewById(R.id.tv_name);
        chatList = view.findViewById(R.id.chatList);
        tvImage = view.findViewById(R.id.btSetting);

        tvName.setEllipsize(TextUtils.TruncateAt.END);
        tvName.setSingleLine(true);

        tvComments = view.findViewById(R.id.numberOfMembers);

        // The adapter renders the presenter's message proxy in comment appearance; the proxy
        // started here is stopped again in onDestroyView.
        msgAdapter = new MessagesAdapter(presenter.getMessageProxy(), CellParentView.Appearance.COMMENTS);
        msgAdapter.setListener(this);
        msgAdapter.startProxy();

        // The recycled view pool is shared per appearance, so cells can be reused across screens
        // of the same kind; onDestroyView releases it through releasePoolStorage.
        chatList.setRecycledViewPool(PoolProvider.getCellPool(msgAdapter.getAppearance()));
        // Passing false keeps any views already attached instead of removing and recycling them.
        chatList.swapAdapter(msgAdapter, false);
        chatList.setItemAnimator(null);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setRecycleChildrenOnDetach(true);
        layoutManager.setInitialPrefetchItemCount(10);
        chatList.setLayoutManager(layoutManager);
        chatList.setHasFixedSize(true);

        chatList.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                ForumCommentFragment self = wSelf.get();
                if (self == null) return;

                self.updateRecent();

                if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_DRAGGING) {
                    UiUtil.hideKeyboard(getLifecycleActivity(), self.messageEditText);
                }
                if (!recyclerView.canScrollVertically(1)) {
                    self.stickToBottom = true;
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                ForumCommentFragment self = wSelf.get();
                if (self == null) return;

                self.updateRecent();

                if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE)
                    return;
                self.hideTools();
                if (!recyclerView.canScrollVertically(1)) {
                    self.stickToBottom = true;
                } else if (dy < 0) {
                    self.stickToBottom = false;
                }
            }
        });

        chatList.addOnLayoutChangeListener(
                (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
                    ForumCommentFragment self = wSelf.get();
                    if (self == null) return;

                    if (oldBottom != 0 && oldBottom != bottom
                            && self.chatList.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {

                        int offset = self.chatList.computeVerticalScrollOffset() + bottom;
                        int range = self.chatList.computeVerticalScrollRange() - offset;
                        int delta = oldBottom - bottom;

                        // Example: range 5000, offset 4000, bottom 1000 gives range 0; growing by
                        // 300 gives delta -300, which is clamped to 0, so a list already at its
                        // end does not scroll.
                        if (delta < 0 && range < -delta) {
                            // don't create a scroll position below max
                            delta = -range;
                        }
                        self.chatList.smoothScrollBy(0, delta);
                    }
                });

        btBack.setOnClickListener(view1 -> popBack());

        appBarLayout = view.findViewById(R.id.app_bar);
        View toolbarInside = view.findViewById(R.id.toolbar_inside);
        LinearLayout chatFrame = view.findViewById(R.id.chatFrame);
        // verticalOffset runs from minus the total scroll range (collapsed) up to 0 (expanded).
        // With a range of 200 the margin is 200 when expanded and 0 when collapsed, so the chat
        // frame's bottom edge stays on screen while the appbar pushes it down.
        appBarLayout.addOnOffsetChangedListener(
                (AppBarLayout.OnOffsetChangedListener) (appBarLayout, verticalOffset) -> {
                    ForumCommentFragment self = wSelf.get();
                    if (self == null) return;

                    if (self.chatList == null) return;

                    // keep the chat frame's bottom margin in step with the appbar offset
                    CoordinatorLayout.LayoutParams p = (CoordinatorLayout.LayoutParams) chatFrame.getLayoutParams();
                    int oldBottom = p.bottomMargin;
                    p.bottomMargin = self.appBarLayout.getTotalScrollRange() + verticalOffset;
                    // Layout is requested only when the margin actually changes, since this
                    // listener fires on every offset step.
                    if (oldBottom != p.bottomMargin) {
                        chatFrame.requestLayout();
                    }
                    float scrolled = Math.abs(verticalOffset * 1.0f / self.appBarLayout.getTotalScrollRange() + 1.f);

                    // Only a fully expanded header is saved as expanded for restoreScroll.
                    self.savedHeaderExpand = verticalOffset == 0;
                });

        // The toolbar gets its top padding from the base helper, which matches
        // handlesTopPaddingItself returning true.
        addToAutoUpdatePaddingTop(toolbarInside);
        // Must come after the adapter is created, since it subscribes to the adapter's bus.
        bindAdapterEvent();
    }

    /**
     * HIDE_TOOL goes out with a null payload, so this fragment's own bus subscriber drops it and
     * only the adapter side acts on it.
     */
    private void hideTools() {
        if (!toolsShown) return;
        if (msgAdapter == null) return;

        msgAdapter.getEventBus().onNext(new MessageUiEvent(MessageUiEvent.Type.HIDE_TOOL, null));
        toolsShown = false;
    }

    @Override
    public void onDestroyView() {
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
            chatList = null;
        }
        appBarLayout = null;
        middleLayout = null;
        tvName = tvComments = null;
        btBack = null;
        tvImage = null;

        super.onDestroyView();
    }

    /**
     * A confirmation popup whose danger button deletes through the presenter; the dialog goes
     * through registerDialog before it is shown.
     */
    private void askDeleteMessage(Message msg) {
        final WeakReference<ForumCommentFragment> w = new WeakReference<>(this);
        Dialog dialog = new PopupUtils.Builder(requireContext(), PopupUtils.DialogType.POPUP)
                .title(getString(R.string.confirm))
                .body(getString(R.string.delete_comment))
                .button(PopupUtils.ButtonStyle.DANGER, getString(R.string.ok), pd -> {
                    ForumCommentFragment self = w.get();
                    if (self == null) return true;

                    self.presenter.delete(msg);
                    return true;
                })
                .button(getString(R.string.cancel))
                .build();

        registerDialog(dialog).show();
    }

    /**
     * A sheet with two report choices: true reports the content and false reports the user.
     */
    private void askReportMessage(Message msg) {
        final WeakReference<ForumCommentFragment> w = new WeakReference<>(this);
        Dialog dialog = new PopupUtils.Builder(requireContext(), PopupUtils.DialogType.SHEET)
                .title(getString(R.string.report_question))

                .button(PopupUtils.ButtonStyle.DANGER, getString(R.string.report_content), dialog1 -> {
                    ForumCommentFragment self = w.get();
                    if (self == null) return true;

                    self.presenter.report(msg, true);
                    return true;
                })
                .button(PopupUtils.ButtonStyle.DANGER, getString(R.string.report_user), dialog2 -> {
                    ForumCommentFragment self = w.get();
                    if (self == null) return true;

                    self.presenter.report(msg, false);
                    return true;
                })
                .button(getString(R.string.cancel))
                .build();

        registerDialog(dialog).show();
    }

    @Override
    public Subject<MessageUiEvent> getMessageEventBus() {
        return msgAdapter != null ? msgAdapter.getEventBus() : null;
    }

    /**
     * A tap on a recognised text object is handed to handleTextObjectAction first; if that handles
     * it, no sheet opens. Otherwise senders and admins get delete (only when the message has a
     * tweet id), edit (only for the sender's own non-forwarded message) and status. Everyone else
     * gets report.
     */
    private void actionsDialog(Message msg, TextControllerDetector.TextObject textObject) {
        if (handleTextObjectAction(textObject)) return;

        final WeakReference<ForumCommentFragment> w = new WeakReference<>(this);

        PopupUtils.Builder builder = new PopupUtils.Builder(requireContext(), PopupUtils.DialogType.SHEET)
                .title(getString(R.string.what_you_would_like_to_do));

        // Either admin flag from the presenter grants the owner-level options.
        final boolean isAdmin = presenter.isFeedAdmin() || presenter.isAdmin();

        if (msg.isSender() || isAdmin) {
            if (msg.getTweet_id() != null && !msg.getTweet_id().isEmpty()) {
                builder.button(PopupUtils.ButtonStyle.DANGER, getString(R.string.delete),
                        dialog -> {
                    ForumCommentFragment self = w.get();
                    if (self == null) return true;

                    self.askDeleteMessage(msg);
                    return true;
                });
                if (msg.isSender() && (msg.getForwardFrom() == null || msg.getForwardFrom().isEmpty())) {
                    builder.button(getTextDisplayForPopUpEdit(msg),
                            pd -> {
                        ForumCommentFragment self = w.get();
                        if (self == null) return true;

                        presenter.editMessage(msg);
                        return true;
                    });
                }
            }
            builder.button(getString(R.string.status),
                    pd -> {
                ForumCommentFragment self = w.get();
                if (self == null) return true;

                presenter.sawUsers(msg);
                return true;
            });
        } else {
            builder.button(PopupUtils.ButtonStyle.DANGER, getString(R.string.report),
                    dialog -> {
                ForumCommentFragment self = w.get();
                if (self == null) return true;

                self.askReportMessage(msg);
                return true;
            });
        }

        // Copy, save, forward and share appear only when the current forum has a subscription.
        // Save and forward also need presenter.allowSaveAndForward() or admin rights.
        if (lastForum.getSubscription() != null) {
            String text = presenter.getTextRepresentation(msg);
            if (text != null) {
                // Link previews are labelled plain "copy"; every other type is labelled "copy
                // text".
                int titleRes = msg.getNumType().intValue() == PacketBase.TYPE_LINK_PREVIEW ? R.string.copy : R.string.copy_text;
                builder.button(getString(titleRes),
                        dialog -> {
                    ForumCommentFragment self = w.get();
                    if (self == null) return true;

                    self.copyTextToClipboard(text, null);
                    return true;
                });
            }
            if (presenter.allowSaveAndForward() || isAdmin) {
                Uri uri = msg.getDownloadableContent();
                if (uri != null) {
                    builder.button(getString(R.string.save_media),
                            dialog -> {
                        ForumCommentFragment self = w.get();
                        if (self == null) return true;

                        // Saving waits for the storage permission and downloads only on a grant;
                        // the subscription is handed to the permission helper to own.
                        Disposable disposable = self.getPermissionRx()
                                .checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, self)
                                .subscribe(success -> {
                                    if (success) {
                                        self.presenter.downloadUri(uri, msg.getType());
                                    }
                                });
                        self.getPermissionRx().add(disposable);
                        return true;
                    });
                }
                builder.button(getString(R.string.forward),
                        dialog -> {
                    ForumCommentFragment self = w.get();
                    if (self == null) return true;

                    self.presenter.forward(msg, false);
                    return true;
                });
                // A message counts as merged when its type is TYPE_MERGE or it has a non-empty
                // merge id; only then is "forward all" offered.
                if (msg.getNumType().intValue() == PacketBase.TYPE_MERGE || (msg.getMergeId() != null && !msg.getMergeId().isEmpty())) {
                    builder.button(getString(R.string.forward_all),
                            dialog -> {
                        ForumCommentFragment self = w.get();
                        if (self == null) return true;

                        self.presenter.forward(msg, true);
                        return true;
                    });
                }
                if (presenter.canShare(msg)) {
                    builder.button(getString(R.string.share),
                            dialog -> {
                        ForumCommentFragment self = w.get();
                        if (self == null) return true;

                        self.presenter.share(msg);
                        return true;
                    });
                }
            }
        }

        // Cancel is appended only after this check, so a sheet that would hold nothing but cancel
        // is never shown.
        if (!builder.hasButtons()) return;

        Dialog dialog = registerDialog(builder.button(getString(R.string.cancel)).build());
        dialog.show();
    }

    /**
     * Returns quietly when there is no activity or the user has neither admin rights nor
     * save-and-forward rights. A merged message asks whether to forward the one message or all of
     * them; any other message is forwarded at once.
     */
    private void forwardDialogIfNeed(Message message) {
        if (getLifecycleActivity() == null) return;

        final boolean isAdmin = presenter.isFeedAdmin() || presenter.isAdmin();
        final boolean isOwner = isAdmin || presenter.allowSaveAndForward();
        if (!isOwner) return;

        final boolean isMerged = message.getNumType().intValue() == PacketBase.TYPE_MERGE || (message.getMergeId() != null && !message.getMergeId().isEmpty());
        if (isMerged) {
            // its merged messages show dlg
            final WeakReference<ForumCommentFragment> w = new WeakReference<>(this);
            PopupUtils.Builder builder = new PopupUtils.Builder(requireContext(), PopupUtils.DialogType.SHEET)
                    .title(getString(R.string.what_you_would_like_to_do))
                    .button(getString(R.string.forward), dialog -> {
                        ForumCommentFragment self = w.get();
                        // fragment may be gone or detached by now
                        if (self == null || self.isDetached()) {
                            return false;
                        }
                        // The target is recorded before forwarding, so the first update that still
                        // contains this message scrolls the list back to it.
                        self.stickMessageId = message.getId();
                        self.presenter.forward(message, false);
                        return true;
                    })
                    .button(getString(R.string.forward_all), dialog -> {
                        ForumCommentFragment self = w.get();
                        if (self == null || self.isDetached()) {
                            return false;
                        }
                        self.stickMessageId = message.getId();
                        self.presenter.forward(message, true);
                        return true;
                    });
            builder.button(getString(R.string.cancel));
            final Dialog dialog = registerDialog(builder.build());
            dialog.show();
        } else {
            // The same target recording applies on the direct path for non-merged messages.
            stickMessageId = message.getId();
            presenter.forward(message, false);
        }
    }

    /**
     * The event's extra is checked by runtime type, so at most one of the two locals is non-null
     * and either may be null. Events with a null payload are dropped, and so are types without a
     * case here.
     */
    private void bindAdapterEvent() {
        adapterDisposible = msgAdapter.getEventBus().subscribe(event -> {
            Message msg = event.getPayload();
            if (msg == null) return;

            final PlayerSupport.PlayingInfo extraPlay = (event.getExtra() instanceof PlayerSupport.PlayingInfo) ? (PlayerSupport.PlayingInfo) event.getExtra() : null;
            final TextControllerDetector.TextObject objSelected = (event.getExtra() instanceof TextControllerDetector.TextObject) ? (TextControllerDetector.TextObject) event.getExtra() : null;

            switch (event.getType()) {
                case DETAILS:
                // Detail taps and taps on the forwarded-from part both open the media through the
                // presenter.
                case FORWARD_FROM:
                    presenter.accessMedia(msg, extraPlay);
                    break;

                case ACTIONS:
                    actionsDialog(msg, objSelected);
                    break;

                case FORWARD:
                    forwardDialogIfNeed(msg);
                    break;

                case DELETE:
                    askDeleteMessage(msg);
                    break;

                // Records that the adapter shows a tool, so the next scroll can hide it.
                case SHOW_TOOL:
                    toolsShown = true;
                    break;

                case SAW_USERS:
                    presenter.sawUsers(msg);
                    break;

                case ERROR_REMOVE:
                    presenter.removeFailed(msg);
                    break;

                case ERROR_RETRY:
                    presenter.retryFailed(msg);
                    break;

                case OPEN_FULL_LINK:
                    presenter.openFullLink(msg, extraPlay);
                    break;

                case OBJECT_SELECTED:
                    // Selection is forwarded only when the extra really was a text object.
                    if (objSelected != null) {
                        presenter.objectSelected(msg, objSelected);
                    }
                    break;
            }
        });
    }

    @Override
    public void setComments(long num) {
        tvComments.setText(getResources().getQuantityString(
                R.plurals.comments, (int) num, StringUtils.suffixedNumber(num)));
    }

    @Override
    public void updateStreamBase(StreamBase streamBase) {
        Forum forum = (Forum) streamBase;
        tvName.setText(forum.getName());
        FrescoHelper.loadInto(tvImage)
                .cache(ImageRequest.CacheChoice.SMALL)
                .uri(forum.getLinkOptimized().groupImage)
                .thumbnail(forum.getThumb64())
                .resize(ResizeOptions.forDimensions(thumbnailSize, thumbnailSize))
                .load();
        lastForum = forum;
        if (msgAdapter != null) {
            if (presenter.isAdmin() || presenter.isFeedAdmin()) {
                msgAdapter.setSaveForwardProtect(0);
            } else {
                msgAdapter.setSaveForwardProtect(streamBase.getSaveForwardProtect());
            }
        }
    }

    @Override
    public void updatePalette(StreamPalette palette, StreamPalette.State state) {
        super.updatePalette(palette, state);

        int textColor;
        if (!state.isBackgroundLoaded || StreamPalette.isDarkText(palette)) {
            textColor = ContextCompat.getColor(requireContext(), R.color.black);
            if (StreamPalette.shouldConfigureText(palette)) {
                UiUtil.setDraweeBothIcons(R.drawable.ic_man_icon_dark, tvImage);
            } else {
                UiUtil.setDraweeBothIcons(R.drawable.ic_man_icon_default, tvImage);
            }
        } else {
            textColor = ContextCompat.getColor(requireContext(), R.color.white);
            if (StreamPalette.shouldConfigureText(palette)) {
                UiUtil.setDraweeBothIcons(R.drawable.ic_man_icon_light, tvImage);
            } else {
                UiUtil.setDraweeBothIcons(R.drawable.ic_man_icon_default, tvImage);
            }
        }

        tvName.setTextColor(textColor);
        tvComments.setTextColor(textColor);
        btBack.setColorFilter(textColor);

        if (msgAdapter != null) {
            msgAdapter.setStreamPalette(state.isBackgroundLoaded ? palette : null);
        }
    }

    @Override
    protected boolean handlesTopPaddingItself() {
        return true;
    }

    @Override
    public void setActionButtonsVisibility(boolean isVisible) {
        // do nothing
    }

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
    public void onMessageWillDisplay(Message message) {
        presenter.starve(message);
    }

    @Override
    public void newMessageCome(Message msg, boolean couldPlay) {
        // do nothing
    }

    @Override
    public void setHeaderBackground(String name, StreamPalette palette, StreamPalette.State state) {
        // stub
    }

    @Override
    public void updateUnreadMessages(String count, int position) {
        // unread messages not using in comments
    }

    @Override
    public void onMessageWillHide(Message message) {
        // do nothing
    }

    @Override
    public void joinRequiredDialog() {
        // stub
    }

    @Override
    public void joinForumSuccessDialog() {
        // stub
    }
}
