/*
 * Extends the cell item contract so it can show, hide and update a progress display from
 * ProgressData.
 */
package com.aldenix.core.mvp.view.contract.cells;

import com.aldenix.core.model.base.ProgressData;

public interface CellItemProgressBaseView extends CellItemBaseView {

	void progress(ProgressData progressData);

	void hideProgress();

	void showProgress();

}
