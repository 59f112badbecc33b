/*
 * Declares an editing page with a text field and an image. The caller pulls prompt strings from
 * it, pushes title, text, limit and image state into it, and drives navigation through
 * nextCategoryQuestion, endEditing and backAction.
 */
package com.aldenix.core.mvp.view.contract

import android.net.Uri
import com.aldenix.core.base.IBaseUiView

interface EditCategoryPageFragmentView: IBaseUiView {

    fun getUpdateText(): String
    fun getNextText(): String
    fun getEnterCategoryNameToContinue(): String
    fun getEnterCategoryName(): String

    fun showPhotoQuestion()
    fun setTitle(s: String)
    fun setSubTitle(s: String)
    fun setTextEdit(text: String?)
    fun setInputLimit(limit: Int?)
    fun setButtonText(s: String)
    fun setTempImageVisibility(visibility: Int)
    /**
     * Overloaded with a Uri version below, so a caller holding either a path plus thumb64 string
     * or a Uri can update the same image view, and both overloads accept nulls.
     */
    fun updateImageView(path: String?, thumb64: String?)
    fun updateImageView(path: Uri?)
    /**
     * hasRemove tells the dialog whether to offer removal alongside the update choice.
     */
    fun showImageUpdateDialog(hasRemove: Boolean)
    fun nextCategoryQuestion()
    fun hideKeyboard()
    fun endEditing()
    fun backAction()

}
