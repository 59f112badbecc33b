/*
 * Shows message text, or a one-line preview of a replied-to message in the REPLY slot, through a
 * TextController bound to the TextView. attachToCell sizes and pads the view for the slot and
 * hands the parent's detector to the controller. updateMessage records the sender flag, recolors
 * and sets the text, while setStreamPalette stores the palette and recolors. Both share
 * updateColors, and detach collapses the controller.
 */
package com.aldenix.core.viewholders.cells.items;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.aldenix.core.R;
import com.aldenix.core.helper.FontHelper;
import com.aldenix.core.helper.tagging.TextController;
import com.aldenix.core.model.Message;
import com.aldenix.core.model.base.StreamPalette;
import com.aldenix.core.mvp.presenter.cells.CellItemTextPresenter;
import com.aldenix.core.mvp.presenter.cells.base.CellItemBasePresenter;
import com.aldenix.core.mvp.view.contract.cells.CellItemBaseView;
import com.aldenix.core.mvp.view.contract.cells.CellParentView;
import com.aldenix.core.ui.support.ShUiHelper;

import java.lang.ref.WeakReference;

/**
 * Item cell for texts
 */
public class CellItemText implements CellItemBaseView {

    private TextView tvText;
    private WeakReference<Context> context;
    private boolean isReplySender = false;
    private boolean isSender = false;
    private StreamPalette streamPalette = null;

    private final TextController textController = new TextController();
    private final CellItemTextPresenter presenter = new CellItemTextPresenter(this);
    private CellParentView.Slot slot;
    private CellParentView.Appearance appearance;

    public CellItemText() {
    }

    @Override
    public CellItemBasePresenter getPresenter() {
        return presenter;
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
    public void attachToCell(CellParentView parent, ViewGroup p,
                             CellParentView.Appearance appearance, CellParentView.Slot slot) {
        context = new WeakReference<>(p.getContext());
        this.slot = slot;
        this.appearance = appearance;
        ConstraintLayout cellView =
                (ConstraintLayout) LayoutInflater.from(p.getContext())
                        .inflate(R.layout.item_cell_text_layout, p, true);
        tvText = cellView.findViewById(R.id.tvText_receiver);
        // The factor returned by ShUiHelper.pxFromDp multiplies each padding value passed to
        // setPaddingsMul below.
        float density = ShUiHelper.pxFromDp(context.get());
        tvText.setTypeface(FontHelper.getNormalTypeface());
        // Reply previews use 10sp, one line and no bottom padding; normal cells use 14sp,
        // unlimited lines and 5 units of bottom padding.
        if (slot == CellParentView.Slot.REPLY) {
            tvText.setTextSize(10.0f);
            tvText.setMaxLines(1);
            ShUiHelper.setPaddingsMul(tvText, 10, 5, 10, 0, density);
        } else {
            tvText.setTextSize(14.0f);
            tvText.setMaxLines(Integer.MAX_VALUE);
            ShUiHelper.setPaddingsMul(tvText, 10, 5, 10, 5, density);
        }
        textController.bindTo(tvText);
        textController.setDetector(parent.getDetector());
    }

    @Override
    public void updateMessage(Message message, Message replyMessage) {
        String content;
        // Null content becomes an empty string so the controller always receives text.
        if (message.getContent() != null) {
            content = message.getContent();
        } else {
            content = "";
        }

        // In the REPLY slot with a reply present, only isReplySender changes and the one-line
        // limit is reapplied. Otherwise isSender is set from the message, so a REPLY slot with a
        // null reply still colors by the previous isReplySender.
        if (slot == CellParentView.Slot.REPLY && replyMessage != null) {
            isReplySender = replyMessage.isSender();
            tvText.setMaxLines(1);
        } else {
            isSender = message.isSender();
        }

        updateColors();
        textController.setEnabled(true);
        textController.setText(content);
    }

    @Override
    public void setStreamPalette(StreamPalette streamPalette) {
        this.streamPalette = streamPalette;
        updateColors();
    }

    /**
     * Returns early when the context is gone. REPLY uses the reply color for isReplySender. FEED
     * uses ShUiHelper.getTextColor when no palette is set, black for dark-text palettes and white
     * otherwise. Other appearances are always black and ignore the palette.
     */
    private void updateColors() {
        Context ctx = context.get();
        if (ctx == null)
            return;
        if (slot == CellParentView.Slot.REPLY) {
            tvText.setTextColor(ShUiHelper.getReplyColor(isReplySender));
        } else if (appearance == CellParentView.Appearance.FEED) {
            int textColor;
            if (streamPalette == null) {
                textColor = ShUiHelper.getTextColor(isSender, appearance);
            } else if (StreamPalette.isDarkText(streamPalette)) {
                textColor = ContextCompat.getColor(ctx, R.color.black);
            } else {
                textColor = ContextCompat.getColor(ctx, R.color.white);
            }
            tvText.setTextColor(textColor);
        } else {
            int textColor = ContextCompat.getColor(ctx, R.color.black);
            tvText.setTextColor(textColor);
        }
        // Refreshes the controller after each color change, including updates that only change the
        // palette.
        textController.update();
    }
    @Override
    public void attach() {
        // empty
    }

    /**
     * Detaching collapses the controller's text state; attach does nothing to restore it.
     */
    @Override
    public void detach() {
        textController.collapse();
    }

    @Override
    public int getBackgroundResource() {
        return android.R.color.transparent;
    }

    @Override
    public boolean handleDetails() {
        return false;
    }

    @Override
    public void unbind() {
        // empty
    }

    @Override
    public void setUploadProgress(boolean show, float progress) {
        // no progress for this type
    }
}
