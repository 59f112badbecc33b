/*
 * Loads the bundled terms document into the terms view and shows the accept control only when the
 * caller asked for acceptance; accepting pops back with a result bundle. setup must run first,
 * because it stores the request that loadInitialData reads.
 */
package com.aldenix.core.mvp.presenter.terms

import android.os.Bundle
import com.aldenix.core.app.AldenixBuddyApplication
import com.aldenix.core.base.PresenterBase
import com.aldenix.core.mvp.view.contract.TermsFragmentView
import com.aldenix.core.ui.navigation.actions.ActionToTerms

class TermsFragmentPresenter(termsView: TermsFragmentView): PresenterBase(termsView) {

    var request: ActionToTerms.Request = ActionToTerms.Request.DEFAULT

    fun setup(request: ActionToTerms.Request) {
        getViewAs<TermsFragmentView>()?.let {
            this.request = request
            // Accept stays hidden until the document has loaded, so a failed read never shows it.
            it.setAcceptVisible(false)
            loadInitialData()
        }
    }

    private fun loadInitialData() {
        getViewAs<TermsFragmentView>()?.let {
            val application = AldenixBuddyApplication.getInstance()
            try {
                // Open asset file & read data from it
                val open = application.assets.open("docs/terms.md")
                val data = open.bufferedReader().readText()

                it.setTermsContent(data)
                it.setAcceptVisible(this@TermsFragmentPresenter.request == ActionToTerms.Request.ACCEPT)
            } catch (ex: Exception) {
                // A failed read only prints the stack trace, leaving the content unset and accept
                // hidden.
                ex.printStackTrace()
            }
        }
    }

    /**
     * When user agree with terms -> call view method
     */
    fun handleAccept() {
        getViewAs<TermsFragmentView>()?.let {
            val result = Bundle()
            // The receiver of the pop-back result gets TERMS_ACCEPT_RESULT set to 1.
            result.putInt("TERMS_ACCEPT_RESULT", 1)
            it.popBackWithResult(result)
        }
    }
}
