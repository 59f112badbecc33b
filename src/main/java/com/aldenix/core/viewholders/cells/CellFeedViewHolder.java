/*
 * Builds and colors the feed-style cell for a message. Its header shows the sender name, a
 * timestamp, a verified badge, an avatar, and either a delete button or a recommended marker,
 * above a content container and a bottom tools container. The constructor must run in a fixed
 * order: the base constructor sets up the presenter, then bindView looks up the views, then setup
 * attaches click and gesture handlers that call the presenter. updateMessage and setStreamPalette
 * both end in updateColors, which picks backgrounds, text colors and placeholder avatars from the
 * current stream palette. Detected links in the text are shortened to their host and drawn bold.
 */
package com.aldenix.core.viewholders.cells;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.aldenix.core.BuildConfig;
import com.aldenix.core.R;
import com.aldenix.core.helper.DateUtils;
import com.aldenix.core.helper.FontHelper;
import com.aldenix.core.helper.FrescoHelper;
import com.aldenix.core.helper.OnGestureTouchListener;
import com.aldenix.core.helper.UiUtil;
import com.aldenix.core.helper.tagging.TextControllerDetector;
import com.aldenix.core.model.Message;
import com.aldenix.core.model.base.PacketBase;
import com.aldenix.core.model.base.StreamPalette;
import com.aldenix.core.mvp.presenter.cells.CellFeedPresenter;
import com.aldenix.core.mvp.presenter.cells.CellPresenter;
import com.aldenix.core.mvp.presenter.cells.base.CellBasePresenter;
import com.aldenix.core.mvp.view.contract.cells.CellParentView;
import com.aldenix.core.ui.support.ShUiHelper;

import java.lang.ref.WeakReference;
import java.util.Date;

public class CellFeedViewHolder extends CellBaseViewHolder {

    private ConstraintLayout bottomContainer;
    private ConstraintLayout bottomToolsContainer;
    private ConstraintLayout feedHeader;
    private SimpleDraweeView feedImage;
    private TextView feedName;
    private TextView feedTimestamp;
    private FrameLayout flRecommended;
    private ImageView ivClaim;
    private TextView ivDelete;
    private TextView tvRecommended;

    private final CellFeedPresenter presenter;

    /**
     * Square edge in pixels for the avatar decode size, read from resources in bindView.
     */
    private int thumbnailSize = 0;

    /**
     * Stays null until setStreamPalette is called; updateColors and colorForTextObjectType read it
     * on every pass.
     */
    private StreamPalette streamPalette = null;

    /**
     * Set by updateMessage and read by updateColors to decide whether the bottom tools container
     * gets the shaded background or stays transparent.
     */
    private boolean isToolShaded = false;

    public CellFeedViewHolder(View itemView, CellParentView.Appearance appearance) {
        super(itemView, appearance);
        // The cast works because createPresenter below returns a CellFeedPresenter.
        presenter = (CellFeedPresenter) getPresenter();

        // bindView must come before setup, because setup attaches listeners to the views that
        // bindView looks up.
        bindView(itemView);

        setup();
    }

    @Override
    protected CellBasePresenter createPresenter() {
        return new CellFeedPresenter(this);
    }

    private void bindView(View itemView) {

        Context context = itemView.getContext();
        final Resources resources = context.getResources();

        // This one value is used for both width and height when the avatar is resized.
        thumbnailSize = resources.getDimensionPixelSize(R.dimen.cell_feed_image);

        bottomContainer = itemView.findViewById(R.id.bottom_item_container);
        bottomToolsContainer = itemView.findViewById(R.id.bottom_tools_container);
        feedHeader = itemView.findViewById(R.id.feed_header_container);
        feedImage = itemView.findViewById(R.id.feed_image);
        feedName = itemView.findViewById(R.id.feed_name);
        ivClaim = itemView.findViewById(R.id.iv_claim);
        feedTimestamp = itemView.findViewById(R.id.feed_timestamp);
        ivDelete = itemView.findViewById(R.id.ivDelete);
        tvRecommended = itemView.findViewById(R.id.tvRecommended);
        flRecommended = itemView.findViewById(R.id.flRecommended);

        ivClaim = itemView.findViewById(R.id.iv_claim);

        feedName.setTypeface(FontHelper.getBoldTypeface());
        feedTimestamp.setTypeface(FontHelper.getNormalTypeface());

        // ivDelete and tvRecommended are null-checked here and in updateMessage and updateColors,
        // unlike feedName and feedTimestamp.
        if (ivDelete !=null) {
            ivDelete.setTypeface(FontHelper.getNormalTypeface());
        }

        if (tvRecommended !=null) {
            tvRecommended.setTypeface(FontHelper.getBoldLightTypeface());
        }
    }

