/*
 * Binds one chat message cell: it looks up the bubble, header, reply, forward and tool views once,
 * then restyles them each time a Message or StreamPalette arrives from the presenter. Touches on
 * the bubble, top and bottom containers are turned into swipe, long-press and tap calls on the
 * presenter of the item attached to the matching slot, while the small buttons call the
 * CellChatPresenter directly. updateMessage stores showFromBackground, isAdmin and colorIndex and
 * rebuilds the tool AnimatorSet; setStreamPalette reads those fields and showTool/hideTool play
 * that set. So updateMessage has to run before the other two for the results to match the current
 * message.
 */
package com.aldenix.core.viewholders.cells;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.aldenix.core.R;
import com.aldenix.core.config.Limits;
import com.aldenix.core.helper.DateUtils;
import com.aldenix.core.helper.FontHelper;
import com.aldenix.core.helper.FrescoHelper;
import com.aldenix.core.helper.OnGestureTouchListener;
import com.aldenix.core.helper.StringUtils;
import com.aldenix.core.helper.UiUtil;
import com.aldenix.core.helper.tagging.TextControllerDetector;
import com.aldenix.core.model.Message;
import com.aldenix.core.model.base.StreamPalette;
import com.aldenix.core.mvp.presenter.cells.CellChatPresenter;
import com.aldenix.core.mvp.presenter.cells.CellPresenter;
import com.aldenix.core.mvp.presenter.cells.base.CellBasePresenter;
import com.aldenix.core.mvp.presenter.cells.base.CellItemBasePresenter;
import com.aldenix.core.mvp.view.contract.cells.CellItemBaseView;
import com.aldenix.core.mvp.view.contract.cells.CellParentView;
import com.aldenix.core.ui.support.ShUiHelper;
import com.aldenix.core.views.RoundedConstraintLayout;
import com.aldenix.core.views.RoundedLinearLayout;
import com.aldenix.core.views.ShadowView;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.Objects;

import util.ReverseInterpolator;

/**
 * View holder for a chat bubble that places itself on the left or right by sender, and is laid out
 * full width in the FEED appearance, where the tool, forward and background code returns early.
 */
public class CellChatViewHolder extends CellBaseViewHolder {

    /**
     * Drawable states for the sent mark: the activated state shows the read look, and the empty
     * set shows the plain sent look.
     */
    static final int[] read_state = new int[]{android.R.attr.state_activated};
    static final int[] unread_state = new int[]{};

    private final CellChatPresenter presenter;

    private View unreadMessages;
    private TextView unreadMessagesText;
    private ImageView sentMark;
    private LinearLayout fromTextContainer;
    private RoundedLinearLayout fromTextRound;
    private TextView fromTextAdmin;
    private TextView fromText;
    private View bubbleOverlay;
    private RoundedConstraintLayout bubble;
    private ShadowView shadowView;
    protected LinearLayout outerReplyItem;
    private TextView itemOuterReplyText;
    private ImageView itemOuterReplyArrow;
    private SimpleDraweeView fromTextThumb;
    private ConstraintLayout bottomContainer;
    private ConstraintLayout bottomToolsContainer;
    private ConstraintLayout topContainer;
    private FrameLayout toolsContainer;
    private LinearLayout toolsBlock;
    private TextView editedIndication;
    private ViewGroup toolHeaderContainer;
    private TextView tvRightTool;
    private FrameLayout rightToolFrame;
    private ImageButton icforward;
    private FrameLayout forwardFrame;
    private ViewGroup forwardContainer;
    private SimpleDraweeView ivtTopTool;
    private TextView tvTopTool;
    private ImageButton ivForward;

    /**
     * Whether the side tool is shown; updateToolAnimation compares against it so the animation
     * never replays for a state that is already on screen.
     */
    private boolean toolShown = false;
    private AnimatorSet toolAnimation = null;
    private AnimatorSet highLightAnimator = null;

    /**
     * Pixel sizes read once in bindView: the thumbnail edge used to resize both avatar loads, the
     * side padding of the bubble, and the start margin of the from line.
     */
    private int thumbnailSize = 0;
    private int cellPadding = 0;
    private int fromPadding = 0;
    /**
     * Set by setupFromText and read by setStreamPalette to choose the background of the rounded
     * from pill; a colorIndex below zero means no pill.
     */
    private boolean showFromBackground = false;
    private boolean isAdmin = false;
    private int colorIndex = 0;

    /**
     * bindView must run before setup, because setup attaches listeners to the views that bindView
     * looks up.
     */
    public CellChatViewHolder(View itemView, CellParentView.Appearance appearance) {
        super(itemView, appearance);
        this.presenter = (CellChatPresenter) getPresenter();
        bindView(itemView);
        setup();
    }

