/*
 * Declares a view whose adapter setup takes a flag for an add button, and which supplies a general
 * name string to its caller.
 */
package com.aldenix.core.mvp.view.contract

import com.aldenix.core.base.IBaseUiView

interface ManageForumCategoriesFragmentView: IBaseUiView {

    fun setupAdapter(addBtn: Boolean)
    fun getGeneralName(): String
    fun hideKeyboard()

}