    private void setup() {
        // Each handler holds the presenter only weakly and does nothing once it has been
        // collected.
        final WeakReference<CellPresenter> presenterWeakReference = new WeakReference<>(presenter);
        // Cells with any other appearance keep the layout's default header visibility and
        // background, and get no handlers.
        if (appearance != CellParentView.Appearance.FEED) {
            return;
        }

        feedHeader.setVisibility(View.VISIBLE);

        // Feed design version 2 or higher leaves the content container transparent; older versions
        // use light gray.
        if (BuildConfig.feedDesignVersion >= 2) {
            bottomContainer.setBackgroundResource(R.color.trans);
        } else {
            bottomContainer.setBackgroundResource(R.color.light_gray);
        }

        feedHeader.setOnClickListener( view -> {
            CellPresenter presenter = presenterWeakReference.get();
            if (presenter == null) {
                return;
            }
            presenter.feedDetails();
        });

        ivDelete.setOnClickListener(view -> {
            CellPresenter presenter = presenterWeakReference.get();
            if (presenter == null) {
                return;
            }
            presenter.editDeletePopUp();
        });

        // touch listener
        bottomContainer.setOnTouchListener(new OnGestureTouchListener() {

            @Override
            public void onLongPress() {
                CellPresenter presenter = presenterWeakReference.get();
                if (presenter == null) {
                    return;
                }
                // The long press carries no view or message argument, so both are passed as null.
                presenter.handleLongOn(null, null);
            }

            @Override
            public boolean onSingleTap() {
                CellPresenter presenter = presenterWeakReference.get();
                if (presenter == null) {
                    // Reports the tap as handled only when a presenter was still there to receive
                    // it.
                    return false;
                }
                presenter.handleDetailsOn(null, null);
                return true;
            }
        });
    }

    @Override
    protected ViewGroup containerForSlot(CellParentView.Slot slot) {
        // The base class asks for a container by slot: CONTENT maps to the content area,
        // BOTTOM_TOOLS maps to the tools row, and any other slot gets null.
        switch (slot) {
            case CONTENT:
                return bottomContainer;
            case BOTTOM_TOOLS:
                return bottomToolsContainer;
            default:
                return null;
        }
    }

    /**
     * Slot backgrounds are ignored here because updateColors sets every container color from the
     * stream palette.
     */
    @Override
    public void setBackgroundResource(CellParentView.Slot slot, int resId) {
        // NOP
    }

