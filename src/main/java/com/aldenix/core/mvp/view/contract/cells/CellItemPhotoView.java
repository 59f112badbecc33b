/*
 * Marks photo items; it adds nothing to CellItemBaseView.
 */
package com.aldenix.core.mvp.view.contract.cells;

public interface CellItemPhotoView extends CellItemBaseView {
}
