/*
 * Presenter for a status cell; it adds nothing to the base presenter beyond taking a
 * CellItemStatus view.
 */
package com.aldenix.core.mvp.presenter.cells;

import com.aldenix.core.mvp.presenter.cells.base.CellItemBasePresenter;
import com.aldenix.core.viewholders.cells.items.CellItemStatus;

public class CellItemStatusPresenter extends CellItemBasePresenter {

    //region Public

    public CellItemStatusPresenter(CellItemStatus view) { super(view); }

    //endregion
}
