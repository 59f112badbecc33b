/*
 * Shows a one-field screen for entering or editing a category description. It reads the feed,
 * category, image URI and create/edit flow from the fragment arguments and passes them to a
 * presenter, which drives the screen through the view contract: titles, button text, prefilled
 * text and an optional length limit. Each keystroke asks the presenter whether the next button
 * should be enabled, and tapping next sends the current text to the presenter. Widget and
 * presenter references are cleared in onDestroyView, and the listeners reach the fragment only
 * through a weak reference.
 */
package com.aldenix.core.fragment.edit

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView

import com.aldenix.core.base.BaseFragment
import com.aldenix.core.helper.UiUtil
import com.aldenix.core.model.Category
import com.aldenix.core.model.Feed
import com.aldenix.core.mvp.presenter.edit.EditCategoryDescriptionPagePresenter
import com.aldenix.core.mvp.view.contract.EditCategoryDescriptionPageFragmentView
import com.aldenix.core.ui.navigation.actions.ActionToEditCategory
import com.aldenix.core.ui.navigation.actions.ActionToEditCategoryDescription
import com.aldenix.core.ui.navigation.actions.base.BaseStreamAction
import com.aldenix.core.ui.navigation.actions.utils.CreateEditFlow
import com.aldenix.core.ui.utils.LengthFilterDetect
import com.aldenix.core.ui.utils.PopupUtils

import java.lang.ref.WeakReference

class EditCategoryDescriptionPageFragment : BaseFragment(), EditCategoryDescriptionPageFragmentView, LengthFilterDetect.OnLimitReachedListener {
    companion object {
        private val TAG = EditCategoryDescriptionPageFragment::class.java.simpleName
    }

    private var edName: EditText? = null
    private var presenter: EditCategoryDescriptionPagePresenter? = null

    private var category: Category? = null
    private var feed: Feed? = null
    private var tvNext: Button? = null
    private var tvTitle: TextView? = null
    private var subTitle: TextView? = null
    private var selectImage: String? = null
    private var flow = CreateEditFlow.CREATE

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view =
                inflater.inflate(com.aldenix.core.R.layout.edit_desciption_page_fragment, container, false)
        // The safe cast gives null rather than throwing when the channel argument is not a Feed.
        feed = BaseStreamAction.getChannel(arguments) as? Feed
        category = ActionToEditCategoryDescription.getCategory(arguments)
        selectImage = ActionToEditCategoryDescription.getURI(arguments)
        // A missing flow argument falls back to the create flow.
        flow = ActionToEditCategory.getFlow(arguments) ?: CreateEditFlow.CREATE

        bindWidgetView(view)
        // The presenter is built after bindWidgetView because setup calls back into setters such
        // as setTextEdit and setInputLimit. Those setters use safe calls, so running setup before
        // the widgets are bound would make them do nothing.
        presenterBase = EditCategoryDescriptionPagePresenter(this)
        presenter = presenterBase as EditCategoryDescriptionPagePresenter

        presenter?.setup(category, feed, selectImage, flow)