    @Override
    public void updateMessage(Message message) {
        final Context context = this.context.get();

        // The context is held weakly; once it is gone, nothing in the cell is updated.
        if (context == null) {
            return;
        }

        Date date = message.getServerTimestampDate();
        // A missing server timestamp is shown as the current time.
        if (date == null) {
            date = new Date();
        }

        // A sender sees the delete button and never the recommended marker. Other users never see
        // delete, and they see the marker only when the message is recommended.
        if (message.isSender()) {
            if (ivDelete!=null) {
                ivDelete.setVisibility(View.VISIBLE);
            }
            if(flRecommended!=null) {
                flRecommended.setVisibility(View.GONE);
            }
        }
        else {
            if (ivDelete!=null) {
                ivDelete.setVisibility(View.GONE);
            }
            if (message.isRecommended()) {
                if(flRecommended!=null) {
                    flRecommended.setVisibility(View.VISIBLE);
                }
            } else {
                if(flRecommended!=null) {
                    flRecommended.setVisibility(View.GONE);
                }
            }
        }

        ivClaim.setVisibility(message.isVerified() ? View.VISIBLE : View.GONE);

        feedName.setText(message.getDisplayName());
        feedTimestamp.setText(DateUtils.dateStringFull(date));

        // The avatar goes through the small image cache and is decoded at thumbnailSize by
        // thumbnailSize.
        FrescoHelper.loadInto(feedImage)
                .cache(ImageRequest.CacheChoice.SMALL)
                .uri(message.getDisplayThumb())
                .resize(ResizeOptions.forDimensions(thumbnailSize, thumbnailSize))
                .load();

        updateColors();

        // Tools are shaded for text, audio, and link previews whose image URL is null or empty.
        // For example, a link preview with an image URL of "" is shaded, but one with a real image
        // URL is not.
        isToolShaded = (message.getNumType().intValue() == PacketBase.TYPE_TEXT);
        isToolShaded = isToolShaded | (message.getNumType().intValue() == PacketBase.TYPE_AUDIO);
        isToolShaded = isToolShaded | (message.getNumType().intValue() == PacketBase.TYPE_LINK_PREVIEW && (message.getImageUrl() == null || message.getImageUrl().isEmpty()));
    }

    @Override
    public void unbind() {
        // Clear old image
        if (feedImage != null) {
            // Resetting the drawee hierarchy clears the old avatar, so a recycled cell does not
            // show the previous sender's image.
            feedImage.getHierarchy().reset();
        }
    }

