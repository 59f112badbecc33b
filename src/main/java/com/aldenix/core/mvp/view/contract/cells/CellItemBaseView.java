/*
 * Declares a content piece placed into one slot of a cell. attachToCell hands it the parent, its
 * container, the appearance and the slot, and getSlot reports that slot back. updateMessage
 * receives both old and new message, so an item can compare them.
 */
package com.aldenix.core.mvp.view.contract.cells;

import android.view.ViewGroup;

import com.aldenix.core.model.Message;
import com.aldenix.core.model.base.StreamPalette;
import com.aldenix.core.mvp.presenter.cells.base.CellItemBasePresenter;

public interface CellItemBaseView {
	CellParentView.Appearance getAppearance();

	CellItemBasePresenter getPresenter();

	void updateMessage(Message oldMessage, Message newMessage);

	boolean handleDetails();

	void attach();

	void detach();

	void unbind();

	void attachToCell(CellParentView parent,
	                  ViewGroup viewGroup,
	                  CellParentView.Appearance appearance,
	                  CellParentView.Slot slot);

	CellParentView.Slot getSlot();

	int getBackgroundResource();

	void setUploadProgress(boolean show, float progress);

	void setStreamPalette(StreamPalette streamPalette);

}
