/*
 * Fills one chat-list row. bind hands the stream item, palette, appearance and multi-group flag to
 * a presenter, which calls back through the ChatListItemView setters to set text, icons, read
 * marks and the thumbnail. Between calls the holder keeps only two flags, subtitleCategory and
 * multyMans. setPalette reads both, so the presenter must set them before it applies the palette,
 * or the palette uses stale values from an earlier bind. Clicks go through a weak listener
 * reference, so the row does not keep the listener alive. unbind removes the click handler and
 * calls the presenter's unbinding hook.
 */
package com.aldenix.core.viewholders;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.aldenix.core.R;
import com.aldenix.core.adapter.ChatListAdapter;
import com.aldenix.core.helper.FontHelper;
import com.aldenix.core.helper.FrescoHelper;
import com.aldenix.core.helper.UiUtil;
import com.aldenix.core.model.base.StreamBase;
import com.aldenix.core.model.base.StreamPalette;
import com.aldenix.core.mvp.presenter.ChatListItemPresenter;
import com.aldenix.core.mvp.view.contract.ChatListItemView;
import com.aldenix.core.views.JumpingDots;
import com.aldenix.core.views.RoundedFrameLayout;

import java.lang.ref.WeakReference;

public class ChatListViewHolder extends RecyclerView.ViewHolder implements ChatListItemView {

    /**
     * State sets passed to the sent mark's image: read_state holds state_activated so the drawable
     * can show its read look, and unread_state is the empty set.
     */
    static final int[] read_state = new int[]{android.R.attr.state_activated};
    static final int[] unread_state = new int[0];

    private final int thumbSize;
    private final ChatListItemPresenter presenter;

    private final View rfIndicatorFrame;
    private final ImageView onlineIcon;
    private final JumpingDots chatDots;
    private final ImageView sentMark;
    private final TextView tvChatName;
    private final TextView creatorName;
    private final TextView subtitleText;
    private final ImageView claim;
    private final TextView rightTitle;
    private final TextView rightSubtitle;
    private final SimpleDraweeView groupImage;
    private final ViewGroup llUnreadLayout;
    private final View spacer;
    private final ImageView arrow;
    private final RoundedFrameLayout feedIcon;
    private final ImageView lockIcon;
    private boolean subtitleCategory = false;
    private boolean multyMans = false;

    public ChatListViewHolder(@NonNull View itemView) {
        super(itemView);
        // Read once, in pixels, from a dimension resource, and used as both the width and the
        // height of the resize request in setGroupImage.
        thumbSize = itemView.getContext().getResources().getDimensionPixelSize(R.dimen.chat_list_image_size);
        // One presenter per holder, created with this holder as its view, so it lasts across every
        // rebind of this recycled row.
        presenter = new ChatListItemPresenter(this);
        rfIndicatorFrame = itemView.findViewById(R.id.rfIndicatorFrame);
        onlineIcon = itemView.findViewById(R.id.online_icon);
        chatDots = itemView.findViewById(R.id.chat_dots);
        sentMark = itemView.findViewById(R.id.sent_mark);
        tvChatName = itemView.findViewById(R.id.tvChatName);
        subtitleText = itemView.findViewById(R.id.tvChatBottom);
        creatorName = itemView.findViewById(R.id.tvCreatorName);
        claim = itemView.findViewById(R.id.iv_claim);
        rightSubtitle = itemView.findViewById(R.id.tvRightBottomBlack);
        rightTitle = itemView.findViewById(R.id.tvRightTopBlue);
        groupImage = itemView.findViewById(R.id.group_image);
        llUnreadLayout = itemView.findViewById(R.id.llUnreadLayout);

        spacer = itemView.findViewById(R.id.spacer);
        arrow = itemView.findViewById(R.id.ivArrow);
        feedIcon = itemView.findViewById(R.id.feed_icon);
        lockIcon = itemView.findViewById(R.id.ivLock);

        // The monospace typeface is set only here, and setPalette never changes it, so it holds
        // for every bind.
        rightSubtitle.setTypeface(Typeface.MONOSPACE);
    }

    /**
     * Binding runs first, then a new click handler replaces the old one. The lambda captures this
     * call's item, so a click always reports the most recently bound item. If the listener has
     * been garbage collected, weakListener.get() returns null and the click is ignored.
     */
    public void bind(StreamBase item, StreamPalette palette, ChatListAdapter.Appearance appearance, boolean isMultiGroup, WeakReference<ChatListAdapter.ChatListItemListener> weakListener) {
        presenter.handleBinding(item, palette, isMultiGroup, appearance);
        itemView.setOnClickListener(v -> {
            ChatListAdapter.ChatListItemListener listener = weakListener.get();
            if (listener != null) {
                listener.onSelected(item);
            }
        });

    }

