/*
 * Builds a cell whose only area is a bottom tools row. The row is looked up once and returned for
 * the BOTTOM_TOOLS slot. Every other slot gets null, and layout changes for those slots are
 * ignored. The cell uses the plain CellPresenter.
 */
package com.aldenix.core.viewholders.cells;

import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.aldenix.core.R;
import com.aldenix.core.mvp.presenter.cells.CellPresenter;
import com.aldenix.core.mvp.presenter.cells.base.CellBasePresenter;
import com.aldenix.core.mvp.view.contract.cells.CellParentView;
import com.aldenix.core.ui.support.ShUiHelper;

public class CellToolViewHolder extends CellBaseViewHolder {

    private ConstraintLayout bottomToolsContainer;

    public CellToolViewHolder(View itemView, CellParentView.Appearance appearance) {
        super(itemView, appearance);
        bindView(itemView);
    }

    @Override
    protected CellBasePresenter createPresenter() {
        return new CellPresenter(this);
    }

    private void bindView(View itemView) {

        bottomToolsContainer = itemView.findViewById(R.id.toolCellLayout);
    }

    @Override
    protected ViewGroup containerForSlot(CellParentView.Slot slot) {
        // Only BOTTOM_TOOLS has a container here; every other slot gets null.
        if (slot == CellParentView.Slot.BOTTOM_TOOLS) {
            return bottomToolsContainer;
        }
        return null;
    }

    @Override
    public void updateLayoutParams(CellParentView.Slot slot, boolean wrapContent, boolean isSender) {
        ViewGroup container = null;
        // Layout updates for any other slot return without effect. Otherwise, wrap content makes
        // both dimensions wrap, while the fill case makes the width match the parent and keeps the
        // height wrapping; isSender is not used.
        if (slot == CellParentView.Slot.BOTTOM_TOOLS) {
            container = bottomToolsContainer;
        }
        if (container == null) {
            return;
        }
        if (wrapContent) {
            ShUiHelper.updateLayoutParams(container, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        else {
            ShUiHelper.updateLayoutParams(container, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