    @Override
    protected CellBasePresenter createPresenter() {
        return new CellChatPresenter(this);
    }

    private void bindView(View v) {
        // Dimensions are turned into pixels here so the layout methods can use them without
        // touching resources again.
        thumbnailSize = v.getContext().getResources().getDimensionPixelSize(R.dimen.cell_feed_image);
        cellPadding = v.getContext().getResources().getDimensionPixelSize(R.dimen.cell_chat_padding);
        fromPadding = v.getContext().getResources().getDimensionPixelSize(R.dimen.dimen_25dp);

        unreadMessages = v.findViewById(R.id.unreadMessages);
        unreadMessagesText = v.findViewById(R.id.unreadMessagesText);

        sentMark = v.findViewById(R.id.sent_mark);

        fromTextContainer = v.findViewById(R.id.from_text_container);
        fromTextRound = v.findViewById(R.id.from_text_round);
        fromTextAdmin = v.findViewById(R.id.from_text_admin);
        fromText = v.findViewById(R.id.from_text);
        fromTextThumb = v.findViewById(R.id.from_text_thumb);

        bubble = v.findViewById(R.id.item_bubble);
        shadowView = v.findViewById(R.id.bubble_shadow);

        // The reply label and arrow are looked up inside the outer reply item, not in the whole
        // cell.
        outerReplyItem = v.findViewById(R.id.item_outer_reply);
        if (outerReplyItem != null) {
            itemOuterReplyText = outerReplyItem.findViewById(R.id.item_reply_text);
            itemOuterReplyArrow = outerReplyItem.findViewById(R.id.item_reply_arrow);
        }

        bubbleOverlay = v.findViewById(R.id.bubble_overlay);
        bottomContainer = v.findViewById(R.id.bottom_item_container);
        bottomToolsContainer = v.findViewById(R.id.bottom_tools_container);
        topContainer = v.findViewById(R.id.top_item_container);
        toolsContainer = v.findViewById(R.id.tools_container);
        toolsBlock = v.findViewById(R.id.tools_block);

        editedIndication = v.findViewById(R.id.edited_indication);

        toolHeaderContainer = v.findViewById(R.id.tool_header_container);
        tvRightTool = v.findViewById(R.id.tv_right_tool);
        rightToolFrame = v.findViewById(R.id.tv_right_tool_frame);
        icforward = v.findViewById(R.id.ic_forward);
        forwardFrame = v.findViewById(R.id.ic_forward_frame);
        forwardContainer = v.findViewById(R.id.forward_container);
        ivtTopTool = v.findViewById(R.id.iv_top_tool);
        tvTopTool = v.findViewById(R.id.tv_top_tool);
        ivForward = v.findViewById(R.id.ivForward);

        // All text views start with the normal typeface; setStreamPalette later switches fromText
        // between bold and normal.
        fromText.setTypeface(FontHelper.getNormalTypeface());
        tvRightTool.setTypeface(FontHelper.getNormalTypeface());
        fromTextAdmin.setTypeface(FontHelper.getNormalTypeface());
        itemOuterReplyText.setTypeface(FontHelper.getNormalTypeface());
        tvTopTool.setTypeface(FontHelper.getNormalTypeface());
        editedIndication.setTypeface(FontHelper.getNormalTypeface());
    }

    /**
     * Builds one gesture listener for a slot. Each callback gets the holder through a weak
     * reference, looks up the item attached to that slot and its presenter, and stops quietly if
     * any of the three is gone. In that case the boolean callbacks return false, so the touch is
     * not consumed.
     */
    private OnGestureTouchListener createListenerForSlot(CellParentView.Slot slot) {
        WeakReference<CellChatViewHolder> wSelf = new WeakReference<>(this);

        return new OnGestureTouchListener() {
            @Override
            public boolean onSwipe(Direction direction) {
                CellChatViewHolder self = wSelf.get();
                if (self == null) return false;
                CellItemBaseView attachedItem = self.getAttachedItem(slot);
                if (attachedItem == null) return false;
                CellItemBasePresenter presenter = attachedItem.getPresenter();
                if (presenter == null) return false;
                // Only the horizontal part of a swipe counts: a purely vertical swipe gives 0 and
                // falls through to false, so the event is left for scrolling. A left or right
                // swipe passes its sign to the presenter and is consumed.
                int horizontalDirection = direction.horizontal();
                if (horizontalDirection != 0) {
                    presenter.handleSwipe(horizontalDirection);
                    return true;
                }
                return false;
            }

            @Override
            public void onLongPress() {
                CellChatViewHolder self = wSelf.get();
                if (self == null) return;
                CellItemBaseView attachedItem = self.getAttachedItem(slot);
                if (attachedItem == null) return;
                CellItemBasePresenter presenter = attachedItem.getPresenter();
                if (presenter == null) return;
                presenter.handleLong();
            }

            @Override
            public boolean onSingleTap() {
                CellChatViewHolder self = wSelf.get();
                if (self == null) return false;
                CellItemBaseView attachedItem = self.getAttachedItem(slot);
                if (attachedItem == null) return false;
                CellItemBasePresenter presenter = attachedItem.getPresenter();
                if (presenter == null) return false;
                presenter.handleDetails();
                return true;
            }
        };
    }

