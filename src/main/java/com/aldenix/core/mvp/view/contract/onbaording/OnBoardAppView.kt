/*
 * Declares no members of its own; it only narrows IBaseUiView to a named type.
 */
package com.aldenix.core.mvp.view.contract.onbaording

import com.aldenix.core.base.IBaseUiView

interface OnBoardAppView: IBaseUiView {

}
