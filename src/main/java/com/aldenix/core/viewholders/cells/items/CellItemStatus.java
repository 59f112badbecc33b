/*
 * Renders a one-line system notice (a user leaving or joining, a caption or a wallpaper change)
 * with an optional sender thumbnail and a colored or admin-styled pill behind the text.
 * attachToCell must run first: it stores the context weakly, creates the presenter, reads the
 * thumbnail size and finds the views. updateMessage picks the text and sets the
 * showFromBackground, isAdmin and colorIndex flags. setStreamPalette reads those flags to choose
 * colors and the pill background, so it reflects whichever message was bound last. unbind clears
 * the thumbnail image.
 */
package com.aldenix.core.viewholders.cells.items;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.aldenix.core.R;
import com.aldenix.core.helper.FontHelper;
import com.aldenix.core.helper.FrescoHelper;
import com.aldenix.core.helper.StringUtils;
import com.aldenix.core.helper.UiUtil;
import com.aldenix.core.model.Message;
import com.aldenix.core.model.base.StreamPalette;
import com.aldenix.core.mvp.presenter.cells.CellItemStatusPresenter;
import com.aldenix.core.mvp.presenter.cells.base.CellItemBasePresenter;
import com.aldenix.core.mvp.view.contract.cells.CellItemBaseView;
import com.aldenix.core.mvp.view.contract.cells.CellParentView;
import com.aldenix.core.ui.support.ShUiHelper;
import com.aldenix.core.views.RoundedLinearLayout;

import java.lang.ref.WeakReference;
import java.util.Objects;

/**
 * Item cell for displaying the status message only
 */
public class CellItemStatus implements CellItemBaseView {

    private CellItemStatusPresenter presenter;

    /**
     * A weak reference does not keep the hosting context alive; setStreamPalette returns early
     * once it has been cleared.
     */
    private WeakReference<Context> context;
    private RoundedLinearLayout fromTextRound;
    private TextView fromText;
    private TextView fromTextAdmin;
    private SimpleDraweeView fromTextThumb;
    private int thumbnailSize;
    /**
     * Set by updateMessage and read by setStreamPalette; true for admin notices and for messages
     * with a colorIndex of 0 or more.
     */
    private boolean showFromBackground = false;
    private boolean isAdmin = false;
    /**
     * Index handed to ShUiHelper.getDrawableByIndex for non-admin pills; a negative value means no
     * pill.
     */
    private int colorIndex = 0;

    private CellParentView.Slot slot;
    private CellParentView.Appearance appearance;

    public CellItemStatus() {
    }

    /**
     * Returns null until attachToCell has created the presenter.
     */
    @Override
    public CellItemBasePresenter getPresenter() {
        return presenter;
    }

    @Override
    public void updateMessage(Message message, Message reply) {
        Context ctx = context.get();

        String text = message.getContent();
        String rawName = message.getDisplayName();
        String shortName = StringUtils.ellipsizeSplit(rawName, 15, "");
        String displayThumb = message.getDisplayThumb();
        if(shortName != null) {
            // Admin styling applies only to notices the current user did not send. Otherwise a
            // colorIndex of -1 means no pill and, for example, 2 means a pill drawn from index 2.
            if (message.isFeedAdmin() && !message.isSender()){
                showFromBackground = true;
                isAdmin = true;
                fromTextAdmin.setVisibility(View.VISIBLE);
            } else {
                showFromBackground = (message.getColorIndex() >= 0);
                colorIndex = message.getColorIndex();
                isAdmin = false;
                fromTextAdmin.setVisibility(View.GONE);
            }
            fromTextRound.setVisibility(View.VISIBLE);
            fromText.setVisibility(View.VISIBLE);
            // The content string selects the notice. left and joined pick forum or group wording
            // by appearance and format in the short name; caption shows the message caption;
            // wallpaper formats in the name. Any other content hides the pill and badge and
            // returns before the thumbnail is touched, leaving its visibility as it was.
            if (Objects.equals(text, "left")) {
                int command = appearance == CellParentView.Appearance.FORUM
                        ? R.string.user_left_status_forum : R.string.user_left_status_group;
                fromText.setText(ctx.getString(command, shortName));
            } else  if (Objects.equals(text, "joined")) {
                int command = appearance == CellParentView.Appearance.FORUM
                        ? R.string.user_joined_status_forum : R.string.user_joined_status_group;
                fromText.setText(ctx.getString(command, shortName));
            } else if (Objects.equals(text, "caption")) {
                fromText.setText(message.getCaption());
            } else if (Objects.equals(text, "wallpaper")) {
                fromText.setText(ctx.getString(R.string.user_change_wallpaper, shortName));
            } else {
                fromTextRound.setVisibility(View.GONE);
                fromTextAdmin.setVisibility(View.GONE);
                return;
            }

            // A non-empty thumbnail URI is loaded through Fresco's small-image cache and resized
            // to a square of thumbnailSize pixels; a null or empty URI hides the thumbnail.
            if(displayThumb != null && !displayThumb.isEmpty()){
                fromTextThumb.setVisibility(View.VISIBLE);
                FrescoHelper.Builder builder = FrescoHelper.loadInto(fromTextThumb)
                        .cache(ImageRequest.CacheChoice.SMALL)
                        .uri(displayThumb);
                builder.resize(ResizeOptions.forDimensions(thumbnailSize, thumbnailSize)).load();
            } else {
                fromTextThumb.setVisibility(View.GONE);
            }
        } else {
            showFromBackground = false;
            isAdmin = false;
            fromTextRound.setVisibility(View.GONE);
            fromTextAdmin.setVisibility(View.GONE);
        }
    }