    private void setup() {
        // The click lambdas hold only weak references, so a listener kept by a view never keeps
        // the holder or presenter reachable by itself.
        WeakReference<CellChatViewHolder> wSelf = new WeakReference<>(this);
        WeakReference<CellChatPresenter>  presRef = new WeakReference<>(presenter);

        // The tool frame starts invisible but keeps its space, so the bubble layout does not move
        // when showTool later makes it visible.
        rightToolFrame.setVisibility(View.INVISIBLE);
        // The bubble and the bottom container both go to the CONTENT item and the top container
        // goes to the REPLY item, so a tap anywhere on the body opens the message's own details.
        bubble.setOnTouchListener(createListenerForSlot(CellParentView.Slot.CONTENT));
        topContainer.setOnTouchListener(createListenerForSlot(CellParentView.Slot.REPLY));
        bottomContainer.setOnTouchListener(createListenerForSlot(CellParentView.Slot.CONTENT));

        outerReplyItem.setOnClickListener( view -> {
            CellChatViewHolder self = wSelf.get();
            if (self == null) return;
            CellItemBaseView attachedItem = self.getAttachedItem(CellParentView.Slot.REPLY);
            if (attachedItem == null) return;
            CellItemBasePresenter presenter = attachedItem.getPresenter();
            if (presenter == null) return;
            presenter.handleDetails();
        });
        sentMark.setOnClickListener(view -> {
            CellPresenter presenter = presRef.get();
            if (presenter == null) return;
            Log.d("CellChatViewHolder", "SAW");
            presenter.sawUsers();
        });
        rightToolFrame.setOnClickListener(view -> {
            CellPresenter presenter = presRef.get();
            if (presenter == null) return;
            Log.d("CellChatViewHolder", "TOOL");
            presenter.useTool();
        });
        icforward.setOnClickListener(view -> {
            CellPresenter presenter = presRef.get();
            if (presenter == null) return;
            Log.d("CellChatViewHolder", "FORWARD");
            presenter.forward();
        });
        // The forward arrow, the source thumbnail and the source label all open the forwarded-from
        // target.
        for (View v : new View[] {ivForward, ivtTopTool, tvTopTool}) {
            v.setOnClickListener( cView -> {
                CellPresenter presenter = presRef.get();
                if (presenter == null) return;
                Log.d("CellChatViewHolder", "FORWARD FROM");
                presenter.forwardFrom();
            });
        }

        buildHighlight();
    }

    /**
     * Builds the highlight once and reuses it: the overlay fades to 65% alpha in 300 ms, holds for
     * 1400 ms, then fades out in 300 ms, about 2 seconds in all.
     */
    private void buildHighlight() {
        highLightAnimator = new AnimatorSet();

        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(bubbleOverlay, "alpha", 0f, 0.65f);
        fadeIn.setDuration(300);
        ObjectAnimator stayVisible = ObjectAnimator.ofFloat(bubbleOverlay, "alpha", 0.65f, 0.65f);
        stayVisible.setDuration(1400);
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(bubbleOverlay, "alpha", 0.65f, 0f);
        fadeOut.setDuration(300);

        highLightAnimator.playSequentially(fadeIn, stayVisible, fadeOut);
    }

    @Override
    public void highlight() {
        // A call made while the highlight is running is ignored, not restarted, so repeated
        // requests do not make the overlay flicker.
        if (highLightAnimator.isRunning()) return;
        highLightAnimator.start();
    }

    @Override
    public void setMark(int val) {
        super.setMark(val);
        sentMark.setVisibility(val > 0 ? View.VISIBLE : View.GONE);
        if (val == 2)
            sentMark.setImageState(read_state, false);
        else
            sentMark.setImageState(unread_state, false);
    }

