/*
 * Declares a view contract on top of IBaseUiView: setters for the claim mode and email text,
 * getters that hand message strings back to the caller, and a keyboard hide call.
 */
package com.aldenix.core.mvp.view.contract

import com.aldenix.core.base.IBaseUiView

interface ClaimFeedFragmentView: IBaseUiView {

    fun setClaimMode(claimKeyExist: Boolean)
    fun setEmailText(email: String)
    fun pleaseEnterAnEmailText(): String
    fun pleaseEnterValidEmailText(): String
    fun claimFeedSuccessText(): String
    fun hideKeyboard()

}
