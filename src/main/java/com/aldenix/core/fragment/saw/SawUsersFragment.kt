/*
 * Shows two lists of a channel's users, fed by the presenter's seenProxy and unSeenProxy, plus a
 * search field whose text goes to the presenter. onCreateView inflates and binds the widgets,
 * unpacks streamBase, channelType and message from the arguments, then creates the presenter and
 * calls setup. onViewCreated builds one UsersGroupAdapter per list and starts its proxy, and
 * onDestroyView stops both proxies and drops every view reference. The presenter calls back
 * through the SawUsersFragmentView methods to toggle labels, the arrow and search mode.
 */
package com.aldenix.core.fragment.saw

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.aldenix.core.R
import com.aldenix.core.adapter.users.UsersGroupAdapter
import com.aldenix.core.base.BaseFragment
import com.aldenix.core.helper.UiUtil
import com.aldenix.core.managers.enums.ChannelType
import com.aldenix.core.managers.utils.ChannelUtils
import com.aldenix.core.model.Message
import com.aldenix.core.model.base.StreamBase
import com.aldenix.core.mvp.presenter.saw.SawUsersFragmentPresenter
import com.aldenix.core.mvp.view.contract.SawUsersFragmentView
import com.aldenix.core.ui.navigation.actions.ActionToSaw
import java.lang.ref.WeakReference

