/*
 * Defines the parent side of a cell. Items attach into one of four Slot positions and can be read
 * back per slot. The cell reports one of four Appearance modes and a maximum width.
 */
package com.aldenix.core.mvp.view.contract.cells;

import com.aldenix.core.helper.tagging.TextController;

public interface CellParentView {

	enum Slot {
		REPLY,
		CONTENT,
		BOTTOM_TOOLS,
		MERGE
	}

	enum Appearance {
		FEED,
		GROUP,
		FORUM,
		COMMENTS
	}

	void attachItem(CellItemBaseView item, Slot slot);

	TextController.ObjectDetector getDetector();

	Appearance getAppearance();

	int getMaxWidth();

	CellItemBaseView getAttachedItem(Slot slot);
}