    @Override
    public void setStreamPalette(StreamPalette palette) {
        // Returns without changes when the weakly held context has been cleared.
        Context ctx = context.get();
        if (ctx == null) {
            return;
        }
        final int greyColor = ContextCompat.getColor(ctx, R.color.reply_grey);
        final int whiteColor = ContextCompat.getColor(ctx, R.color.white);
        final int blackColor = ContextCompat.getColor(ctx, R.color.black);

        // First pass picks the text color, typeface and thumbnail placeholder: grey and normal
        // with no background, black and bold for dark text, white and bold otherwise.
        if (!StreamPalette.hasBackground(palette)) {
            fromTextAdmin.setTextColor(greyColor);
            fromText.setTextColor(greyColor);
            fromText.setTypeface(FontHelper.getNormalTypeface());
            UiUtil.setDraweeBothIcons(R.drawable.ic_man_icon_default, fromTextThumb);
        } else if (StreamPalette.isDarkText(palette)) {
            fromTextAdmin.setTextColor(blackColor);
            fromText.setTextColor(blackColor);
            fromText.setTypeface(FontHelper.getBoldTypeface());
            UiUtil.setDraweeBothIcons(R.drawable.ic_man_icon_dark, fromTextThumb);
        } else {
            fromTextAdmin.setTextColor(whiteColor);
            fromText.setTextColor(whiteColor);
            fromText.setTypeface(FontHelper.getBoldTypeface());
            UiUtil.setDraweeBothIcons(R.drawable.ic_man_icon_light, fromTextThumb);
        }
        // With a pill, the name text is forced back to white and normal weight, overriding the
        // first pass, while the admin badge keeps its palette color.
        if (showFromBackground) {
            float density = ctx.getResources().getDisplayMetrics().density;
            fromText.setTextColor(whiteColor);
            fromText.setTypeface(FontHelper.getNormalTypeface());
            if (isAdmin) {
                // An admin pill over a palette background gets a black fill with a stroke of
                // density pixels, which is 1dp; without a background it uses the gradient and no
                // stroke.
                if (palette != null && palette.getBackground() != null) {
                    fromTextRound.setBackgroundResource(R.color.black);
                    fromTextRound.setStrokeWidth(density);
                } else {
                    fromTextRound.setBackgroundResource(R.drawable.ic_gradient_rectangle_left);
                    fromTextRound.setStrokeWidth(0);
                }
            } else {
                fromTextRound.setBackground(ShUiHelper.getDrawableByIndex(colorIndex));
                fromTextRound.setStrokeWidth(0);
            }
            fromTextRound.setRoundEnabled(true);
        } else {
            // Without a pill, rounding is turned off and the background made transparent, so no
            // pill from an earlier call remains.
            fromTextRound.setRoundEnabled(false);
            fromTextRound.setBackgroundResource(R.color.trans);
            fromTextRound.setStrokeWidth(0);
        }
    }

    @Override
    public void attach() {
    }

    @Override
    public void detach() {
    }

    @Override
    public int getBackgroundResource() {
        return R.color.trans;
    }

    @Override
    public boolean handleDetails() {
        return false;
    }

    @Override
    public CellParentView.Slot getSlot() {
        return slot;
    }

    @Override
    public CellParentView.Appearance getAppearance() {
        return appearance;
    }

    @Override
    public void unbind() {
        // The null check covers unbind before attachToCell. Resetting the hierarchy clears the
        // loaded thumbnail so it does not carry over to the next message.
        if (fromTextThumb != null) {
            fromTextThumb.getHierarchy().reset();
        }
    }

    @Override
    public void attachToCell(CellParentView parent, ViewGroup p, CellParentView.Appearance appearance, CellParentView.Slot slot) {
        this.slot = slot;
        this.appearance = appearance;
        context = new WeakReference<>(p.getContext());
        presenter = new CellItemStatusPresenter(this);
        thumbnailSize = p.getContext().getResources().getDimensionPixelSize(R.dimen.cell_feed_image);
        ViewGroup cellView = (ViewGroup) LayoutInflater.from(p.getContext())
                .inflate(R.layout.item_cell_status, p, true);

        fromTextRound = cellView.findViewById(R.id.from_text_round);
        fromTextAdmin = cellView.findViewById(R.id.from_text_admin);
        fromText = cellView.findViewById(R.id.from_text);
        fromTextThumb = cellView.findViewById(R.id.from_text_thumb);

        // Both labels start with the normal typeface; setStreamPalette may switch the name label
        // to bold later.
        fromText.setTypeface(FontHelper.getNormalTypeface());
        fromTextAdmin.setTypeface(FontHelper.getNormalTypeface());
    }

    @Override
    public void setUploadProgress(boolean show, float progress) {
        // no progress for this type
    }
}