        return view
    }

    fun bindWidgetView(view: View) {
        edName = view.findViewById(com.aldenix.core.R.id.et_name)
        tvNext = view.findViewById(com.aldenix.core.R.id.tvNext)
        val llBack = view.findViewById<ImageButton>(com.aldenix.core.R.id.llBack)
        tvTitle = view.findViewById(com.aldenix.core.R.id.tvTitle)
        subTitle = view.findViewById(com.aldenix.core.R.id.sub_title)
        edName?.requestFocus()
        // Listeners hold the fragment weakly so they don't keep it alive
        val weakReferenceEdCategory = WeakReference(this)

        tvNext?.setOnClickListener {
            weakReferenceEdCategory.get()?.run {
                this.presenter?.updateInformation(edName?.text.toString())
            }
        }
        llBack.setOnClickListener {
            weakReferenceEdCategory.get()?.apply {
                hideKeyboard()
                backAction()
            }
        }
        edName?.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // This also fires when setTextEdit prefills the field, so the button state matches
                // the initial text without a separate check.
                weakReferenceEdCategory.get()?.checkNextEnable(s.toString())
            }
        })
    }

    /**
     * Null text is checked as an empty string. If the presenter is null, for example after
     * onDestroyView, the comparison with true fails and the button is disabled. Enabled and
     * selected are always set together, so the button's look follows whether it can be pressed.
     */
    fun checkNextEnable(text: String?) {
        when {
            presenter?.checkNextEnable(text ?: "") == true -> {
                tvNext?.let {
                    it.isEnabled = true
                    it.isSelected = true
                }
            }
            else -> {
                tvNext?.let {
                    it.isEnabled = false
                    it.isSelected = false
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        edName = null
        tvNext = null
        tvTitle = null
        subTitle = null
        presenter = null
    }

    /**
     * The keyboard is hidden first so it does not cover the error dialog.
     */
    override fun onLimitReached(limit: Int) {
        hideKeyboard()
        showErrorDialog(getString(com.aldenix.core.R.string.max_input_reached))
    }

    /**
     * Null clears every input filter. Any other value replaces the existing filters with a single
     * length filter that reports back through onLimitReached.
     */
    override fun setInputLimit(inputLimit : Int?) {
        when(inputLimit){
            null -> {
                edName?.filters = arrayOf()
            }
            else -> {
                edName?.filters = arrayOf(LengthFilterDetect(this, inputLimit))
            }
        }
    }

    /**
     * The two popBackTo calls run in this order, followed by a final popBack.
     */
    override fun endEditing() {
        popBackTo(false, com.aldenix.core.R.id.manageForumCategoriesFragment)
        popBackTo(false, com.aldenix.core.R.id.feedForumsFragment)
        popBack()
    }

    override fun hideKeyboard() {
        UiUtil.hideKeyboard(lifecycleActivity, edName)
    }

    override fun backAction() {
        popBack()
    }

    override fun setTitle(title: String?) {
        tvTitle?.text = title
    }

    override fun setTextEdit(text: String?) {
        edName?.setText(text)
        // This moves the cursor to the end of the prefilled text. Null text has no length, so no
        // selection is set.
        if (null != text)
            edName?.setSelection(text.length)
    }

    override fun setButtonText(text: String?) {
        tvNext?.text = text
    }

    override fun setSubTitle(text: String?) {
        subTitle?.text = text
    }

    override fun getEnterCategoryDesc(): String = getString(com.aldenix.core.R.string.edit_category_desc)

    override fun getFinishText(): String = getString(com.aldenix.core.R.string.finish)

    override fun getUpdateText(): String = getString(com.aldenix.core.R.string.update)

    override fun nextCategoryQuestion() {
        val reference = WeakReference(this)

        registerDialog(
            PopupUtils.Builder(requireContext(), PopupUtils.DialogType.POPUP)
                .body(getString(com.aldenix.core.R.string.add_next_category))
                .button(
                    PopupUtils.ButtonStyle.NORMAL,
                    getString(com.aldenix.core.R.string.yes)
                ) {
                    // If the fragment has already been collected, the handler returns false and
                    // the presenter is not called.
                    val fragment = reference.get() ?: return@button false
                    fragment.presenter?.addAnotherCategory()
                    true
                }
                .button(
                    PopupUtils.ButtonStyle.NORMAL,
                    getString(com.aldenix.core.R.string.no)
                ) {
                    // Unlike the yes handler, this one uses the fragment's presenter field
                    // directly rather than the weak reference.
                    presenter?.openManageCategoriesProfileFragment()
                    true
                }
                .build()
        ).show()
    }

    /**
     * The keyboard is shown again on every resume, together with the focus requested in
     * bindWidgetView.
     */
    override fun onResume() {
        super.onResume()
        edName?.let {
            UiUtil.showKeyboard(lifecycleActivity, it)
        }
    }
}
