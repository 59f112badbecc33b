/*
 * Shows the comment thread for one feed post: a collapsing header with the feed's name, image and
 * comment count sits above a message list that a TweetCommentPresenter fills through a shared
 * message proxy. onCreateView builds the presenter first, then bindWidget wires the list, adapter,
 * header and listeners, and only then is the presenter set up and resumed. The presenter calls
 * back through the view methods to report new messages, feed data and palette changes. Adapter
 * events from message cells come in on an Rx event bus and are routed to dialogs or presenter
 * actions. The stickToBottom and stickMessageId fields decide where the list scrolls each time the
 * messages change.
 */
package com.aldenix.core.fragment;

import android.Manifest;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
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
import com.aldenix.core.helper.FrescoHelper;
import com.aldenix.core.helper.StringUtils;
import com.aldenix.core.helper.UiUtil;
import com.aldenix.core.helper.tagging.TextControllerDetector;
import com.aldenix.core.managers.utils.ChannelUtils;
import com.aldenix.core.managers.utils.PoolProvider;
import com.aldenix.core.model.Feed;
import com.aldenix.core.model.Message;
import com.aldenix.core.model.base.PacketBase;
import com.aldenix.core.model.base.StreamBase;
import com.aldenix.core.model.base.StreamPalette;
import com.aldenix.core.mvp.model.MessageUiEvent;
import com.aldenix.core.mvp.presenter.MediaMessagePresenter;
import com.aldenix.core.mvp.presenter.TweetCommentPresenter;
import com.aldenix.core.mvp.view.contract.TweetCommentFragmentView;
import com.aldenix.core.mvp.view.contract.cells.CellParentView;
import com.aldenix.core.ui.navigation.NavigationAction;
import com.aldenix.core.ui.navigation.actions.ActionToChatComment;
import com.aldenix.core.ui.utils.PopupUtils;
import com.aldenix.core.viewholders.cells.items.player.PlayerSupport;
import com.aldenix.core.views.BetterRecyclerView;

import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.Subject;

import java.lang.ref.WeakReference;

public class TweetCommentFragment extends BaseToolbarFragment implements TweetCommentFragmentView, MessagesAdapter.Listener {
    private static final String TAG = "TweetCommentFragment";

    private BetterRecyclerView chatList;
    private ImageButton btBack, btBackSh;
    private TextView btJoin;
    private TextView tv_name, tv_bio, feedUrl;
    private SimpleDraweeView feedImage;
    private AppBarLayout appBarLayout;
    private MessagesAdapter msgAdapter;
    private TweetCommentPresenter presenter;
    /**
     * Subscription to the adapter's event bus made in bindAdapterEvent; disposed and cleared in
     * onDestroyView.
     */
    private Disposable adapterDisposible = null;
    /**
     * stickToBottom keeps the list pinned to the newest message as updates arrive; toolsShown
     * records that a cell reported SHOW_TOOL, so that hideTools sends HIDE_TOOL once per showing.
     */
    private boolean stickToBottom = true, toolsShown = false;
    /**
     * Id of a message the list should jump to on the next messagesUpdated, set before forwarding
     * so the view returns to the forwarded item; it takes priority over stickToBottom and is
     * cleared once the jump is made or the fragment stops.
     */
    private String stickMessageId = null;
    /**
     * Pixel size of the square resize requested for the header image, read from resources in
     * onCreateView.
     */
    private int thumbnailSize = 0;
    /**
     * True only while the app bar offset is exactly 0 (fully expanded); restoreScroll reapplies it
     * without animation.
     */
    private boolean savedHeaderExpand = true;
    /**
     * Most recent feed from the arguments or from updateStreamBase; actionsDialog reads its
     * subscription to decide whether copy and save buttons are offered.
     */
    private Feed lastFeed = null;
    /**
     * Created once per fragment instance and handed to the presenter in onCreateView.
     */
    private final MediaMessagePresenter.ProxyStore proxyStore = new MediaMessagePresenter.ProxyStore(false, true, true);

    // Header
    private TextView tvPosts, tvFollowers, tvFollowing, tvFeedForums;
    private ImageView ivFeedForums;

