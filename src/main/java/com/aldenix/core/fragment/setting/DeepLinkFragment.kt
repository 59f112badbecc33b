/*
 * Shows a channel's invite link and lets the user copy, share, reset, disable or create it.
 * onCreateView inflates the layout, builds the presenter, binds the widgets and hands the channel
 * read from the fragment arguments to presenter setup. From then on the presenter drives the
 * screen through setAdminMode, setDeepLink, copyLink and shareLink, while clicks go back to the
 * presenter; reset and disable are first confirmed in a popup. setDeepLink reads adminMode and
 * linkCopied at call time, so adminMode has to be set before setDeepLink for the admin controls to
 * match.
 */
package com.aldenix.core.fragment.setting

import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.aldenix.core.R
import com.aldenix.core.base.BaseFragment
import com.aldenix.core.helper.UiUtil
import com.aldenix.core.managers.SHShareManager
import com.aldenix.core.managers.enums.ChannelType
import com.aldenix.core.mvp.presenter.DeepLinkFragmentPresenter
import com.aldenix.core.mvp.view.contract.DeepLinkFragmentView
import com.aldenix.core.ui.navigation.actions.base.BaseStreamAction
import com.aldenix.core.ui.utils.PopupUtils

import java.lang.ref.WeakReference

class DeepLinkFragment : BaseFragment(),
		DeepLinkFragmentView {
	
	/**
	 * Created in onCreateView; listeners reach it through a weak reference to the fragment, so
	 * each use is null-checked.
	 */
	internal var presenter: DeepLinkFragmentPresenter? = null
	private var btBack: View? = null
	private var tvDeepLink: TextView? = null
	private var ivShare: ImageView? = null
	private var tvShare: TextView? = null
	private var ivCopy: ImageView? = null
	private var tvCopy: TextView? = null
	private var tvCopyBg: View? = null
	private var ivReset: ImageView? = null
	private var tvReset: TextView? = null
	private var tvCreate: TextView? = null
	private var tvDisableLink: TextView? = null
	/**
	 * True from a copy until a confirmed reset; setDeepLink reads it to keep the "copied"
	 * highlight when the link is redrawn.
	 */
	private var linkCopied = false
	/**
	 * Changing it only affects the views the next time setDeepLink runs.
	 */
	private var adminMode = false
	
	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
		
		val root = inflater.inflate(R.layout.deep_link_fragment, container, false)
		
		presenter = DeepLinkFragmentPresenter(this)
		// The non-null assertion holds because the presenter was assigned on the line above.
		setPresenterBase(presenter!!)
		
		bindWidget(root)
		
		val channel = BaseStreamAction.getChannel(arguments)
		
		// Runs after bindWidget, so any view call the presenter makes during setup finds the
		// widgets already bound.
		presenter?.setup(channel)
		
		return root
	}
	
	override fun setAdminMode(adminMode: Boolean) {
		this.adminMode = adminMode
	}
	
	override fun setDeepLink(link: String?) {
		
		// A null or blank link, such as "  ", counts as disabled: every action is hidden and only
		// admins see the create button.
		if (link == null || link.isBlank()) {
			
			tvDeepLink?.text = getString(R.string.link_is_disabled)
			
			tvCreate?.visibility = if (adminMode) View.VISIBLE else View.GONE
			tvCopy?.visibility = View.GONE
			ivCopy?.visibility = View.GONE
			tvShare?.visibility = View.GONE
			ivShare?.visibility = View.GONE
			tvReset?.visibility = View.GONE
			ivReset?.visibility = View.GONE
			tvDisableLink?.visibility = View.GONE
		} else {
			
			tvDeepLink?.text = link
			tvCopy?.visibility = View.VISIBLE
			ivCopy?.visibility = View.VISIBLE
			tvShare?.visibility = View.VISIBLE
			ivShare?.visibility = View.VISIBLE
			
			// Admins also get reset and disable; other users only copy and share.
			if (adminMode) {
				tvDisableLink?.visibility = View.VISIBLE
				tvReset?.visibility = View.VISIBLE
				ivReset?.visibility = View.VISIBLE
			} else {
				tvDisableLink?.visibility = View.GONE
				tvReset?.visibility = View.GONE
				ivReset?.visibility = View.GONE
			}
			
			tvCreate?.visibility = View.GONE
		}
		
		// The "copied" highlight follows the copy button's visibility
		if (linkCopied) {
			
			tvCopyBg?.visibility = tvCopy?.visibility ?: View.GONE
		} else {
			
			tvCopyBg?.visibility = View.GONE
		}
	}
	
	override fun copyLink(link: String, type: ChannelType) {
		
		
		// Any channel type other than GROUP, FORUM or FEED falls back to the group wording.
		val objectType = when (type) {
			ChannelType.GROUP -> getString(R.string.group_lc)
			ChannelType.FORUM -> getString(R.string.forum_lc)
			ChannelType.FEED -> getString(R.string.feed_lc)
			else -> getString(R.string.group_lc)
		}
		
		// A blank link gives the plain invite message; otherwise the type word and the link are
		// formatted into the linked message.
		val msg = if (link.isBlank())
			getString(R.string.invite_message)
		else {
			getString(R.string.invite_message_link, objectType, link)
		}
		
		// Gives the copy control its "copied" look: grey icon tint, highlight shown only if the
		// copy label is visible, white label text reading "copied".
		ivCopy?.setColorFilter(ContextCompat.getColor(requireContext(), R.color.reply_grey), PorterDuff.Mode.SRC_IN)
		tvCopyBg?.visibility = tvCopy?.visibility ?: View.GONE
		tvCopy?.setTextColor(Color.WHITE)
		tvCopy?.text = getString(R.string.copied)
		copyTextToClipboard(msg, getString(R.string.link_copied))
		
		// Set last, so a later setDeepLink call keeps the highlight.
		linkCopied = true
	}
	
	/**
	 * Builds the same message as copyLink but passes it to SHShareManager.share instead of the
	 * clipboard.
	 */
	override fun shareLink(link: String, type: ChannelType) {
		
		val objectType = when (type) {
			ChannelType.GROUP -> getString(R.string.group_lc)
			ChannelType.FORUM -> getString(R.string.forum_lc)
			ChannelType.FEED -> getString(R.string.feed_lc)
			else -> getString(R.string.group_lc)
		}
		val msg = if (link.isBlank())
			getString(R.string.invite_message)
		else {
			getString(R.string.invite_message_link, objectType, link)
		}
		SHShareManager.share(requireContext(), msg)
	}
	
	
	fun bindWidget(rootView: View) {
		
		// Listeners hold the fragment only weakly, so a click that arrives after the fragment is
		// gone does nothing and does not keep it alive.
		val weakRef = WeakReference(this)
		
		btBack = rootView.findViewById(R.id.llBack)
		tvDeepLink = rootView.findViewById(R.id.tvDeepLink)
		ivShare = rootView.findViewById(R.id.ivShare)
		tvShare = rootView.findViewById(R.id.tvShare)
		ivCopy = rootView.findViewById(R.id.ivCopy)
		tvCopy = rootView.findViewById(R.id.tvCopy)
		tvCopyBg = rootView.findViewById(R.id.tvCopyBg)
		ivReset = rootView.findViewById(R.id.ivReset)
		tvReset = rootView.findViewById(R.id.tvReset)
		tvCreate = rootView.findViewById(R.id.tvCreate)
		tvDisableLink = rootView.findViewById(R.id.tvDisableLink)
		
		btBack?.setOnClickListener { v ->
			weakRef.get()?.popBack()
		}
		
		tvCreate?.setOnClickListener { v -> weakRef.get()?.presenter?.handleCreate() }
		tvDisableLink?.setOnClickListener { v -> weakRef.get()?.disableLinkPopUp() }
		// The same listener is passed with both the icon and its label.
		UiUtil.setOnClickListener(View.OnClickListener { weakRef.get()?.presenter?.handleShare() }, ivShare, tvShare)
		UiUtil.setOnClickListener(View.OnClickListener { weakRef.get()?.presenter?.handleCopy() }, ivCopy, tvCopy)
		UiUtil.setOnClickListener(View.OnClickListener { weakRef.get()?.resetInviteLinkPopUp() }, ivReset, tvReset)
	}
	
	/**
	 * Undoes copyLink's styling and clears linkCopied, so the copy control no longer shows as
	 * copied.
	 */
	private fun resetCopyUi() {
		ivCopy?.colorFilter = null
		tvCopyBg?.visibility = View.GONE
		tvCopy?.setTextColor(Color.BLACK)
		tvCopy?.text = getString(R.string.copy)
		linkCopied = false
	}
	
	private fun disableLinkPopUp() {
		
		val weakRef = WeakReference(this)
		val dialog = registerDialog(PopupUtils.Builder(requireContext(), PopupUtils.DialogType.POPUP)
				.body(getString(R.string.disable_link_message))
				.button(getString(R.string.cancel))
				.button(PopupUtils.ButtonStyle.DANGER, getString(R.string.yes)) {
					weakRef.get()?.presenter?.handleDisable()
					true
				}.build())
		dialog.show()
	}
	
	private fun resetInviteLinkPopUp() {
		
		val weakRef = WeakReference(this)
		val dialog = registerDialog(PopupUtils.Builder(requireContext(), PopupUtils.DialogType.POPUP)
				.body(getString(R.string.reset_link_message))
				.button(getString(R.string.cancel))
				.button(PopupUtils.ButtonStyle.DANGER, getString(R.string.yes)) {
					weakRef.get()?.let {
						it.presenter?.handleReset()
						// Copy state is cleared together with the reset, since the copied text
						// held the link being reset.
						it.resetCopyUi()
					}
					true
				}.build())
		dialog.show()
	}
	
	
	/**
	 * Drops the view references once the view is destroyed; the safe calls elsewhere then skip any
	 * view that is null.
	 */
	override fun onDestroyView() {
		super.onDestroyView()
		
		btBack = null
		tvDeepLink = null
		ivShare = null
		tvShare = null
		ivCopy = null
		tvCopy = null
		ivReset = null
		tvReset = null
		tvCreate = null
		tvDisableLink = null
	}
}
