/*
 * Presenter for a text cell; it behaves like the base presenter except that supportsWrapping
 * returns true for this cell type.
 */
package com.aldenix.core.mvp.presenter.cells;

import com.aldenix.core.mvp.presenter.cells.base.CellItemBasePresenter;
import com.aldenix.core.viewholders.cells.items.CellItemText;

public class CellItemTextPresenter extends CellItemBasePresenter {

    //region Public

    public CellItemTextPresenter(CellItemText view) { super(view); }

    //endregion

    //region Lifecycle

    @Override
    public boolean supportsWrapping() {
        return true;
    }

    //endregion
}
