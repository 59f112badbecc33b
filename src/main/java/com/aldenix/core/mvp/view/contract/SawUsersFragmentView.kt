/*
 * Declares a view that toggles an arrow, a read marker and a search mode on request.
 */
package com.aldenix.core.mvp.view.contract

import com.aldenix.core.base.IBaseUiView

interface SawUsersFragmentView: IBaseUiView {

    fun setArrowVisible(scrollDown: Boolean)
    fun setReadVisible(unReadVisible: Boolean)
    fun setSearchModeVisible()
    fun setSearchModeHidden()

}