class SawUsersFragment: BaseFragment(),
                        SawUsersFragmentView {

    /**
     * Built in onViewCreated and set back to null in onDestroyView, so they are null outside that
     * window.
     */
    private var seenAdapter: UsersGroupAdapter? = null
    private var unseenAdapter: UsersGroupAdapter? = null

    private var unselectedList : RecyclerView? = null
    private var selectedList : RecyclerView? = null

    private var tvSelected: TextView? = null
    private var tvContacts: TextView? = null
    private var ivSelectedArrow: ImageView? = null

    private var  layoutSearch: ConstraintLayout? = null
    private var  searchBar: EditText? = null
    private var  ivClear: ImageView? = null
    private var  searchSpacer: Group? = null

    /**
     * Filled from the fragment arguments in onCreateView before the presenter's setup reads them.
     */
    var channelType: ChannelType? = null

    var presenter: SawUsersFragmentPresenter? = null
    var streamBase : StreamBase? = null
    var message: Message? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view: View = inflater.inflate(R.layout.saw_fragment_layout, container, false)
        // Widgets are bound before the presenter exists, so any view callback it makes during
        // setup finds them set.
        bindWidget(view)

        arguments?.let {
            // If the arguments lack channel data, streamBase and channelType stay null and setup
            // receives nulls.
            ChannelUtils.unpack(it) { cId, ct ->
                channelType = ct
                streamBase = cId
                true
            }
            message = ActionToSaw.getMessage(it)
        }

        val newPresenter = SawUsersFragmentPresenter(this)
        presenter = newPresenter
        setPresenterBase(newPresenter)
        presenter?.setup(streamBase, channelType, message)

        return view
    }

    /**
     * Each list gets its own LinearLayoutManager, since a RecyclerView cannot share its layout
     * manager with another.
     */
    private fun setRecyclerViewLayoutManager(recyclerView: RecyclerView?) {
        val manager = LinearLayoutManager(this.lifecycleActivity)
        recyclerView?.layoutManager = manager
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Without a presenter from onCreateView, no adapters are built and both lists stay empty.
        val presenter = this.presenter ?: return
        
        // The type read from streamBase wins, then the argument's channelType; if both are null,
        // GROUP is used.
        val channelUserType = ChannelUtils.channelUserType(streamBase) ?: channelType ?: ChannelType.GROUP
        seenAdapter = UsersGroupAdapter(presenter.seenProxy, channelUserType)
        unseenAdapter = UsersGroupAdapter(presenter.unSeenProxy, channelUserType)

        selectedList?.run {
            adapter = seenAdapter
        }

        unselectedList?.run {
            adapter = unseenAdapter
        }

        // Proxies start only after both adapters are attached to their lists.
        seenAdapter?.startProxy()
        unseenAdapter?.startProxy()

    }

    override fun onDestroyView() {
        super.onDestroyView()
        layoutSearch = null
        searchBar = null
        ivClear = null
        searchSpacer = null

        ivSelectedArrow = null
        tvSelected = null
        tvContacts = null

        selectedList = null
        unselectedList = null

        // Proxies are stopped before the adapters are released, so nothing keeps feeding an
        // adapter with no list.
        seenAdapter?.stopProxy()
        unseenAdapter?.stopProxy()

        unseenAdapter = null
        seenAdapter = null
    }

    /**
     * True shows tvSelected; false uses GONE, so the label also gives up its space in the layout.
     */
    override fun setReadVisible(b: Boolean) {
        tvSelected?.run {
            visibility = if (b) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }
    }

    override fun setArrowVisible(v: Boolean) {
        ivSelectedArrow?.run {
            visibility = if (v) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }
    }

    /**
     * Reached when searchBar gains focus; passing false to wrapUnwrapWidth widens the field, and
     * the keyboard is then shown.
     */
    override fun setSearchModeVisible() {
        ivClear?.visibility = View.VISIBLE
        searchSpacer?.visibility = View.VISIBLE
        searchBar?.requestFocus()

        UiUtil.wrapUnwrapWidth(searchBar, false)
        UiUtil.showKeyboard(lifecycleActivity, searchBar)
    }

    /**
     * Clearing the text fires onTextChanged, so the presenter receives an empty search string.
     * ivClear turns INVISIBLE, keeping its space, while the spacer stays visible.
     */
    override fun setSearchModeHidden() {
        ivClear?.visibility = View.INVISIBLE
        searchSpacer?.visibility = View.VISIBLE
        searchBar?.setText("")

        UiUtil.wrapUnwrapWidth(searchBar, true)
        UiUtil.hideKeyboard(lifecycleActivity, searchBar)
    }

    fun bindWidget(rootView: View)
    {
        // Listeners hold the fragment weakly so they don't keep it alive
        val wkFragment: WeakReference<SawUsersFragment> = WeakReference(this)
        val btBack = rootView.findViewById<View>(R.id.btBack)
        val btSkip = rootView.findViewById<View>(R.id.btSkip)

        tvContacts = rootView.findViewById(R.id.tvContacts)
        tvSelected = rootView.findViewById(R.id.tvSelected)
        unselectedList = rootView.findViewById(R.id.unselectedList)
        selectedList = rootView.findViewById(R.id.selectedList)
        layoutSearch = rootView.findViewById(R.id.layoutSearch)
        searchBar = rootView.findViewById(R.id.searchBar)
        ivClear = rootView.findViewById(R.id.iv_clear)
        searchSpacer = rootView.findViewById(R.id.search_bar_spacer)

        ivSelectedArrow = rootView.findViewById(R.id.iv_selected_arrow)

        // With no item animators, list changes appear at once without animation.
        unselectedList?.itemAnimator = null
        selectedList?.itemAnimator = null

        btBack.setOnClickListener {
            wkFragment.get()?.popBack()
        }

        // The skip button is hidden but keeps its place in the layout.
        btSkip.visibility = View.INVISIBLE

        // Only gaining focus acts; losing focus leaves search mode as it is.
        searchBar?.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                wkFragment.get()?.setSearchModeVisible()
            }
        }

        ivClear?.setOnClickListener({
            wkFragment.get()?.setSearchModeHidden()
        })

        searchBar?.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Every change sends the whole current text, not just the edited part. For
                // example, typing "ab" calls onEditSearch with "a" and then "ab".
                wkFragment.get()?.presenter?.onEditSearch(s.toString())
            }

        })

        setRecyclerViewLayoutManager(selectedList)
        setRecyclerViewLayoutManager(unselectedList)
    }
}
