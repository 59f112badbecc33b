/*
 * Retry-cell presenter that turns the user's delete and retry actions into ERROR_REMOVE and
 * ERROR_RETRY events on the event bus. Each event carries the cell's message, and bus subscribers
 * handle them.
 */
package com.aldenix.core.mvp.presenter.cells;

import com.aldenix.core.mvp.model.MessageUiEvent;
import com.aldenix.core.mvp.presenter.cells.base.CellItemBasePresenter;
import com.aldenix.core.viewholders.cells.items.CellItemRetry;

public class CellItemRetryPresenter extends CellItemBasePresenter {

    public CellItemRetryPresenter(CellItemRetry view) {
        super(view);
    }

    //region Emitters

    public void delete() {
        emitEvent(new MessageUiEvent(MessageUiEvent.Type.ERROR_REMOVE, message));
    }

    public void retry() {
        emitEvent(new MessageUiEvent(MessageUiEvent.Type.ERROR_RETRY, message));
    }

    //endregion
}