    @Nullable @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Read before the base view is inflated so the size is ready for the first header image
        // load.
        thumbnailSize = requireContext().getResources().getDimensionPixelSize(R.dimen.default_thumbnail_size);

        View view = super.onCreateView(inflater, container, savedInstanceState);
        Bundle args = getArguments();
        Bundle exArgs = NavigationAction.getWeakArgs(args);

        // The feed and the optional message to show both come from the arguments; exArgs holds the
        // extra values that NavigationAction passed weakly, such as the join-after flag.
        Feed feed = (Feed) ChannelUtils.unpack(args);
        Message message = args != null ? ActionToChatComment.getMessage(args) : null;

        // The presenter must exist before bindWidget, because the adapter is built on
        // presenter.getMessageProxy(); setup and resume come after binding so that callbacks such
        // as messagesUpdated find the list and adapter in place.
        setPresenterBase(new TweetCommentPresenter(this, getBaseToolBarPresenter(), proxyStore));
        presenter = (TweetCommentPresenter) getPresenterBase();
        bindWidget(view);
        presenter.setup(feed, message);
        presenter.resume();

        // When navigation asked to join after opening, the join runs straight away, after the
        // presenter has been set up.
        if (ActionToChatComment.getJoinAfter(exArgs)) {
            presenter.onJoinClick();
        }
        lastFeed = feed;
        return view;
    }

    @Override public void messagesUpdated() {
        // A pending target id wins over sticking to the bottom; if the id is not in the proxy yet
        // (position below 0), the request stays pending for the next update. Once found, the list
        // stops sticking so it stays on that message.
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
        // Re-evaluated after every update because new items can change whether the list is able to
        // scroll further down.
        updateRecent();
    }

    /**
     * Called by the presenter and by the recent-arrow click: drops any pending jump target, turns
     * on sticking and scrolls to the last adapter position.
     */
    @Override public void stickToLast() {
        stickMessageId = null;
        stickToBottom = true;
        chatList.scrollToPosition(msgAdapter.getItemCount() - 1);
    }

    @Override protected void recentArrowClick() {
        stickToLast();
    }

    private void updateRecent() {
        if (chatList == null) {
            return;
        }
        // The recent arrow is hidden while sticking, when the list cannot scroll further down
        // (already at the end), or when the proxy has no messages; otherwise it is shown so the
        // user can jump back to the newest comment.
        if (stickToBottom || !chatList.canScrollVertically(1) || presenter.getMessageProxy().getSize() < 1) {
            setRecentVisible(false);
        } else {
            setRecentVisible(true);
        }
    }

    private void expandHeader(boolean expand) {
        appBarLayout.setExpanded(expand, false);
    }

    /**
     * Restores the list's saved scroll position and the header's last expanded state; updateRecent
     * is posted so it runs after the restored position is applied and canScrollVertically reflects
     * it.
     */
    @Override public void restoreScroll() {
        chatList.restorePosition();
        expandHeader(savedHeaderExpand);
        handler.post(this::updateRecent);
    }

    @Override public void onStop() {
        // Dropping the pending jump target here keeps an old forward target from moving the list
        // when the fragment comes back.
        stickMessageId = null;
        super.onStop();
    }

    /**
     * Returning true tells the base class this fragment places its top spacing itself, which it
     * does through the addToAutoUpdateMarginTop registrations at the end of bindWidget.
     */
    @Override protected boolean handlesTopPaddingItself() {
        return true;
    }

    /**
     * Attach main content view (inside general layout) on it's parent.
     * Parent auto generated view should be returned.
     *
     * @param inflater        {@link LayoutInflater} where {@link View#inflate(int, ViewGroup, boolean)} should be called.
     * @param container       {@link ViewGroup} on which layout should be attached.
     * @param savedInstanceState last saved instance state.
     * @return auto generated view from {@link LayoutInflater#inflate(int, ViewGroup, boolean)} which is child of {@code container}.
     */
    @Override protected View attachContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.feed_fragment, container, true);
    }

    private void bindWidget(final View view) {
        // Every listener below reaches the fragment only through this weak reference and returns
        // at once if it has been cleared.
        final WeakReference<TweetCommentFragment> weakSelf = new WeakReference<>(this);
        final View header_spacer = view.findViewById(R.id.header_spacer);

        btBack = view.findViewById(R.id.llBack);
        btBackSh = view.findViewById(R.id.llBackSh);
        tv_name = view.findViewById(R.id.tv_name);
        chatList = view.findViewById(R.id.chatList);
        tv_bio = view.findViewById(R.id.tv_bio);
        feedUrl = view.findViewById(R.id.feed_url);
        btJoin = view.findViewById(R.id.btJoin);
        feedImage = view.findViewById(R.id.tvFeedImage);
        tv_name.setEllipsize(TextUtils.TruncateAt.END);
        tv_name.setSingleLine(true);
        tvPosts = view.findViewById(R.id.tvPosts);
        tvFollowers = view.findViewById(R.id.tvFollowers);
        tvFollowing = view.findViewById(R.id.tvFollowing);
        ivFeedForums = view.findViewById(R.id.ivFeedForums);
        tvFeedForums = view.findViewById(R.id.tvFeedForums);

        // The adapter reads from the presenter's message proxy in comment appearance; startProxy
        // here is matched by stopProxy in onDestroyView.
        msgAdapter = new MessagesAdapter(presenter.getMessageProxy(), CellParentView.Appearance.COMMENTS);
        msgAdapter.setListener(this);
        msgAdapter.startProxy();
        // The view pool is shared per appearance through PoolProvider, and recycleChildrenOnDetach
        // below hands children back to that pool when the list detaches; swapAdapter with false
        // lets the pool keep its views, and a null item animator stops updates from animating.
        chatList.setRecycledViewPool(PoolProvider.getCellPool(msgAdapter.getAppearance()));
        chatList.swapAdapter(msgAdapter, false);
        chatList.setItemAnimator(null);

        final LinearLayoutManager llm = new LinearLayoutManager(getContext());
        llm.setRecycleChildrenOnDetach(true);
        llm.setInitialPrefetchItemCount(10);
        chatList.setLayoutManager(llm);
        chatList.setHasFixedSize(true);

        chatList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // At each change of scroll state the recent arrow is refreshed, a drag hides the
            // keyboard, and reaching the end (cannot scroll down) turns sticking back on.
            @Override public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                TweetCommentFragment parent = weakSelf.get();
                if (parent == null) {
                    return;
                }
                parent.updateRecent();
                if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_DRAGGING) {
                    UiUtil.hideKeyboard(getLifecycleActivity(), parent.messageEditText);
                }
                if (!recyclerView.canScrollVertically(1)) {
                    parent.stickToBottom = true;
                }
            }

            @Override public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                TweetCommentFragment parent = weakSelf.get();
                if (parent == null) {
                    return;
                }
                // Callbacks that arrive while the scroll state is idle are ignored; during a drag
                // or fling, any movement hides open cell tools, reaching the end sets sticking,
                // and moving up (dy below 0) away from the end clears it.
                if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                    return;
                }
                parent.updateRecent();
                parent.hideTools();
                if (!recyclerView.canScrollVertically(1)) {
                    parent.stickToBottom = true;
                } else if (dy < 0) {
                    parent.stickToBottom = false;
                }
            }
        });

        // Keeps the same content in view when the list's height changes, for example when the
        // visible area shrinks or grows. oldBottom equal to 0 means no earlier layout, and the
        // shift is made only while the list is idle.
        View.OnLayoutChangeListener listenerLayout = (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            TweetCommentFragment parent = weakSelf.get();
            if (parent == null) {
                return;
            }
            int oldH = oldBottom;
            if (oldH != 0 && oldH != bottom) { //size changed
                if (parent.chatList.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                    // up is the scroll range left beyond the visible part. Example: oldBottom 800
                    // and bottom 1000 give a shift of -200; if only 50 is available, the shift
                    // becomes -50. A shrink from 1000 to 800 scrolls by +200 with no limit.
                    int scrollAvailable = bottom + parent.chatList.computeVerticalScrollOffset();
                    int up = parent.chatList.computeVerticalScrollRange() - scrollAvailable;
                    int scroll = oldBottom - bottom;
                    if (scroll < 0 && up < -scroll) {
                        scroll        = -up;
                    }
                    parent.chatList.smoothScrollBy(0, scroll);
                }
            }
        };
        chatList.addOnLayoutChangeListener(listenerLayout);

        // The join button, follower and following counts, forum row, URL and bio start hidden;
        // only the name, image and comment count are shown in this header.
        btJoin.setVisibility(View.GONE);
        tvFollowing.setVisibility(View.GONE);
        tvFollowers.setVisibility(View.GONE);
        ivFeedForums.setVisibility(View.GONE);
        tvFeedForums.setVisibility(View.GONE);
        feedUrl.setVisibility(View.GONE);
        tv_bio.setVisibility(View.GONE);

        btBack.setOnClickListener(v -> {
            TweetCommentFragment parent = weakSelf.get();
            if (parent == null) {
                return;
            }
            parent.popBack();
        });

        btJoin.setOnClickListener((v) -> {
            TweetCommentFragment parent = weakSelf.get();
            if (parent == null) {
                return;
            }
            parent.presenter.onJoinClick();
        });

        CollapsingToolbarLayout collapsingToolbarLayout = view.findViewById(R.id.collapsingToolbar);
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) collapsingToolbarLayout.getLayoutParams();
        // The scroll flag together with snap lets the header snap between expanded and collapsed
        // states.
        params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP);
        collapsingToolbarLayout.setLayoutParams(params);

        appBarLayout = view.findViewById(R.id.app_bar);
        final LinearLayout chatFrame = view.findViewById(R.id.chatFrame);

        // Each app bar offset change resizes the list's frame and scales the header image.
        // verticalOffset runs from 0 (expanded) to minus the total scroll range (collapsed).
        appBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout, verticalOffset) -> {
            TweetCommentFragment parent = weakSelf.get();
            if (parent == null) {
                return;
            }
            if (parent.chatList == null) {
                return;
            }
            CoordinatorLayout.LayoutParams params1 = (CoordinatorLayout.LayoutParams) chatFrame.getLayoutParams();
            int oldMargin = params1.bottomMargin;
            // The bottom margin equals the part of the header still expanded (range plus the
            // negative offset), from the full range down to 0 when collapsed; requestLayout runs
            // only when the value actually changes.
            params1.bottomMargin = parent.appBarLayout.getTotalScrollRange() + verticalOffset;
            if (oldMargin != params1.bottomMargin) {
                chatFrame.requestLayout();
            }

            float k1 = 1.0f, k2 = 0.53f, k3 = k1 - k2;
            // scale is the expanded fraction from 0 to 1. A total range of 0 gives NaN (0/0) or
            // infinity, which the clamp turns into 1. It is then mapped to 0.53 to 1.0: fully
            // collapsed gives 0.53 and a translation factor of 0.235, and fully expanded gives 1.0
            // and no translation.
            float scale = Math.abs(verticalOffset * k1 / parent.appBarLayout.getTotalScrollRange() + k1);
            if (scale > k1 || Float.isNaN(scale)) {
                scale = k1;
            }
            scale = k2 + k3 * scale;
            float tr = (k1 - scale) * 0.5f;
            parent.feedImage.setScaleY(scale);
            parent.feedImage.setScaleX(scale);
            // Scaling acts around the view's centre by default, so moving right by width times tr
            // and up by height times tr keeps the image's top-right corner in place as it shrinks.
            parent.feedImage.setTranslationX(parent.feedImage.getWidth() * tr);
            parent.feedImage.setTranslationY(-parent.feedImage.getHeight() * tr);

            parent.savedHeaderExpand = verticalOffset == 0;
        });

        feedUrl.setOnClickListener(v -> {
            TweetCommentFragment parent = weakSelf.get();
            if (parent == null) {
                return;
            }
            String url = parent.feedUrl.getText().toString();
            // Only text that StringUtils accepts as a valid URL is opened; any other text in the
            // field is ignored.
            if (StringUtils.isValidUrl(url)) {
                parent.openLinkHtmlPage(url);
            }
        });

        // These views are registered with the base class, which updates their top margins in place
        // of a top padding on the whole fragment.
        addToAutoUpdateMarginTop(header_spacer);
        addToAutoUpdateMarginTop(btBack);
        addToAutoUpdateMarginTop(btBackSh);
        addToAutoUpdateMarginTop(feedImage);

        bindAdapterEvent();
    }

    /**
     * Sends HIDE_TOOL only if a SHOW_TOOL was seen since the last hide, so scrolling does not
     * flood the bus with hide events.
     */
    private void hideTools() {
        if (toolsShown && msgAdapter != null) {
            msgAdapter.getEventBus().onNext(new MessageUiEvent(MessageUiEvent.Type.HIDE_TOOL, null));
            toolsShown = false;
        }
    }

    @Override public void onDestroyView() {
        // Tears down in reverse of bindWidget: stop the proxy, release the pooled storage, dispose
        // the event subscription, then clear every view reference so none outlive the destroyed
        // view.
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
            chatList = null;
        }
        appBarLayout = null;
        tv_name = null;
        feedUrl = null;
        btBack = null;
        btBackSh = null;
        btJoin = null;
        tv_bio = null;
        feedImage = null;
        tvPosts = null;
        tvFollowers = null;
        tvFollowing = null;
        ivFeedForums = null;
        tvFeedForums = null;
        super.onDestroyView();
    }

    /**
     * Returns null once onDestroyView has cleared the adapter, so callers must expect null after
     * the view is gone.
     */
    @Override
    public Subject<MessageUiEvent> getMessageEventBus() {
        if (msgAdapter != null) {
            return msgAdapter.getEventBus();
        }
        return null;
    }

    /**
     * A two-button confirmation popup; only the OK button calls presenter.delete, and Cancel just
     * closes it.
     */
    private void askDeleteMessage(final Message message) {
        PopupUtils.Builder builder = new PopupUtils.Builder(requireContext(), PopupUtils.DialogType.POPUP)
            .title(getString(R.string.confirm))
            .body(getString(R.string.delete_comment))
            .button(PopupUtils.ButtonStyle.DANGER, getString(R.string.ok), dialog -> {
                presenter.delete(message);
                return true;
            })
            .button(getString(R.string.cancel));

        registerDialog(builder.build()).show();
    }

    /**
     * The two report buttons differ only in the flag passed to presenter.report: true for Report
     * content and false for Report user.
     */
    private void askReportMessage(final Message message) {
        final WeakReference<TweetCommentFragment> weakSelf = new WeakReference<>(this);
        PopupUtils.Builder builder = new PopupUtils.Builder(requireContext(), PopupUtils.DialogType.SHEET)
            .title(getString(R.string.report_question))
            .button(PopupUtils.ButtonStyle.DANGER, getString(R.string.report_content), dialog -> {
                TweetCommentFragment parent = weakSelf.get();
                if (parent == null) {
                    return true;
                }
                parent.presenter.report(message, true);
                return true;
            })
            .button(PopupUtils.ButtonStyle.DANGER, getString(R.string.report_user), dialog -> {
                TweetCommentFragment parent = weakSelf.get();
                if (parent == null) {
                    return true;
                }
                parent.presenter.report(message, false);
                return true;
            })
            .button(getString(R.string.cancel));

        registerDialog(builder.build()).show();
    }

    private void actionsDialog(final Message message, final TextControllerDetector.TextObject color) {
        // A tapped text object, such as a link or tag, is handled first by the base class; when
        // that handles it, no sheet is shown.
        if (handleTextObjectAction(color)) {
            return;
        }

        final WeakReference<TweetCommentFragment> weakSelf = new WeakReference<>(this);
        PopupUtils.Builder builder = new PopupUtils.Builder(requireContext(), PopupUtils.DialogType.SHEET)
            .title(getString(R.string.what_you_would_like_to_do));

        final boolean isAdmin = presenter.isAdmin();
        // Own messages with a non-empty tweet id get Delete, and Edit is added only when they are
        // not forwarded; other people's messages get Report. Own messages without a tweet id get
        // neither.
        if (message.isSender() && (message.getTweet_id() != null) && !message.getTweet_id().isEmpty()) {
            builder.button(PopupUtils.ButtonStyle.DANGER, getString(R.string.delete), dialog -> {
                TweetCommentFragment parent = weakSelf.get();
                if (parent == null) {
                    return true;
                }
                parent.askDeleteMessage(message);
                return true;
            });
            if ( message.getForwardFrom() == null || message.getForwardFrom().isEmpty()) {
                builder.button(getTextDisplayForPopUpEdit(message), dialog -> {
                    TweetCommentFragment parent = weakSelf.get();
                    if (parent == null) {
                        return true;
                    }
                    presenter.editMessage(message);
                    return true;
                });
            }
        } else if (!message.isSender()) {
            builder.button(PopupUtils.ButtonStyle.DANGER, getString(R.string.report), dialog -> {
                TweetCommentFragment parent = weakSelf.get();
                if (parent == null) {
                    return true;
                }
                parent.askReportMessage(message);
                return true;
            });
        }

        // Copy and Save media are offered only when the last feed has a subscription. Copy appears
        // only when the presenter returns a text form of the message, and it is labelled Copy for
        // link previews and Copy text otherwise.
        if (lastFeed.getSubscription() != null) {
            final String copyable = presenter.getTextRepresentation(message);
            if (copyable != null) {
                builder.button(message.getNumType() == PacketBase.TYPE_LINK_PREVIEW ? getString(R.string.copy) : getString(R.string.copy_text), dialog -> {
                    TweetCommentFragment parent = weakSelf.get();
                    if (parent == null) {
                        return true;
                    }
                    parent.copyTextToClipboard(copyable, null);
                    return true;
                });
            }

            if (isAdmin || presenter.allowSaveAndForward()) {
                final Uri savable = message.getDownloadableContent();
                if (savable != null) {
                    builder.button(getString(R.string.save_media), dialog -> {
                        TweetCommentFragment parent = weakSelf.get();
                        if (parent == null) {
                            return true;
                        }
                        // Save media first asks for the external storage write permission through
                        // the base class's Rx helper, and downloads only when it is granted; the
                        // subscription is added to that helper so it is tracked with its other
                        // ones.
                        final Disposable disposable = parent.getPermissionRx()
                            .checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, parent)
                            .subscribe(aBoolean -> {
                                if (aBoolean) {
                                    parent.presenter.downloadUri(savable, message.getType());
                                }
                            });
                        parent.getPermissionRx().add(disposable);
                        return true;
                    });
                }
            }
        }

        // Forwarding needs admin rights or permission from the presenter. Forward all is added
        // only for merge messages or messages that carry a non-empty merge id, and Share only when
        // the presenter allows it.
        if (isAdmin || presenter.allowSaveAndForward()) {
            builder.button(getString(R.string.forward), dialog -> {
                TweetCommentFragment parent = weakSelf.get();
                if (parent == null) {
                    return true;
                }
                parent.presenter.forward(message, false);
                return true;
            });

            if (message.getNumType() == PacketBase.TYPE_MERGE || (message.getMergeId() != null && !message.getMergeId().isEmpty())) {
                builder.button(getString(R.string.forward_all), dialog -> {
                    TweetCommentFragment parent = weakSelf.get();
                    if (parent == null) {
                        return true;
                    }
                    parent.presenter.forward(message, true);
                    return true;
                });
            }

            if (presenter.canShare(message)) {
                builder.button(getString(R.string.share), dialog -> {
                    TweetCommentFragment parent = weakSelf.get();
                    if (parent == null) {
                        return true;
                    }
                    parent.presenter.share(message);
                    return true;
                });
            }
        }

        // This check runs before Cancel is added, so a message with no available actions opens no
        // sheet at all.
        if (!builder.hasButtons()) {
            return;
        }

        builder.button(getString(R.string.cancel));
        registerDialog(builder.build()).show();
    }

    /**
     * Runs when a cell requests a forward. It does nothing without an activity or without
     * forwarding rights; a single message is forwarded at once, and a merge group gets a sheet
     * offering Forward or Forward all. In each path the message id is kept so the list scrolls
     * back to it on the next update.
     */
    private void forwardDialogIfNeed(Message message) {
        if (getLifecycleActivity() == null) {
            return;
        }
        if (!(presenter.isAdmin() || presenter.allowSaveAndForward())) {
            return;
        }
        if (!(message.getNumType() == PacketBase.TYPE_MERGE || (message.getMergeId() != null && !message.getMergeId().isEmpty()))) {
            stickMessageId = message.getId();
            presenter.forward(message, false);
            return;
        }

        final WeakReference<TweetCommentFragment> weakSelf = new WeakReference<>(this);
        PopupUtils.Builder builder = new PopupUtils.Builder(requireContext(), PopupUtils.DialogType.SHEET)
            .title(getString(R.string.what_you_would_like_to_do))
            .button(getString(R.string.forward), dialog -> {
                TweetCommentFragment parent = weakSelf.get();
                // If the fragment is gone or detached, the button returns false instead of true
                // and nothing is forwarded.
                if (parent == null || parent.isDetached()) {
                    return false;
                }
                parent.stickMessageId = message.getId();
                parent.presenter.forward(message, false);
                return true;
            })
            .button(getString(R.string.forward_all), dialog -> {
                TweetCommentFragment parent = weakSelf.get();
                if (parent == null || parent.isDetached()) {
                    return false;
                }
                parent.stickMessageId = message.getId();
                parent.presenter.forward(message, true);
                return true;
            });

        builder.button(getString(R.string.cancel));
        registerDialog(builder.build()).show();
    }

    private void bindAdapterEvent() {
        // Each cell event on the adapter bus is routed here; events with no message payload are
        // dropped before any dispatch.
        adapterDisposible = msgAdapter.getEventBus().subscribe((messageUiEvent -> {
            if (messageUiEvent.getPayload() == null) {
                return;
            }

            // The extra is either playback info for media cells or a tapped text object; at most
            // one of info and textObject is non-null.
            final boolean hasInfo = messageUiEvent.getExtra() instanceof PlayerSupport.PlayingInfo;
            final PlayerSupport.PlayingInfo info = hasInfo ? (PlayerSupport.PlayingInfo) messageUiEvent.getExtra() : null;
            final TextControllerDetector.TextObject textObject = (messageUiEvent.getExtra() instanceof TextControllerDetector.TextObject) ? (TextControllerDetector.TextObject) messageUiEvent.getExtra() : null;

            switch (messageUiEvent.getType()) {
                case OBJECT_SELECTED:
                    if (textObject != null) {
                        presenter.objectSelected(messageUiEvent.getPayload(), textObject);
                    }
                    break;
                case ACTIONS:
                    actionsDialog(messageUiEvent.getPayload(), textObject);
                    break;
                case SHOW_TOOL:
                    toolsShown = true;
                    break;
                case DELETE:
                    askDeleteMessage(messageUiEvent.getPayload());
                    break;
                // DETAILS and FORWARD_FROM both open the message's media through the presenter,
                // passing any current playback info.
                case DETAILS:
                case FORWARD_FROM:
                    presenter.accessMedia(messageUiEvent.getPayload(), info);
                    break;
                case FORWARD:
                    forwardDialogIfNeed(messageUiEvent.getPayload());
                    break;
                case ERROR_RETRY:
                    presenter.retryFailed(messageUiEvent.getPayload());
                    break;
                case ERROR_REMOVE:
                    presenter.removeFailed(messageUiEvent.getPayload());
                    break;
                case OPEN_FULL_LINK:
                    presenter.openFullLink(messageUiEvent.getPayload(), info);
                    break;
            }
        }));
    }

    /**
     * The long count is cast to int only to pick the plural form, while the displayed number comes
     * from StringUtils.suffixedNumber on the full long.
     */
    @Override public void setComments(long count) {
        tvPosts.setText(getResources().getQuantityString(R.plurals.comments, (int) count, StringUtils.suffixedNumber(count)));
    }

    @Override public void updateStreamBase(@NonNull StreamBase chat) {
        // The stream is always cast to Feed, so this view is meant only for feed streams.
        final Feed feed = (Feed) chat;

        tv_name.setText(feed.getName());

        // The header image uses the optimised group image URI with the 64-size thumb as
        // placeholder, resized to the square thumbnailSize read in onCreateView.
        FrescoHelper.loadInto(feedImage)
            .cache(ImageRequest.CacheChoice.SMALL)
            .uri(feed.getLinkOptimized().groupImage)
            .thumbnail(feed.getThumb64())
            .resize(ResizeOptions.forDimensions(thumbnailSize, thumbnailSize))
            .load();

        // Stored so later action sheets see the latest subscription state.
        lastFeed = feed;

        if (msgAdapter != null) {
            // Admins get protection level 0; everyone else gets the feed's own save and forward
            // protection value.
            if (presenter.isAdmin()) {
                msgAdapter.setSaveForwardProtect(0);
            } else {
                msgAdapter.setSaveForwardProtect(chat.getSaveForwardProtect());
            }
        }
    }

    /**
     * The back icon, name and comment count take the given colour, while the back button's shadow
     * copy takes the opposite one: black when the colour is white, otherwise white.
     */
    private void applyColors(int color) {
        int white = ContextCompat.getColor(requireContext(), R.color.white);
        int black = ContextCompat.getColor(requireContext(), R.color.black);
        btBack.setColorFilter(color);
        btBackSh.setColorFilter(color == white ? black : white);
        tv_name.setTextColor(color);
        tvPosts.setTextColor(color);
    }

    @Override public void updatePalette(StreamPalette palette, StreamPalette.State visualState) {
        super.updatePalette(palette, visualState);
        int white = ContextCompat.getColor(requireContext(), R.color.white);
        int black = ContextCompat.getColor(requireContext(), R.color.black);

        // Light foreground (white) is used only when the background image has loaded and the
        // palette does not call for dark text; otherwise everything is black. The placeholder icon
        // variant follows shouldConfigureText.
        if (visualState.isBackgroundLoaded && !StreamPalette.isDarkText(palette)) {
            applyColors(white);
            btJoin.setTextColor(white);
            if (StreamPalette.shouldConfigureText(palette)) {
                UiUtil.setDraweeBothIcons(R.drawable.ic_man_icon_light, feedImage);
            } else {
                UiUtil.setDraweeBothIcons(R.drawable.ic_man_icon_default, feedImage);
            }
        } else {
            applyColors(black);
            if (StreamPalette.shouldConfigureText(palette)) {
                btJoin.setTextColor(black);
                UiUtil.setDraweeBothIcons(R.drawable.ic_man_icon_dark, feedImage);
            } else {
                btJoin.setTextColor(black);
                UiUtil.setDraweeBothIcons(R.drawable.ic_man_icon_default, feedImage);
            }
        }

        if (msgAdapter != null) {
            // The adapter gets the palette only once the background has loaded, and null before
            // that.
            msgAdapter.setStreamPalette(visualState.isBackgroundLoaded ? palette : null);
        }
    }

    /**
     * The argument is ignored; the join button stays hidden in this screen.
     */
    @Override public void setActionButtonsVisibility(boolean areVisible) {
        btJoin.setVisibility(View.GONE);
    }

    @Override public void joinFeedSuccessDialog() {
        PopupUtils.Builder popUpBuilder = new PopupUtils.Builder(requireContext(), PopupUtils.DialogType.POPUP)
            .title(getString(R.string.join_feed_success))
            .button(getString(R.string.ok));
        registerDialog(popUpBuilder.build()).show();
    }

    @Override public void joinRequiredDialog() {
        // not used
    }

    @Override public String getTextSorryThisFeedNo() {
        return getString(R.string.sorry_this_feed_no_longer_exists);
    }

    @Override public String getTextDownloadFaild() {
        return getString(R.string.download_failed);
    }

    @Override public String getTextYourMediaSaved() {
        return getString(R.string.your_media_was_successfully_saved);
    }

    @Override public String getTextYourPhotoSaved() {
        return getString(R.string.your_photo_was_successfully_saved);
    }

    @Override public String getTextYourVideoSaved() {
        return getString(R.string.your_video_was_successfully_saved);
    }

    @Override public String getTextYourAudioSaved() {
        return getString(R.string.your_audio_was_successfully_saved);
    }

    @Override public String getTextUnknownError() {
        return getString(R.string.unknown_error);
    }

    @Override public void newMessageCome(Message message, boolean uiReady) {
        // not used
    }

    @Override public void setHeaderBackground(String url, StreamPalette palette, StreamPalette.State visualState) {
        // not used
    }

    /**
     * Each message about to appear on screen is passed to presenter.starve.
     */
    @Override public void onMessageWillDisplay(Message message) {
        presenter.starve(message);
    }

    @Override public void onMessageWillHide(Message message) {

    }

    @Override public void updateUnreadMessages(String streamId, int unreadCount) {

    }
}
