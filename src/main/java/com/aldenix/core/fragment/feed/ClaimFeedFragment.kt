/*
 * Lets the user enter an email address to claim a feed, with a presenter holding the logic and
 * this fragment holding only the widgets. onCreateView creates the presenter, binds the widgets,
 * then passes the unpacked channel argument to the presenter's setup. Each text edit asks the
 * presenter whether the next button may be enabled, and a click sends the current text to
 * updateClaim. The presenter calls back through setEmailText, setClaimMode and the message
 * getters.
 */
package com.aldenix.core.fragment.feed

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.aldenix.core.R
import com.aldenix.core.base.BaseFragment
import com.aldenix.core.helper.UiUtil
import com.aldenix.core.managers.utils.ChannelUtils
import com.aldenix.core.model.Feed
import com.aldenix.core.mvp.presenter.feed.ClaimFeedFragmentPresenter
import com.aldenix.core.mvp.view.contract.ClaimFeedFragmentView
import com.aldenix.core.views.ImeEditText

import java.lang.ref.WeakReference

class ClaimFeedFragment : BaseFragment(), ClaimFeedFragmentView {

    private var claimButton: Button? = null

    internal var editText: ImeEditText? = null

    /**
     * presenter for this class
     */
    internal var presenter: ClaimFeedFragmentPresenter? = null

    private var subtitle: TextView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.claim_feed_fragment_layout, container, false)
        // The presenter is created before setup runs, and it is also stored as presenterBase so
        // the base class can reach it.
        this.presenter = ClaimFeedFragmentPresenter(this)
        this.presenterBase = this.presenter
        this.bindWidget(view)
        val channel = ChannelUtils.unpack(arguments)

        presenter?.setup(channel as? Feed)
        return view
    }

    fun bindWidget(rootView: View) {
        // Listeners capture a weak reference, so they do not keep the fragment alive; once it is
        // collected, get() returns null and clicks or edits do nothing.
        val reference = WeakReference(this)

        claimButton = rootView.findViewById(R.id.tvNext)
        editText = rootView.findViewById(R.id.et_email)
        subtitle = rootView.findViewById(R.id.tvSubTitle)

        //set on click listener for back button
        rootView.findViewById<View>(R.id.llBack).setOnClickListener {
            reference.get()?.hideKeyboard()
            reference.get()?.popBack()
        }

        //set on click listener for next button
        claimButton?.setOnClickListener {
            reference.get()?.apply {
                presenter?.let {
                    presenter ->
                    val text = editText?.text?.toString() ?: ""
                    presenter.updateClaim(text)
                }
            }
        }
        //set text watcher
        editText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Every edit checks the button state again using the whole current text.
                reference.get()?.checkNextEnable(s.toString())
            }
        })
    }

    /**
     * hide keyboard
     */
    override fun hideKeyboard() {
        UiUtil.hideKeyboard(lifecycleActivity, editText)
    }

    override fun onBackPressed() {
        hideKeyboard()
        super.onBackPressed()
    }

    /**
     * clear the view references when the view is destroyed
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // Widgets are dropped here, so later presenter callbacks fall through the null-safe calls
        // instead of touching views that were destroyed.
        claimButton = null
        editText = null
        subtitle = null

    }

    /**
     * check to see if next should be enabled
     * @param newText string
     */
    internal fun checkNextEnable(newText: String?) {
        // Comparing with `== true` treats a null presenter or a false result the same way, so the
        // button stays disabled.
        if (presenter?.checkNextEnable(newText) == true) {
            claimButton?.isEnabled = true
            claimButton?.isSelected = true

        } else {
            claimButton?.isSelected = false
            claimButton?.isEnabled = false
        }
    }

    override fun setEmailText(text: String) {
        editText?.setText(text)
    }

    override fun claimFeedSuccessText(): String {
        return getString(R.string.feed_claim_pop_up_success)
    }

    override fun pleaseEnterAnEmailText(): String {
        return getString(R.string.please_enter_an_email)
    }

    override fun pleaseEnterValidEmailText(): String {
        return getString(R.string.please_enter_valid_email)
    }


    /**
     * When the claim exists, the field is locked in grey with the submitted subtitle. Otherwise it
     * is editable in black and gets focus with the keyboard. requireContext throws if the fragment
     * is detached.
     */
    override fun setClaimMode(exists: Boolean) {
        if (exists) {
            claimButton?.visibility = View.GONE
            editText?.isEnabled = false
            editText?.setTextColor(ContextCompat.getColor(requireContext(),R.color.dark_grey))
            subtitle?.text = getString(R.string.claim_feed_submitted)
        } else {
            claimButton?.visibility = View.VISIBLE
            editText?.isEnabled = true
            editText?.setTextColor(ContextCompat.getColor(requireContext(),R.color.black))
            subtitle?.text = getString(R.string.claim_feed_desc)
            showKeyboardAt(editText)
        }
    }
}