    @Override
    public void setTool(CellPresenter.Tool tool) {
        if (appearance == CellParentView.Appearance.FEED)
            return;
        Context context = this.context.get();
        if (context == null) return;

        switch (tool) {
            case Delete:
                tvRightTool.setText(context.getString(R.string.delete));
                break;
            case Reply:
                tvRightTool.setText(context.getString(R.string.tool_reply_name));
                break;
            case Comment:
                tvRightTool.setText(context.getString(R.string.tool_comment_name));
                break;
            default:
                tvRightTool.setText("");
                break;
        }
    }

    @Override
    public void setupAlignment(Message item, boolean constraintToText) {
        if (appearance == CellParentView.Appearance.FEED) {
            setContainerMatch();
        } else if (appearance == CellParentView.Appearance.COMMENTS) {
            setContainerAlignment(!item.isSender(), constraintToText);
        } else {
            setContainerAlignment(!item.isSender(), constraintToText);
        }
    }

    @Override
    public void showTool(boolean animated) {
        if (appearance == CellParentView.Appearance.FEED)
            return;

        tvRightTool.setEnabled(true);
        rightToolFrame.setVisibility(View.VISIBLE);

        Rect offset = new Rect();
        // getLocalVisibleRect returns false when the bubble is fully off screen, and then no
        // offset is applied. Example: the bubble is 400 px tall and only rows 200 to 400 are
        // visible, so the visible centre is 300 and the full centre is 200. The tool moves down
        // 100 px so it stays on screen.
        if (bubble.getLocalVisibleRect(offset)) {
            if (bubble.getHeight() != offset.height()) {
                float centerY = bubble.getHeight() * 0.5f;
                float visibleCenterY = (offset.top + offset.bottom) * 0.5f;
                rightToolFrame.setTranslationY(visibleCenterY - centerY);
            } else {
                rightToolFrame.setTranslationY(0);
            }
        } else {
            rightToolFrame.setTranslationY(0);
        }

        // Without animation only the flag changes. The frame is already visible, so a later
        // animated hide still runs from the shown state.
        if (animated)
            updateToolAnimation(true);
        else
            toolShown = true;
    }

    @Override
    public void setLastRead(Integer val) {
        Context context = this.context.get();
        if (context == null) return;

        if (val != null && val > 0) {
            unreadMessages.setVisibility(View.VISIBLE);
            unreadMessagesText.setText(context.getResources().getQuantityString(R.plurals.unread_messages, val, StringUtils.suffixedNumber(val)));
        } else {
            unreadMessages.setVisibility(View.GONE);
        }
    }

