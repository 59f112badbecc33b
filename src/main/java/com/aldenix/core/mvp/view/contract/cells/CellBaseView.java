/*
 * Declares a message cell that is itself a CellParentView. It adds message updates and attach,
 * detach and unbind lifecycle calls. It also covers tool and forward visibility, highlighting,
 * last-read marking and per-slot background and layout changes. updateLayoutParams takes separate
 * width and height flags.
 */
package com.aldenix.core.mvp.view.contract.cells;

import com.aldenix.core.model.Message;
import com.aldenix.core.model.base.StreamPalette;
import com.aldenix.core.mvp.presenter.cells.CellPresenter;
import com.aldenix.core.mvp.presenter.cells.base.CellBasePresenter;

public interface CellBaseView extends CellParentView {
	CellBasePresenter getPresenter();

	void updateMessage(Message message);

	void setMark(int tag);

	void showTool(boolean selectable);

	void attach();

	void detach();

	void unbind();

	void setupAlignment(Message message, boolean expanded);

	void setBackgroundResource(Slot slot, int backgroundResourceRid);

	void updateLayoutParams(Slot slot, boolean width, boolean height);

	void highlight();

	void setTool(CellPresenter.Tool tool);

	void setLastRead(Integer lastRead);

	void showForward(boolean show);

	void hideForward(boolean hide);

	void hideTool(boolean hide);

	void setStreamPalette(StreamPalette streamPalette);
}
