/*
 * Shows terms-of-use text rendered from Markdown and lets the user accept it or go back.
 * onCreateView builds a TermsFragmentPresenter around this fragment, binds the widgets, then
 * passes the presenter the request read from the arguments. The presenter drives the screen
 * through setTermsContent and setAcceptVisible, and the accept button reports to handleAccept.
 */
package com.aldenix.core.fragment.terms

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.aldenix.core.R
import com.aldenix.core.base.BaseFragment
import com.aldenix.core.mvp.presenter.terms.TermsFragmentPresenter
import com.aldenix.core.mvp.view.contract.TermsFragmentView
import com.aldenix.core.ui.navigation.actions.ActionToTerms
import io.noties.markwon.Markwon
import java.lang.ref.WeakReference

class TermsFragment : BaseFragment(), TermsFragmentView{
    internal var presenter: TermsFragmentPresenter? = null
    private var next: Button? = null
    private var termsContent: TextView? = null

    companion object {
        const val TERMS_ACCEPT_RESULT: String = "TERMS_ACCEPT_RESULT"
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.terms_fragement_layout, container, false)
        presenter = TermsFragmentPresenter(this)
        presenterBase = presenter
        // Widgets are bound before setup, so any view calls the presenter makes during setup find
        // non-null views.
        bindWidget(view)
        presenter?.setup(ActionToTerms.getRequest(arguments))
        return view
    }

    fun bindWidget(root: View){
        // Click listeners reach the fragment through a weak reference, so they do not hold it
        // strongly; once the reference is cleared a click does nothing.
        val fragRef = WeakReference(this)
        next = root.findViewById(R.id.tvNext)
        termsContent = root.findViewById(R.id.termContent)
        val llBack = root.findViewById<View>(R.id.llBack)
        llBack.setOnClickListener{fragRef.get()?.popBack()}
        next?.setOnClickListener { fragRef.get()?.presenter?.handleAccept() }
    }

    override fun setTermsContent(markdown: String) {
        // Does nothing after the view is destroyed, when termsContent is null; otherwise a new
        // Markwon instance renders the Markdown into the TextView on each call.
        termsContent?.apply {
            val termsMarkwon = Markwon.create(requireContext())
            termsMarkwon.setMarkdown(this, markdown)
        }
    }

    override fun setAcceptVisible(show: Boolean) {
        next?.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun onDestroyView() {
        // Dropping the widget references lets the destroyed view hierarchy be released while the
        // fragment object lives on.
        next = null
        termsContent = null
        super.onDestroyView()
    }
}
