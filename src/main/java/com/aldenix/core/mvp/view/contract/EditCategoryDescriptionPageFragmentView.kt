/*
 * Declares a single-field editing page: the caller reads button and prompt strings from it and
 * pushes title, text, limit and navigation calls into it.
 */
package com.aldenix.core.mvp.view.contract

import com.aldenix.core.base.IBaseUiView

interface EditCategoryDescriptionPageFragmentView: IBaseUiView {

    fun getUpdateText(): String
    fun getFinishText(): String
    fun getEnterCategoryDesc(): String

    fun setTitle(s: String?)
    fun setSubTitle(s: String?)
    /**
     * A null limit must be accepted; what it means is left to the implementation.
     */
    fun setInputLimit(limit: Int?)
    fun nextCategoryQuestion()
    fun setButtonText(s: String?)
    fun hideKeyboard()
    fun setTextEdit(text: String?)
    fun endEditing()
    fun backAction()

}
