/*
 * Chat cell presenter that only forwards its view to CellPresenter unchanged.
 */
package com.aldenix.core.mvp.presenter.cells;

import com.aldenix.core.mvp.view.contract.cells.CellBaseView;

public class CellChatPresenter extends CellPresenter {
    public CellChatPresenter(CellBaseView view) {
        super(view);
    }
}