    @Override
    public void updateLayoutParams(CellParentView.Slot slot, boolean wrapContent, boolean isSender) {
        // Slots other than CONTENT and BOTTOM_TOOLS leave container null and return early;
        // isSender is not used.
        ViewGroup container = null;
        switch (slot) {
            case CONTENT:
                container = bottomContainer;
                break;
            case BOTTOM_TOOLS:
                container = bottomToolsContainer;
                break;
        }
        if (container == null) {
            return;
        }
        if (wrapContent) {
            // With wrap content, both dimensions wrap. Otherwise the width fills the parent and
            // the height still wraps.
            ShUiHelper.updateLayoutParams(container, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        else {
            ShUiHelper.updateLayoutParams(container, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void setStreamPalette(StreamPalette streamPalette) {
        this.streamPalette = streamPalette;

        // Recolors right away, so a palette change shows without a new message.
        updateColors();
    }

    @Override
    protected String replacementForTextObject(final TextControllerDetector.TextObject textObject) {

        // Non-link objects get null. If the value is null, the call to startsWith throws, and the
        // catch turns that into null as well.
        String value = null;
        // Links are shown by their host only; add a scheme when missing so the host can be parsed
        if ((textObject.getType() == TextControllerDetector.ObjectType.LINK) ||
                (textObject.getType() == TextControllerDetector.ObjectType.LINK_PRIMARY)) {
            try {
                value = textObject.getValue();
                if (!value.startsWith("http")) {
                    value = "http://" + textObject.getValue();
                }
                Uri uri = Uri.parse(value);
                value = uri.getHost();
            } catch (Exception e) {
                return null;
            }
        }

        return value;
    }

    @Override
    protected Integer colorForTextObjectType(TextControllerDetector.ObjectType type) {
        final Context context = this.context.get();

        if (context == null) {
            return null;
        }

        // Tag blue is returned only when the palette has no background; with a background, or with
        // no context, the method returns null.
        if (!StreamPalette.hasBackground(streamPalette)) {
            return ContextCompat.getColor(context, R.color.tag_blue);
        }

        return null;
    }

    @Override
    protected Integer styleForTextObjectType(TextControllerDetector.ObjectType type) {
        // Links, primary links, hashtags and user tags are bold; every other type uses the base
        // class style.
        if ((type == TextControllerDetector.ObjectType.LINK) ||
                (type == TextControllerDetector.ObjectType.LINK_PRIMARY) ||
                (type == TextControllerDetector.ObjectType.HASH_TAG) ||
                (type == TextControllerDetector.ObjectType.USER_TAG)) {
            return Typeface.BOLD;
        }

        return super.styleForTextObjectType(type);
    }

    @Override
    protected Boolean underlineForTextObjectType(TextControllerDetector.ObjectType type) {
        return super.underlineForTextObjectType(type);
    }

    @Override
    protected boolean isTextObjectTypeAllowed(TextControllerDetector.ObjectType type) {
        return super.isTextObjectTypeAllowed(type);
    }

    private void updateColors() {
        final Context context = this.context.get();

        if (context == null) {
            return;
        }

        // Colors are resolved from the context on every call, so all of them are read even when
        // only one branch uses them.
        Integer darkerBackgroundColor = ContextCompat.getColor(context, R.color.black_shade2);
        Integer screenColor = ContextCompat.getColor(context, R.color.bottom_shade2);
        Integer transparentColor = ContextCompat.getColor(context, R.color.trans);
        Integer blackColor = ContextCompat.getColor(context, R.color.black);
        Integer whiteColor = ContextCompat.getColor(context, R.color.white);
        Integer grayColor = ContextCompat.getColor(context, R.color.dark_grey);
        Integer grayExtraColor = ContextCompat.getColor(context, R.color.theme_gray);
        Integer themeColor = ContextCompat.getColor(context, R.color.theme_color);


        // There are three cases. With no background, everything is transparent with black text. A
        // palette wanting dark text gets the light shade with black text. Any other palette gets
        // the dark shade with white text and a white badge.
        if (!StreamPalette.hasBackground(streamPalette)) {

            bottomContainer.setBackgroundColor(transparentColor);
            bottomToolsContainer.setBackgroundColor(transparentColor);
            feedHeader.setBackgroundColor(transparentColor);
            feedName.setTextColor(blackColor);
            feedTimestamp.setTextColor(blackColor);
            ivClaim.setImageResource(R.drawable.ic_claim);

            if (ivDelete!=null) {
                ivDelete.setTextColor(grayExtraColor);
            }

            UiUtil.setDraweeBothIcons(R.drawable.ic_man_icon_default, feedImage);
        }
        else {
            if (StreamPalette.isDarkText(streamPalette)) {
                // Color for text on light background

                bottomContainer.setBackgroundColor(screenColor);
                bottomToolsContainer.setBackgroundColor(isToolShaded ? screenColor : transparentColor);
                feedTimestamp.setTextColor(blackColor);
                feedHeader.setBackgroundColor(screenColor);
                feedName.setTextColor(blackColor);

                if (ivDelete !=null) {
                    ivDelete.setTextColor(blackColor);
                }

                // Assume if not black bg then dark bg.
                if(streamPalette.getBackgroundType() == StreamPalette.BackgroundType.BLACK) {
                    UiUtil.setDraweeBothIcons(R.drawable.ic_man_icon_default, feedImage);
                }
                else {
                    UiUtil.setDraweeBothIcons(R.drawable.ic_man_icon_dark, feedImage);
                }

                ivClaim.setImageResource(R.drawable.ic_claim);
            }
            else {
                ivClaim.setImageResource(R.drawable.ic_claim_white);

                bottomContainer.setBackgroundColor(darkerBackgroundColor);
                bottomToolsContainer.setBackgroundColor(isToolShaded ? darkerBackgroundColor : transparentColor);
                feedTimestamp.setTextColor(whiteColor);
                feedHeader.setBackgroundColor(darkerBackgroundColor);
                feedName.setTextColor(whiteColor);

                if (ivDelete!=null) {
                    ivDelete.setTextColor(whiteColor);
                }

                // Assume if not black bg then dark bg.
                if(streamPalette.getBackgroundType() == StreamPalette.BackgroundType.BLACK) {
                    UiUtil.setDraweeBothIcons(R.drawable.ic_man_icon_default, feedImage);
                }
                else {
                    UiUtil.setDraweeBothIcons(R.drawable.ic_man_icon_light, feedImage);
                }
            }
        }
    }
}
