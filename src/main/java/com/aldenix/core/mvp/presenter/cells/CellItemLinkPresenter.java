/*
 * Link cell presenter built on the player presenter that opens the full link with the view's
 * playing info attached.
 */
package com.aldenix.core.mvp.presenter.cells;

import com.aldenix.core.mvp.model.MessageUiEvent;
import com.aldenix.core.viewholders.cells.items.CellItemLink;

import javax.annotation.Nullable;

public class CellItemLinkPresenter extends CellItemPlayerPresenter{
    public CellItemLinkPresenter(CellItemLink view) {
        super(view);
    }

    @Override
    public boolean supportsWrapping() {
        // Wrapping is allowed only without a preview image: a null or empty URL.
        return message.getImageUrl() == null || message.getImageUrl().isEmpty();
    }

    public void openFullLink() {
        CellItemLink link = (CellItemLink) getView();
        emitEvent(new MessageUiEvent(MessageUiEvent.Type.OPEN_FULL_LINK, message, getAdditionalInfo()));
    }

    @Override
    @Nullable
    protected Object getAdditionalInfo() {
        // Whatever playing info the link view reports, possibly null.
        return ((CellItemLink) getView()).getPlayingInfo();
    }
}
