/*
 * Joins the player controls and the base cell item contract into one type.
 */
package com.aldenix.core.mvp.view.contract.cells;

public interface CellItemPlayerSupportView extends CellItemPlayerSupport, CellItemBaseView {
}
