/*
 * Shows a progress spinner as a cell item whose only live behavior is placement and coloring.
 * attachToCell inflates the processing layout into the parent, keeps the slot and appearance, and
 * positions the spinner by appearance. setStreamPalette then recolors the spinner and reads its
 * context, so it must run after attachToCell. Message updates, lifecycle callbacks and upload
 * progress are accepted but ignored, and the presenter is a plain CellItemBasePresenter created in
 * the constructor.
 */
package com.aldenix.core.viewholders.cells.items;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.aldenix.core.R;
import com.aldenix.core.model.Message;
import com.aldenix.core.model.base.StreamPalette;
import com.aldenix.core.mvp.presenter.cells.base.CellItemBasePresenter;
import com.aldenix.core.mvp.view.contract.cells.CellItemBaseView;
import com.aldenix.core.mvp.view.contract.cells.CellParentView;
import com.aldenix.core.views.FlowerProgress;

public class CellItemProcessing implements CellItemBaseView {

    private CellItemBasePresenter presenter;

    protected FlowerProgress flowerProgress;
    protected View view;
    protected CellParentView.Slot slot;
    protected CellParentView.Appearance appearance;

    public CellItemProcessing() {
        presenter = new CellItemBasePresenter(this);
    }

    @Override
    public CellItemBasePresenter getPresenter() {
        return presenter;
    }

    /**
     * Picks a primary and secondary color pair. With no palette background, or with dark text, it
     * uses black with black_shade; with a background and light text it uses white with
     * bottom_shade.
     */
    @Override
    public void setStreamPalette(StreamPalette palette) {
        final int blackColor = ContextCompat.getColor(flowerProgress.getContext(), R.color.black);
        final int blackShadow = ContextCompat.getColor(flowerProgress.getContext(), R.color.black_shade);
        final int whiteColor = ContextCompat.getColor(flowerProgress.getContext(), R.color.white);
        final int shadowColor = ContextCompat.getColor(flowerProgress.getContext(), R.color.bottom_shade);

        if (StreamPalette.hasBackground(palette)) {
            if (StreamPalette.isDarkText(palette)) {
                flowerProgress.setPrimaryColor(blackColor);
                flowerProgress.setSecondaryColor(blackShadow);
            } else {
                flowerProgress.setPrimaryColor(whiteColor);
                flowerProgress.setSecondaryColor(shadowColor);
            }
        } else {
            flowerProgress.setPrimaryColor(blackColor);
            flowerProgress.setSecondaryColor(blackShadow);
        }
    }

    @Override
    public void updateMessage(Message message, Message reply) {
    }

    @Override
    public void attach() {
    }

    @Override
    public void detach() {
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
    public CellParentView.Slot getSlot() {
        return slot;
    }

    @Override
    public CellParentView.Appearance getAppearance() {
        return appearance;
    }

    @Override
    public void unbind() {
    }

    @Override
    public void attachToCell(CellParentView parent, ViewGroup p, CellParentView.Appearance appearance, CellParentView.Slot slot) {
        this.slot = slot;
        this.appearance = appearance;
        // Passing true attaches the inflated layout to p, so the returned view is p itself rather
        // than the layout root.
        view = LayoutInflater.from(p.getContext()).inflate(R.layout.item_cell_processing, p, true);
        flowerProgress = view.findViewById(R.id.progressBar);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) flowerProgress.getLayoutParams();
        // Feed cells center the spinner with a bias of 0.5; every other appearance uses 1.0, which
        // puts it hard against one side of its horizontal constraints.
        if (appearance == CellParentView.Appearance.FEED) {
            layoutParams.horizontalBias = 0.5f;
        } else {
            layoutParams.horizontalBias = 1.0f;
        }
        // Setting the params back is what makes the changed bias take effect in layout.
        flowerProgress.setLayoutParams(layoutParams);
    }

    @Override
    public void setUploadProgress(boolean show, float progress) {
    }
}
