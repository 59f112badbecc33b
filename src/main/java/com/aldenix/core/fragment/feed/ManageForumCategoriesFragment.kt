/*
 * Shows a list of forum categories in which the user either picks one to edit or deletes
 * categories, with a search bar whose text is sent to the presenter. onCreateView builds a
 * presenter around the fragment-held proxyStore, binds the widgets, and then calls presenter setup
 * with the Feed from the arguments and the edit flag. setupAdapter wraps the presenter's
 * categoryProxy in an actions adapter and starts it, and onDestroyView stops that proxy and drops
 * every view reference. Widget listeners reach the fragment through a WeakReference, so they do
 * nothing once it is gone.
 */
package com.aldenix.core.fragment.feed

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.aldenix.core.R
import com.aldenix.core.adapter.CategoriesAdapter
import com.aldenix.core.adapter.CategoriesAdapterActions
import com.aldenix.core.base.BaseFragment
import com.aldenix.core.helper.UiUtil
import com.aldenix.core.managers.utils.ChannelUtils
import com.aldenix.core.model.Category
import com.aldenix.core.model.Feed
import com.aldenix.core.mvp.presenter.feed.ManageForumCategoriesFragmentPresenter
import com.aldenix.core.mvp.view.contract.ManageForumCategoriesFragmentView
import com.aldenix.core.ui.navigation.actions.ActionToForumCategoriesManage
import com.aldenix.core.ui.utils.PopupUtils
import java.lang.ref.WeakReference

class ManageForumCategoriesFragment : BaseFragment(), ManageForumCategoriesFragmentView, CategoriesAdapter.CategoryListener, CategoriesAdapterActions.ActionListener {

    //////////////////////////////////////////////////////////
    //// presenter
    /////////////////////////////////////////////////////////