    @Override
    public void showForward(boolean animated) {
        // Unlike the side tool, the forward frame uses GONE when hidden, so it takes no space
        // while off.
        if (appearance == CellParentView.Appearance.FEED)
            return;

        icforward.setEnabled(true);
        forwardFrame.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideTool(boolean animated) {
        if (appearance == CellParentView.Appearance.FEED)
            return;

        tvRightTool.setEnabled(false);
        if (animated)
            updateToolAnimation(false);
        else {
            toolShown = false;
            rightToolFrame.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void hideForward(boolean animated) {
        if (appearance == CellParentView.Appearance.FEED)
            return;

        icforward.setEnabled(false);
        forwardFrame.setVisibility(View.GONE);
    }

    @Override
    protected ViewGroup containerForSlot(CellParentView.Slot slot) {
        switch (slot) {
            case CONTENT:
                return bottomContainer;
            case REPLY:
                return topContainer;
            case BOTTOM_TOOLS:
                return bottomToolsContainer;
            default:
                return null;
        }
    }

    @Override
    public void updateMessage(Message item) {
        Context context = this.context.get();
        if (context == null) return;

        // The forward header shows only when forwardFrom has text. A source with a tweet id, or
        // whose type is not "feed" (case ignored), gets the generic "forwarded" label and no
        // thumbnail. A feed source shows its name cut to FORWARD_NAME_LIMIT and its thumbnail.
        if (item.getForwardFrom() == null || item.getForwardFrom().isEmpty()) {
            forwardContainer.setVisibility(View.GONE);
        } else {
            forwardContainer.setVisibility(View.VISIBLE);
            // When the tweet id is empty, getForwardFromType() is dereferenced, so it must be
            // non-null here.
            if ((item.getForwardFromTweetId() != null && !item.getForwardFromTweetId().isEmpty())
                    || !item.getForwardFromType().equalsIgnoreCase("feed")) {
                ivtTopTool.setVisibility(View.GONE);
                tvTopTool.setText(context.getText(R.string.forwarded));
            } else {
                tvTopTool.setText(StringUtils.ellipsizeSplit(item.getForwardFromName(), Limits.FORWARD_NAME_LIMIT, ""));
                FrescoHelper.loadInto(ivtTopTool)
                        .cache(ImageRequest.CacheChoice.SMALL)
                        .uri(item.getForwardFromThumb())
                        .resize(ResizeOptions.forDimensions(thumbnailSize, thumbnailSize))
                        .load();
                ivtTopTool.setVisibility(View.VISIBLE);
            }
        }

        // The edited tag appears only for edited messages that someone else sent in a conversation
        // whose group type is exactly "group".
        if (item.wasEdited() && !item.isSender() && Objects.equals(item.getGroupType(), "group")) {
            editedIndication.setVisibility(View.VISIBLE);
        } else {
            editedIndication.setVisibility(View.GONE);
        }

        // setupFromText must run before setStreamPalette, since it sets the pill fields that
        // method reads. setupToolAnimation rebuilds the set that showTool and hideTool play.
        setupFromText(item);
        setupBackground(item.isSender());
        setupToolAnimation(item.isSender());

        // The reply label is cleared as well as hidden, so a recycled cell never keeps the
        // previous reply name.
        if (item.getReplyMessage() == null) {
            outerReplyItem.setVisibility(View.GONE);
            itemOuterReplyText.setText("");
        } else {
            outerReplyItem.setVisibility(View.VISIBLE);
            String name = StringUtils.ellipsizeSplit(item.getReplyMessage().getDisplayName(), Limits.REPLY_NAME_LIMIT, "");
            itemOuterReplyText.setText(name);
        }
    }

    private void setupFromText(Message item) {
        // A missing server timestamp falls back to the current time, so the header always shows a
        // date.
        Date date = item.getServerTimestampDate();
        if (date == null)
            date = new Date();
        if (item.getShowTextFrom()) {
            fromTextContainer.setVisibility(View.VISIBLE);
            // Your own messages show only the date, with no avatar, admin tag or pill. Other
            // people's messages add the name cut to TIMESTAMP_NAME_LIMIT and, when present, the
            // avatar.
            if (item.isSender()) {
                fromText.setText(DateUtils.dateStringFull(date));
                fromTextThumb.setVisibility(View.GONE);
                fromTextAdmin.setVisibility(View.GONE);
                this.showFromBackground = false;
            } else {
                fromText.setText(DateUtils.dateStringFull(date, StringUtils.ellipsizeSplit(item.getDisplayName(), Limits.TIMESTAMP_NAME_LIMIT, "")));
                String thumb = item.getDisplayThumb();
                if (thumb != null && !thumb.isEmpty()) {
                    fromTextThumb.setVisibility(View.VISIBLE);
                    FrescoHelper.loadInto(fromTextThumb)
                            .cache(ImageRequest.CacheChoice.SMALL)
                            .uri(thumb)
                            .resize(ResizeOptions.forDimensions(thumbnailSize, thumbnailSize))
                            .load();
                } else {
                    fromTextThumb.setVisibility(View.GONE);
                }
                // A feed admin always gets a pill, drawn later by setStreamPalette in its admin
                // style. Other senders get a pill only when colorIndex is zero or more.
                if (item.isFeedAdmin()) {
                    this.showFromBackground = true;
                    this.isAdmin = true;
                    fromTextAdmin.setVisibility(View.VISIBLE);
                } else {
                    this.showFromBackground = item.getColorIndex() >= 0;
                    this.colorIndex = item.getColorIndex();
                    this.isAdmin = false;
                    fromTextAdmin.setVisibility(View.GONE);
                }
            }
        } else {
            this.showFromBackground = false;
            this.isAdmin = false;
            fromTextContainer.setVisibility(View.GONE);
        }
        // The header sits at the end for your own messages (bias 1) and at the start otherwise
        // (bias 0), always with fromPadding as its start margin.
        setBias(fromTextContainer, item.isSender() ? 1 : 0, true);
    }

    /**
     * Sets the horizontal bias of a ConstraintLayout child and gives it a start margin of
     * fromPadding or 0. The view's layout params must be ConstraintLayout.LayoutParams, or the
     * cast fails.
     */
    private void setBias(View v, float bias, boolean useMargin) {
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams)v.getLayoutParams();
        if (useMargin)
            lp.setMarginStart(fromPadding);
        else
            lp.setMarginStart(0);
        lp.horizontalBias = bias;
        v.setLayoutParams(lp);
    }

    /**
     * Re-anchors the tool column on the side away from the bubble and rebuilds the show animation
     * for that side. Any running animation is cancelled first, because the old set targets the old
     * side.
     */
    private void setupToolAnimation(boolean isSender) {
        if (appearance == CellParentView.Appearance.FEED)
            return;

        if (toolAnimation != null)
            toolAnimation.cancel();

        toolAnimation = new AnimatorSet();

        ConstraintLayout.LayoutParams cLp = (ConstraintLayout.LayoutParams)toolsContainer.getLayoutParams();
        FrameLayout.LayoutParams fLp = (FrameLayout.LayoutParams)rightToolFrame.getLayoutParams();
        FrameLayout.LayoutParams cfLp = (FrameLayout.LayoutParams)toolsBlock.getLayoutParams();

        ObjectAnimator move;
        // Sent message: the tools lie between the parent start and the bubble start, aligned to
        // the end so they touch the bubble. They slide in from 100 px to the right. A received
        // message mirrors this after the bubble and slides in from -100.
        if (isSender) {
            cLp.startToEnd = ConstraintLayout.LayoutParams.UNSET;
            cLp.endToEnd = ConstraintLayout.LayoutParams.UNSET;
            cLp.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
            cLp.endToStart = R.id.item_bubble;
            fLp.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
            cfLp.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
            move = ObjectAnimator.ofFloat(rightToolFrame, "translationX", 100, 0);
        } else {
            cLp.startToStart = ConstraintLayout.LayoutParams.UNSET;
            cLp.endToStart = ConstraintLayout.LayoutParams.UNSET;
            cLp.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
            cLp.startToEnd = R.id.item_bubble;
            fLp.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
            cfLp.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
            move = ObjectAnimator.ofFloat(rightToolFrame, "translationX", -100, 0);
        }

        // Each child of the tools block copies the block's gravity, so the buttons line up against
        // the bubble on either side.
        int displayed = toolsBlock.getChildCount();
        for (int i = 0; i < displayed; ++i) {
            View inner = toolsBlock.getChildAt(i);
            LinearLayout.LayoutParams il = (LinearLayout.LayoutParams)inner.getLayoutParams();
            il.gravity = cfLp.gravity;
            inner.setLayoutParams(il);
        }
        toolsBlock.setLayoutParams(cfLp);
        rightToolFrame.setLayoutParams(fLp);
        toolsContainer.setLayoutParams(cLp);
        // Move and fade play together over 300 ms; updateToolAnimation picks the play direction.
        ObjectAnimator show = ObjectAnimator.ofFloat(rightToolFrame, "alpha", 0f, 1f);
        toolAnimation.playTogether(move, show);
        toolAnimation.setDuration(300);
    }

    private void setupBackground(boolean isSender) {
        // FEED cells keep their layout background. Otherwise sent bubbles are white with the
        // sender shadow, and received bubbles use the receiver colour and shadow.
        Context context = this.context.get();
        if (context == null) return;

        float density = context.getResources().getDisplayMetrics().density;
        if (appearance == CellParentView.Appearance.FEED)
            return;

        if (isSender) {
            bubble.setBackgroundColor(UiUtil.getColor(R.color.white));
            shadowView.setShadowColor(UiUtil.getColor(R.color.sender_shadow));
        } else {
            bubble.setBackgroundColor(UiUtil.getColor(R.color.receiver_color));
            shadowView.setShadowColor(UiUtil.getColor(R.color.receiver_shadow));
        }
    }

    /**
     * Needs toolAnimation to exist, which setupToolAnimation creates during updateMessage. Hiding
     * reuses the same set with ReverseInterpolator instead of building a second one.
     */
    private void updateToolAnimation(boolean show) {
        if (appearance == CellParentView.Appearance.FEED)
            return;

        if (show != toolShown) {
            if (show) {
                toolAnimation.setInterpolator(new LinearInterpolator());
            } else {
                toolAnimation.setInterpolator(new ReverseInterpolator());
            }
            toolAnimation.start();
            toolShown = show;
        }
    }

    private void setContainerMatch() {
        if (bubble != null)
            alignContainerForMatch(bubble);
    }

    /**
     * The bubble, outer reply and tool header all get the same side and width rules, so they stack
     * in one column. The forward container's wrap setting is only changed when a tool header
     * exists.
     */
    private void setContainerAlignment(boolean isReceiver, boolean wrap) {
        if (bubble != null)
            alignContainerForToStart(isReceiver, bubble, wrap);
        if (outerReplyItem != null)
            alignContainerForToStart(isReceiver, outerReplyItem, wrap);
        if (toolHeaderContainer != null) {
            if (forwardContainer != null)
                UiUtil.wrapUnwrapWidth(forwardContainer, wrap);
            alignContainerForToStart(isReceiver, toolHeaderContainer, wrap);
        }
    }

    /**
     * Makes the view exactly screen-wide with no side margins and centre bias.
     */
    private void alignContainerForMatch(View v) {
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams)v.getLayoutParams();

        float screenWidth = this.context.get().getResources().getDisplayMetrics().widthPixels;

        lp.leftMargin = 0;
        lp.rightMargin = 0;
        lp.matchConstraintMaxWidth = lp.width = (int) screenWidth;
        lp.horizontalBias = 0.5f;
        v.setLayoutParams(lp);
    }

    @Override
    public int getMaxWidth() {
        return (int)(super.getMaxWidth() * 0.75f - cellPadding);
    }

    /**
     * Keeps 25% of the screen empty on the far side and cellPadding on the near side. Example:
     * 1080 px screen, 24 px padding. A received view gets a left margin of 24, a right margin of
     * 270 and bias 0, and a max width of 810 − 24 = 786. When not wrapping, its width is fixed at
     * 786 too.
     */
    private void alignContainerForToStart(boolean isReceiver, View v, boolean wrap) {
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams)v.getLayoutParams();

        float screenWidth = this.context.get().getResources().getDisplayMetrics().widthPixels;

        int bubbleLeftMargin = (int) (screenWidth * 0.25f);
        int maxWidth = (int) (screenWidth * 0.75f);

        int margin = cellPadding;
        if (isReceiver) {
            lp.leftMargin = margin;
            lp.rightMargin = bubbleLeftMargin;
        } else {
            lp.leftMargin = bubbleLeftMargin;
            lp.rightMargin = margin;
        }

        lp.matchConstraintMaxWidth = maxWidth - margin;
        lp.horizontalBias = isReceiver ? 0f : 1f;
        if (wrap)
            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        else
            lp.width = maxWidth - margin;
        v.setLayoutParams(lp);
    }

