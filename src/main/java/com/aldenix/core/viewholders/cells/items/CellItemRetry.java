/*
 * Shows retry and delete controls for a message as a cell item and forwards taps to a
 * CellItemRetryPresenter built in the constructor. attachToCell inflates the retry layout into the
 * parent, wires the controls and aligns the icon row by appearance. The other callbacks return
 * fixed values or do nothing, so the item never reacts to message, palette or progress changes.
 */
package com.aldenix.core.viewholders.cells.items;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.aldenix.core.R;
import com.aldenix.core.model.Message;
import com.aldenix.core.model.base.StreamPalette;
import com.aldenix.core.mvp.presenter.cells.CellItemRetryPresenter;
import com.aldenix.core.mvp.presenter.cells.base.CellItemBasePresenter;
import com.aldenix.core.mvp.view.contract.cells.CellItemBaseView;
import com.aldenix.core.mvp.view.contract.cells.CellParentView;

/**
 * Cell item offering retry and delete actions for a message.
 */
public class CellItemRetry implements CellItemBaseView {

    private CellItemRetryPresenter presenter;

    protected TextView tvRetry;
    protected ImageView ivDelete;
    protected ImageView ivRetry;
    protected View view;
    protected CellParentView.Slot slot;
    protected CellParentView.Appearance appearance;

    public CellItemRetry() {
        presenter = new CellItemRetryPresenter(this);
    }

    @Override
    public CellItemBasePresenter getPresenter() {
        return presenter;
    }

    @Override
    public void updateMessage(Message message, Message reply) {
    }

    @Override
    public void setStreamPalette(StreamPalette palette) {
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
        // Inflated with attachToRoot true, so view is the parent p and the lookups below search p
        // and everything already in it, not only the new layout.
        view = LayoutInflater.from(p.getContext()).inflate(R.layout.item_cell_retry, p, true);

        ivDelete = view.findViewById(R.id.iv_error_delete);
        ivRetry = view.findViewById(R.id.iv_error_retry);
        tvRetry = view.findViewById(R.id.tvRetry);

        // The retry icon and the retry text both call presenter.retry(), so either is a tap target
        // for the same action; only the delete icon calls delete().
        ivDelete.setOnClickListener(view -> presenter.delete());
        ivRetry.setOnClickListener(view -> presenter.retry());
        tvRetry.setOnClickListener(view -> presenter.retry());

        LinearLayout iconsHolder = view.findViewById(R.id.llRetry);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) iconsHolder.getLayoutParams();
        // Feed cells center the icon row with a bias of 0.5; any other appearance pushes it to one
        // side with a bias of 1.0.
        if (appearance == CellParentView.Appearance.FEED) {
            layoutParams.horizontalBias = 0.5f;
        } else {
            layoutParams.horizontalBias = 1.0f;
        }
        iconsHolder.setLayoutParams(layoutParams);
    }

    @Override
    public void setUploadProgress(boolean show, float progress) {
        // no progress for this type
    }
}
