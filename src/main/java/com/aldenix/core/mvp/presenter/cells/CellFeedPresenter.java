/*
 * Feed cell presenter that only forwards its view to CellPresenter unchanged.
 */
package com.aldenix.core.mvp.presenter.cells;

import com.aldenix.core.mvp.view.contract.cells.CellBaseView;

public class CellFeedPresenter extends CellPresenter {
    public CellFeedPresenter(CellBaseView view) {
        super(view);
    }
}