    @Override
    public void unbind() {
        if (highLightAnimator != null)
            highLightAnimator.cancel();

        bubbleOverlay.setAlpha(0f);

        if (fromTextThumb != null)
            fromTextThumb.getHierarchy().reset();

        if (ivtTopTool != null)
            ivtTopTool.getHierarchy().reset();

        toolShown = false;
    }

    @Override
    public void updateLayoutParams(CellParentView.Slot slot, boolean widthNotMatch, boolean applyWrap) {
        ConstraintLayout layout;
        switch (slot) {
            case CONTENT:
                layout = bottomContainer;
                break;
            case REPLY:
                layout = topContainer;
                break;
            case BOTTOM_TOOLS:
                layout = bottomToolsContainer;
                break;
            default:
                layout = null;
                break;
        }
        if (layout == null) return;

        if (widthNotMatch) {
            if (applyWrap) {
                UiUtil.wrapUnwrapWidth(layout, false);
            } else {
                ShUiHelper.updateLayoutParams(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        } else {
            ShUiHelper.updateLayoutParams(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    protected Integer colorForTextObjectType(TextControllerDetector.ObjectType objectType) {
        Context context = this.context.get();
        if (context == null) return null;

        return ContextCompat.getColor(context, R.color.tag_blue);
    }

    @Override
    protected Integer styleForTextObjectType(TextControllerDetector.ObjectType objectType) {
        if (objectType == TextControllerDetector.ObjectType.LINK
                || objectType == TextControllerDetector.ObjectType.LINK_PRIMARY
                || objectType == TextControllerDetector.ObjectType.HASH_TAG
                || objectType == TextControllerDetector.ObjectType.USER_TAG) {
            return Typeface.BOLD;
        }

        return super.styleForTextObjectType(objectType);
    }

    @Override
    protected Boolean underlineForTextObjectType(TextControllerDetector.ObjectType objectType) {
        return super.underlineForTextObjectType(objectType);
    }

    @Override
    protected boolean isTextObjectTypeAllowed(TextControllerDetector.ObjectType objectType) {
        return super.isTextObjectTypeAllowed(objectType);
    }

    @Override
    public void setBackgroundResource(CellParentView.Slot slot, int resId) {
    }

    @Override
    public void setStreamPalette(StreamPalette palette) {
        Context context = this.context.get();
        if (context == null) return;

        if (appearance == CellParentView.Appearance.FEED)
            return;

        boolean isDarkImage = false;

        // Any background image is treated as dark; the isDark() result is not used
        if (palette != null) {
            if (palette.getBackground() != null) {
                palette.getBackground().isDark();
                isDarkImage = true;
            }
        }

        // colorLightGrey and colorSubtitle both come from reply_grey. colorAccent, colorHighlight
        // and colorDisabledTint are read but not applied below.
        int colorLightGrey = ContextCompat.getColor(context, R.color.reply_grey);
        int colorSubtitle = ContextCompat.getColor(context, R.color.reply_grey);
        int colorMain = ContextCompat.getColor(context, R.color.white);
        int colorInverse = ContextCompat.getColor(context, R.color.black);
        int colorAccent = ContextCompat.getColor(context, R.color.theme_color);
        int colorHighlight = ContextCompat.getColor(context, R.color.trans);
        int colorDisabledTint = ContextCompat.getColor(context, R.color.dark_grey);

        if (!StreamPalette.hasBackground(palette)) {
            sentMark.setImageResource(R.drawable.ic_read_mark);
            sentMark.setColorFilter(null);
            fromTextAdmin.setTextColor(colorLightGrey);
            editedIndication.setTextColor(colorLightGrey);
            fromText.setTextColor(colorLightGrey);
            fromText.setTypeface(FontHelper.getNormalTypeface());
            tvTopTool.setTextColor(colorLightGrey);
            ivForward.setColorFilter(colorLightGrey);
            itemOuterReplyText.setTextColor(colorLightGrey);
            itemOuterReplyArrow.setColorFilter(colorLightGrey);
            tvRightTool.setTextColor(colorSubtitle);
            icforward.setColorFilter(colorLightGrey);
            UiUtil.setDraweeBothIcons(R.drawable.ic_man_icon_default, ivtTopTool);
        } else if (StreamPalette.isDarkText(palette)) {
            sentMark.setImageResource(R.drawable.ic_read_mark_solid);
            sentMark.setColorFilter(colorInverse);
            fromTextAdmin.setTextColor(colorInverse);
            editedIndication.setTextColor(colorInverse);
            fromText.setTextColor(colorInverse);
            fromText.setTypeface(FontHelper.getBoldTypeface());
            tvTopTool.setTextColor(colorInverse);
            ivForward.setColorFilter(colorInverse);
            itemOuterReplyText.setTextColor(colorInverse);
            itemOuterReplyArrow.setColorFilter(colorInverse);
            tvRightTool.setTextColor(colorInverse);
            icforward.setColorFilter(colorInverse);
            UiUtil.setDraweeBothIcons(R.drawable.ic_man_icon_dark, ivtTopTool);
        } else {
            sentMark.setImageResource(R.drawable.ic_read_mark_solid);
            sentMark.setColorFilter(colorMain);
            fromTextAdmin.setTextColor(colorMain);
            editedIndication.setTextColor(colorMain);
            fromText.setTextColor(colorMain);
            fromText.setTypeface(FontHelper.getBoldTypeface());
            tvTopTool.setTextColor(colorMain);
            ivForward.setColorFilter(colorMain);
            itemOuterReplyText.setTextColor(colorMain);
            itemOuterReplyArrow.setColorFilter(colorMain);
            tvRightTool.setTextColor(colorInverse);
            icforward.setColorFilter(colorInverse);
            UiUtil.setDraweeBothIcons(R.drawable.ic_man_icon_light, ivtTopTool);
        }

        // When a pill is shown, the name switches back to white normal text on top of it,
        // overriding the palette colour set just above. An admin over a background image gets a
        // black fill and a stroke of one density unit (1 dp). Without an image the admin gets the
        // gradient. Non-admins get the drawable for their colorIndex.
        if (this.showFromBackground) {
            float density = context.getResources().getDisplayMetrics().density;
            fromText.setTextColor(colorMain);
            fromText.setTypeface(FontHelper.getNormalTypeface());
            if (this.isAdmin) {
                if (isDarkImage) {
                    fromTextRound.setBackgroundResource(R.color.black);
                    fromTextRound.setStrokeWidth(density);
                } else {
                    fromTextRound.setBackgroundResource(R.drawable.ic_gradient_rectangle_left);
                    fromTextRound.setStrokeWidth(0.0f);
                }
            } else {
                fromTextRound.setBackground(ShUiHelper.getDrawableByIndex(this.colorIndex));
                fromTextRound.setStrokeWidth(0.0f);
            }
            fromTextRound.setRoundEnabled(true);
        } else {
            // Without a pill, rounding, fill and stroke are all cleared, so a recycled cell does
            // not keep the previous sender's pill.
            fromTextRound.setRoundEnabled(false);
            fromTextRound.setBackgroundResource(R.color.trans);
            fromTextRound.setStrokeWidth(0.0f);
        }
    }
}