    /**
     * Removes the click handler first, so a click after unbinding cannot report an item that is no
     * longer bound.
     */
    public void unbind() {
        itemView.setOnClickListener(null);
        presenter.handleUnbinding();
    }

    @Override
    public void setTitle(@NonNull String title) {
        UiUtil.setText(tvChatName, title);
    }

    @Override
    public void setSubtitle(@Nullable String subtitle) {
        UiUtil.setText(subtitleText, subtitle);
    }

    @Override
    public void setSubtitleDraft(@NonNull String draft) {
        // The draft text is passed as the format argument of the draft_text string resource.
        UiUtil.setText(subtitleText, subtitleText.getContext().getString(R.string.draft_text, draft));
    }

    @Override
    public void setSubtitleVisibility(boolean visible) {
        subtitleText.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setSubtitleCategory(boolean categorized) {
        // Only stores the flag, with no visible effect here. setPalette reads it later: with a
        // palette present, a true value keeps the subtitle normal instead of bold.
        this.subtitleCategory = categorized;
    }

    @Override
    public void setSubtitleMultiline(boolean multiline) {
        // Multiline allows up to three lines; otherwise the subtitle is limited to one.
        subtitleText.setMaxLines(multiline ? 3 : 1);
    }

    @Override
    public void setClaimVisibility(boolean visible) {
        claim.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setOnlineIcon(boolean online) {
        onlineIcon.setVisibility(online ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setLockIcon(boolean locked) {
        lockIcon.setVisibility(locked ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setFeedIconVisibility(boolean visible) {
        feedIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Any status of zero or below hides the mark. Status 2 shows it in the read state, and every
     * other positive value shows it unread. For example, 1 gives visible and unread, 2 gives
     * visible and read, and 0 gives hidden.
     */
    @Override
    public void setReadsStatus(int status) {
        sentMark.setVisibility(status > 0 ? View.VISIBLE : View.GONE);
        if (status == 2) {
            sentMark.setImageState(read_state, false);
        } else {
            sentMark.setImageState(unread_state, false);
        }
    }

    @Override
    public void setDotsVisible(boolean visible) {
        chatDots.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setByTitle(@Nullable String by) {
        // A non-empty name is wrapped in the by format string. Null or empty values go to
        // UiUtil.setText unchanged.
        if (by != null && !by.isEmpty()) {
            UiUtil.setText(creatorName, itemView.getContext().getString(R.string.by, by));
        } else {
            UiUtil.setText(creatorName, by);
        }
    }

    @Override
    public void setRightTitle(@Nullable String title) {
        UiUtil.setText(rightTitle, title);
    }

    @Override
    public void setRightSubtitle(@NonNull String subtitle) {
        // Showing a right subtitle always hides the indicator frame first, so the two never appear
        // together after this call.
        setIndicatorVisible(false);
        UiUtil.setText(rightSubtitle, subtitle);
    }

    @Override
    public void setRightVisible(boolean visible) {
        llUnreadLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setIndicatorVisible(boolean visible) {
        rfIndicatorFrame.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void swapIndicatorVisible() {
        // The indicator is shown only if the right container and the right subtitle are both
        // visible at this moment; the subtitle is then hidden, so the indicator takes its place.
        // The check must come before hiding the subtitle, because in the other order the indicator
        // would always be hidden.
        setIndicatorVisible(llUnreadLayout.getVisibility() == View.VISIBLE && rightSubtitle.getVisibility() == View.VISIBLE);
        rightSubtitle.setVisibility(View.GONE);
    }

    @Override
    public void setGroupImage(String streamImageUrl, String streamPresetImageUrl) {

        // syncDisc is turned on only when there is no preset URL, meaning it is null or empty. The
        // preset URL is loaded as the thumbnail for the main image. The image is resized to a
        // thumbSize square.
        FrescoHelper.loadInto(groupImage)
                .syncDisc(streamPresetImageUrl == null || streamPresetImageUrl.isEmpty())
                .cache(ImageRequest.CacheChoice.SMALL)
                .resize(ResizeOptions.forDimensions(thumbSize, thumbSize))
                .uri(streamImageUrl)
                .thumbnail(streamPresetImageUrl)
                .load();
    }

    @Override
    public void setMultiGroup(boolean multyMans) {
        // Only stores the flag. setPalette reads it to pick the multi-person icon over the
        // single-person one.
        this.multyMans = multyMans;
    }

    @Override
    public void setPalette(StreamPalette streamPalette) {
        // There are three cases. A null palette gives black text, a gray arrow, light fonts, an
        // untinted sent mark and a visible light separator. A palette with dark text tints
        // everything black. A palette with light text tints everything white and uses the white
        // claim icon. Each branch sets the same views, so a recycled row keeps no colors from its
        // previous item.
        Context context = itemView.getContext();
        int separatorLight = ContextCompat.getColor(context, R.color.separator);
        int black = ContextCompat.getColor(context, R.color.black);
        int white = ContextCompat.getColor(context, R.color.white);
        int separatorStronger = ContextCompat.getColor(context, R.color.separator_stronger);
        int grayBotton = ContextCompat.getColor(context, R.color.gray_botton);

        // The multi-person default icon, shared by the null-palette case and both BLACK background
        // cases.
        int defIcon = R.drawable.ic_multi_icon_default;
        if (streamPalette == null) {
            sentMark.setImageResource(R.drawable.ic_read_mark);
            // Clears any tint left on the sent mark by an earlier palette-based bind of this
            // recycled row.
            sentMark.setColorFilter(null);
            rightTitle.setTextColor(black);
            tvChatName.setTextColor(black);
            subtitleText.setTextColor(black);
            creatorName.setTextColor(black);
            arrow.setColorFilter(grayBotton);
            subtitleText.setTypeface(FontHelper.getNormalLightTypeface());
            rightTitle.setTypeface(FontHelper.getNormalTypeface());

            int img = R.drawable.ic_man_icon_default;
            if (multyMans) {
                img = defIcon;
            }

            UiUtil.setDraweeBothIcons(img, groupImage);
            spacer.setVisibility(View.VISIBLE);
            spacer.setBackgroundColor(separatorLight);
            claim.setImageResource(R.drawable.ic_claim);
            lockIcon.setColorFilter(black);
            chatDots.setPrimaryColor(black);
        } else {
            // With a palette, the subtitle is bold unless setSubtitleCategory(true) was called
            // before this.
            subtitleText.setTypeface(null, subtitleCategory ? Typeface.NORMAL : Typeface.BOLD);
            rightTitle.setTypeface(FontHelper.getBoldLightTypeface());
            if (StreamPalette.isDarkText(streamPalette)) {
                sentMark.setImageResource(R.drawable.ic_read_mark);
                sentMark.setColorFilter(black);
                rightTitle.setTextColor(black);
                tvChatName.setTextColor(black);
                subtitleText.setTextColor(black);
                creatorName.setTextColor(black);
                arrow.setColorFilter(black);
                claim.setImageResource(R.drawable.ic_claim);
                lockIcon.setColorFilter(black);
                chatDots.setPrimaryColor(black);
                // A BLACK background keeps the default icons; any other background type uses the
                // dark icon variants.
                if (streamPalette.getBackgroundType() == StreamPalette.BackgroundType.BLACK) {
                    int dark = R.drawable.ic_man_icon_default;
                    if (multyMans) {
                        dark = defIcon;
                    }
                    UiUtil.setDraweeBothIcons(dark, groupImage);
                } else {
                    int dark = R.drawable.ic_man_icon_dark;
                    if (multyMans) {
                        dark = R.drawable.ic_multi_icon_dark;
                    }
                    UiUtil.setDraweeBothIcons(dark, groupImage);
                }
            } else {
                sentMark.setImageResource(R.drawable.ic_read_mark);
                sentMark.setColorFilter(white);
                rightTitle.setTextColor(white);
                tvChatName.setTextColor(white);
                subtitleText.setTextColor(white);
                creatorName.setTextColor(white);
                arrow.setColorFilter(white);
                lockIcon.setColorFilter(white);
                chatDots.setPrimaryColor(white);
                claim.setImageResource(R.drawable.ic_claim_white);
                // As in the dark-text branch, BLACK keeps the default icons, and other types
                // switch to the light variants.
                if (streamPalette.getBackgroundType() == StreamPalette.BackgroundType.BLACK) {
                    int light = R.drawable.ic_man_icon_default;
                    if (multyMans) {
                        light = defIcon;
                    }
                    UiUtil.setDraweeBothIcons(light, groupImage);
                } else {
                    int light = R.drawable.ic_man_icon_light;
                    if (multyMans) {
                        light = R.drawable.ic_multi_icon_light;
                    }
                    UiUtil.setDraweeBothIcons(light, groupImage);
                }
            }


            // Only a BLACK background shows a separator, using the stronger color. For every other
            // background type the spacer is hidden.
            if (streamPalette.getBackgroundType() == StreamPalette.BackgroundType.BLACK) {
                spacer.setVisibility(View.VISIBLE);
                spacer.setBackgroundColor(separatorStronger);
            } else {
                spacer.setVisibility(View.GONE);
            }
        }
    }
}