    private val proxyStore = ManageForumCategoriesFragmentPresenter.ProxyStore()
    /**
     * Set on every onCreateView, while proxyStore lives as long as the fragment instance, so a
     * recreated presenter is handed the same store.
     */
    var presenter: ManageForumCategoriesFragmentPresenter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.manage_forum_categories_layout, container, false)
        presenter = ManageForumCategoriesFragmentPresenter(this, proxyStore)
        setPresenterBase(presenter)

        // Binding comes before setup, so titleView and recyclerView are already assigned if setup
        // leads to setupAdapter.
        bindWidget(rootView)
        // The safe cast passes null when the unpacked argument is not a Feed.
        presenter?.setup(
                ChannelUtils.unpack(arguments) as? Feed,
                ActionToForumCategoriesManage.getEdit(arguments)
        )
        return rootView
    }

    //////////////////////////////////////////////////////////
    //// ui
    /////////////////////////////////////////////////////////

    private var titleView: TextView? = null
    private var recyclerView: RecyclerView? = null
    private var categoryAdapter: CategoriesAdapter? = null

    private var searchBar: EditText? = null
    private var ivClear : ImageView? = null
    private var searchSpacer : Group? = null

    fun bindWidget(rootView: View) {
        val weakThis = WeakReference<ManageForumCategoriesFragment>(this)

        // bind widgets
        val btBack: View = rootView.findViewById(R.id.btBack)
        val btSkip: View = rootView.findViewById(R.id.btSkip)
        titleView = rootView.findViewById(R.id.tvSelected)
        recyclerView = rootView.findViewById(R.id.categoryList)

        searchBar = rootView.findViewById(R.id.searchBar)
        ivClear = rootView.findViewById(R.id.iv_clear)
        searchSpacer = rootView.findViewById(R.id.search_bar_spacer)

        // Only gaining focus acts: it enters search mode, and losing focus leaves the layout as it
        // is.
        searchBar?.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v : View, hasFocus: Boolean) {
                weakThis.get()?.also {
                    if (hasFocus) {
                        it.setSearchModeVisible()
                    }
                }
            }
        }

        ivClear?.setOnClickListener(object : View.OnClickListener
        {
            override fun onClick(view: View?) {
                weakThis.get()?.also {
                    it.setSearchModeHidden()
                }
            }
        })

        searchBar?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            // Runs for every edit, including the setText("") in setSearchModeHidden, so leaving
            // search mode also sends an empty query to the presenter.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                weakThis.get()?.also { view ->
                    view.presenter?.onSearchText(s.toString())
                }
            }
        })

        // configure
        recyclerView?.also { recycler ->
            recycler.itemAnimator = null
        }
        // requireContext is safe here because bindWidget runs from onCreateView, while the
        // fragment is attached.
        recyclerView?.also { recycler ->
            recycler.layoutManager = LinearLayoutManager(this.requireContext())
        }

        // bind actions
        btBack.setOnClickListener {
            // The keyboard is hidden before popping, while searchBar is still bound to this view.
            weakThis.get()?.also {
                it.hideKeyboard()
            }
            weakThis.get()?.also {
                it.popBack()
            }
        }

        // hide skip button
        btSkip.visibility = View.INVISIBLE
    }

    override fun onDestroyView() {
        super.onDestroyView()

        searchBar = null
        ivClear = null
        searchSpacer = null

        // The adapter is detached from the list before its proxy is stopped and the reference is
        // cleared.
        recyclerView?.also { recyclerView ->
            recyclerView.adapter = null
        }
        categoryAdapter?.stopProxy()
        categoryAdapter = null

        recyclerView = null
        titleView = null
    }

    // data

    override fun getGeneralName(): String {
       return getString(R.string.general_category)
    }

    /**
     * With edit true, the title asks the user to pick a category and rows have no margin. With
     * edit false, the title is the delete one, each row gets a gray trash icon, and only the right
     * margin is kept. If the presenter has no categoryProxy, no adapter is built and the list
     * stays empty.
     */
    override fun setupAdapter(edit: Boolean) {
        if (edit) {
            titleView?.text = getString(R.string.select_category_to_edit)
        }
        else {
            titleView?.text = getString(R.string.delete_categories)
        }

        presenter?.categoryProxy?.also {
            // setup category collection adapter actions
            val actions = CategoriesAdapterActions(it, this, this)
            // Kept so that onDestroyView can stop this adapter's proxy.
            categoryAdapter = actions
            recyclerView?.let { recycler ->
                recycler.adapter = actions
            }
            if (edit) {
                actions.setAppearance(CategoriesAdapter.Appearance.MARGIN_NONE)
            }
            else {
                actions.setActionIcon(R.drawable.ic_trash_can)
                actions.setActionIconTint(ContextCompat.getColor(this.requireContext(), R.color.theme_gray))
                actions.setAppearance(CategoriesAdapter.Appearance.MARGIN_ONLY_RIGHT)
            }
            // Counts and the footer are always hidden, so onFooterClick is not reached through
            // this adapter. The proxy starts only after every appearance option is set.
            actions.setCountMode(CategoriesAdapter.CountMode.HIDE)
            actions.setShowFooter(false)

            // start collection proxy
            actions.startProxy()
        }
    }

    override fun hideKeyboard() {
        UiUtil.hideKeyboard(lifecycleActivity, searchBar)
    }

    override fun onBackPressed() {
        hideKeyboard()
        super.onBackPressed()
    }

    /**
     * Shows the clear icon and the spacer, focuses the field, switches it away from wrapped width,
     * and opens the keyboard.
     */
    internal fun setSearchModeVisible() {
        ivClear?.also {
            it.visibility = View.VISIBLE
        }
        searchSpacer?.also {
            it.visibility = View.VISIBLE
        }
        searchBar?.requestFocus()

        UiUtil.wrapUnwrapWidth(searchBar, false)
        UiUtil.showKeyboard(lifecycleActivity, searchBar)
    }

    /**
     * Hides the clear icon, empties the field, which triggers onTextChanged with an empty query,
     * wraps the width again, and closes the keyboard.
     */
    internal fun setSearchModeHidden() {
        ivClear?.also {
            it.visibility = View.INVISIBLE
        }
        searchSpacer?.also {
            it.visibility = View.VISIBLE
        }
        searchBar?.setText("")
        UiUtil.wrapUnwrapWidth(searchBar, true)

        hideKeyboard()
    }

    //////////////////////////////////////////////////////////
    //// CategoryListener callbacks
    /////////////////////////////////////////////////////////

    override fun onCategoryClick(category: Category?) {
        // A null category from the list is ignored.
        category?.also { category ->
            presenter?.editCategory(category)
        }
    }

    override fun onFooterClick() {
        presenter?.createCategory()
    }

    /**
     * The dialog is registered with the base fragment before it is shown. Only the danger button
     * deletes, through the weak reference, so a press after the fragment is gone does nothing.
     */
    private fun deleteCategoryDialog(category : Category) {
        val weakThis = WeakReference<ManageForumCategoriesFragment>(this)

        registerDialog(
                PopupUtils.Builder(requireContext(), PopupUtils.DialogType.POPUP)
                        .body(getString(R.string.delete_category_message))
                        .button(getString(R.string.cancel))
                        .button(PopupUtils.ButtonStyle.DANGER, getString(R.string.delete)) { _ ->
                            weakThis.get()?.also {
                                it.presenter?.deleteCategory(category)
                            }
                            true
                        }
                        .build())
                .show()
    }

    /**
     * The confirmation opens only when the presenter exists and reports that the category can be
     * deleted; otherwise the tap is ignored.
     */
    override fun onActionClick(category: Category) {
        if (presenter?.canDelete(category) == true) {
            deleteCategoryDialog(category)
        }
    }
}
