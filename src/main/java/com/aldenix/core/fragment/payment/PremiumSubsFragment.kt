/*
 * Lets the user pick a membership type for a forum and set a price before moving on to write the
 * payment description. onCreateView inflates the layout and bindWidget wires the views. The price
 * control reports seeks back through onSeek, and the option list uses a MemberShipAdapter whose
 * selection callback returns to onItemSelected. The next button reads the forum from the fragment
 * arguments and the cached user, then navigates to the description step with a new Gallery and a
 * prepared message.
 */
package com.aldenix.core.fragment.payment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import com.aldenix.core.R
import com.aldenix.core.adapter.MemberShipAdapter
import com.aldenix.core.base.BaseFragment
import com.aldenix.core.managers.SHMessageManager
import com.aldenix.core.managers.SHUserManager
import com.aldenix.core.model.Gallery
import com.aldenix.core.ui.navigation.actions.ActionToDescriptionPayment
import com.aldenix.core.ui.navigation.actions.base.BaseStreamAction
import com.aldenix.core.ui.navigation.actions.utils.CreateEditFlow
import com.aldenix.core.views.CustomTextView
import com.aldenix.core.views.PaymentPriceControlView
import java.math.BigDecimal

class PremiumSubsFragment : BaseFragment(), MemberShipAdapter.OnSelectListener, PaymentPriceControlView.ControlListener {

    private var btBack: View? = null
    private var nextButton: CustomTextView? = null
    private var memberList: ListView? = null
    private var tvCommission: TextView? = null
    private var tvPrice: TextView? = null

    private var adapter: MemberShipAdapter? = null
    private var paymentController: PaymentPriceControlView? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.premium_subs_fragment, container, false)
        bindWidget(view)
        return view
    }

    // binding widget of view and set click handle
    fun bindWidget(rootView: View) {
        btBack = rootView.findViewById(R.id.llBack)
        nextButton = rootView.findViewById(R.id.tvCreate)
        memberList = rootView.findViewById(R.id.memberShipList)
        paymentController = rootView.findViewById(R.id.paymentControl)
        tvPrice = rootView.findViewById(R.id.price)
        tvCommission = rootView.findViewById(R.id.commissions)

        // The commission text is a fixed string resource and does not change with the price.
        tvCommission?.let {
            it.text = getString(R.string.commissions_text)
        }

        paymentController?.let {
            it.setControlListener(this)
        }

        btBack?.setOnClickListener {
            popBack()
        }

        // The next step is reached whatever option is selected; the description is written for
        // the forum this screen was opened for.
        nextButton?.setOnClickListener {
            // A tap does nothing when the arguments carry no channel or no user is cached.
            val forum = BaseStreamAction.getChannel(arguments) ?: return@setOnClickListener
            val user = SHUserManager.getCachedUser() ?: return@setOnClickListener
            // The new Gallery is bound to the forum, and the prepared message is built for that
            // forum and user with the other arguments null.
            navigate(ActionToDescriptionPayment(CreateEditFlow.CREATE, Gallery().apply { streamBase = forum },
                SHMessageManager.prepareMessage(forum, null, user, null)))
        }
        setupOptionAdapter()
    }

    /**
     * Builds the three rows in a fixed order: donation, monthly, one-time fee. Monthly starts
     * switched on, so the list opens with exactly one chosen row.
     */
    fun setupOptionAdapter() {
        val list = ArrayList<MemberShipAdapter.MenuItem>()
        list.add(MemberShipAdapter.MenuItem().setTitle(getString(R.string.donation)).setBoolean(false))
        list.add(MemberShipAdapter.MenuItem().setTitle(getString(R.string.monthly)).setBoolean(true))
        list.add(MemberShipAdapter.MenuItem().setTitle(getString(R.string.one_time_fee)).setBoolean(false))

        // The fragment listens for row selection so it can keep only one row switched on.
        adapter = MemberShipAdapter(list)
        adapter?.let {
            it.setOnSelectListener(this)
        }
        memberList?.let {
            it.adapter = adapter
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        btBack = null
        memberList = null
        tvCommission = null
        tvPrice = null
        nextButton = null
    }

    /**
     * The currency symbol is appended after the formatted number; a formatter result of "4.99"
     * with symbol "€" shows "4.99€".
     */
    override fun onSeek(control: PaymentPriceControlView, price: BigDecimal) {
        tvPrice?.text = control.formatter.format(price) + control.currency.symbol
    }

    // One model at a time: the chosen row is switched on and the others off.
    override fun onItemSelected(adapter: MemberShipAdapter, item: MemberShipAdapter.MenuItem, pos: Int) {
        // Identity comparison switches on only the tapped instance, even if another row holds
        // equal data, and notifyDataSetChanged redraws every row with its new state.
        adapter.items.forEach { it.setBoolean(it === item) }
        adapter.notifyDataSetChanged()
    }
}
