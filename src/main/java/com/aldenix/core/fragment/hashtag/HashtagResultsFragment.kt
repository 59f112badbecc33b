/*
 * Shows the messages for one hashtag in a reversed RecyclerView whose MessagesAdapter reads from
 * the proxy store that it shares with HashtagResultsFragmentPresenter. onCreateView creates the
 * presenter, then bindWidget builds the adapter and list, then the presenter is set up with the
 * hashtag argument, and finally the adapter's event bus is subscribed. Two fields, stickToTop and
 * stickMessageId, decide where the list scrolls when messages change. Scroll listeners, pause
 * handling and the forward dialog update these fields. Adapter UI events are routed to presenter
 * calls, and the fragment builds bottom-sheet dialogs for phone numbers and for forwarding or
 * sharing.
 */
package com.aldenix.core.fragment.hashtag

import android.content.Intent
import android.os.Bundle
import android.provider.ContactsContract
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.aldenix.core.R
import com.aldenix.core.adapter.MessagesAdapter
import com.aldenix.core.base.BaseFragment
import com.aldenix.core.helper.tagging.TextControllerDetector.ObjectType.PHONE_NUMBER
import com.aldenix.core.helper.tagging.TextControllerDetector.TextObject
import com.aldenix.core.managers.utils.PoolProvider
import com.aldenix.core.model.Message
import com.aldenix.core.model.base.PacketBase
import com.aldenix.core.monitor.CollectionMonitorProxy
import com.aldenix.core.mvp.model.MessageUiEvent
import com.aldenix.core.mvp.model.MessageUiEvent.Type.*
import com.aldenix.core.mvp.presenter.hashtag.HashtagResultsFragmentPresenter
import com.aldenix.core.mvp.view.contract.cells.CellParentView
import com.aldenix.core.mvp.view.contract.hashtag.HashtagResultsFragmentView
import com.aldenix.core.ui.navigation.actions.ActionToHashtagResults
import com.aldenix.core.ui.utils.PopupUtils
import com.aldenix.core.viewholders.cells.items.player.PlayerSupport.PlayingInfo
import com.aldenix.core.views.BetterRecyclerView
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import java.lang.ref.WeakReference

class HashtagResultsFragment : BaseFragment(), HashtagResultsFragmentView, MessagesAdapter.Listener {

    /**
     * Owned by the fragment and handed to both the presenter and the adapter; onPause and
     * newMessageCome index its streamProxy directly to map positions to message ids.
     */
    private val proxyStore = HashtagResultsFragmentPresenter.ProxyStore()
    internal var presenter: HashtagResultsFragmentPresenter? = null
    private var msgAdapter: MessagesAdapter? = null

    private var btBack: View? = null
    private var tvName: TextView? = null
    private var resultsList: BetterRecyclerView? = null

    /**
     * True while the list should stay pinned to the last adapter position, which the reversed
     * layout draws at the top edge.
     */
    private var stickToTop = true
    /**
     * Id of a message to scroll back to; when non-null, messagesUpdated does not pin, and
     * newMessageCome scrolls to this message instead.
     */
    private var stickMessageId: String? = null

    private var adapterDisposable: Disposable? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val resRoot = inflater.inflate(R.layout.hashtag_results_fragment, container, false)
        presenter = HashtagResultsFragmentPresenter(this, proxyStore).also { presenterBase = it }

        bindWidget(resRoot)

        // A missing hashtag argument reaches setup as an empty string.
        presenter?.setup(ActionToHashtagResults.getHashtag(arguments) ?: "")

        // Must follow bindWidget, which creates msgAdapter; called earlier, the subscription would
        // be null and no adapter events would be handled.
        bindAdapterEvent()

        return resRoot
    }

    override fun onInternetAvailable(state: Boolean) {
        // The message bar is shown only while the connection is down.
        view?.findViewById<View>(R.id.message_bar)?.visibility = if (state) View.GONE else View.VISIBLE
    }

    fun bindWidget(rootView: View) {
        // The listeners below reach the fragment through this weak reference, so they hold no
        // strong reference to it.
        val fr = WeakReference<HashtagResultsFragment>(this)

        btBack = rootView.findViewById(R.id.llBack)
        btBack?.setOnClickListener { fr.get()?.popBack() }

        rootView.findViewById<View>(R.id.btSetting)?.visibility = View.INVISIBLE
        rootView.findViewById<View>(R.id.numberOfMembers)?.isVisible = false

        tvName = rootView.findViewById(R.id.tv_name)

        resultsList = rootView.findViewById(R.id.resultsList)

        msgAdapter = MessagesAdapter(proxyStore.streamProxy, CellParentView.Appearance.FEED)
        resultsList?.setRecycledViewPool(PoolProvider.getCellPool(CellParentView.Appearance.FEED))
        msgAdapter?.setListener(this)
        // Started here and stopped in onDestroyView.
        msgAdapter?.startProxy()
        resultsList?.swapAdapter(msgAdapter, false)

        val lm = LinearLayoutManager(context)
        lm.setRecycleChildrenOnDetach(true)
        lm.setInitialPrefetchItemCount(10)
        lm.setStackFromEnd(true)
        // With reverse layout, adapter position 0 sits at the bottom, so itemCount - 1 is the item
        // shown at the top.
        lm.setReverseLayout(true)

        resultsList?.setItemAnimator(null)
        resultsList?.layoutManager = lm
        resultsList?.setHasFixedSize(true)

        resultsList?.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

                val f = fr.get() ?: return

                // When scrolling settles against the top edge, the list is pinned again.
                if (!recyclerView.canScrollVertically(-1)) {
                    f.stickToTop = true
                }

            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                val f = fr.get() ?: return

                // scrollToPosition calls made by the code report their movement while the state is
                // idle, so they neither clear stickMessageId nor change pinning.
                if (recyclerView.scrollState == RecyclerView.SCROLL_STATE_IDLE) return

                // Any user scroll drops the remembered message.
                f.stickMessageId = null

                if (!recyclerView.canScrollVertically(-1)) {
                    f.stickToTop = true

                } else if (recyclerView.canScrollVertically(1) && dy > 0) {
                    f.stickToTop = false
                }

            }
        })

    }

    override fun setTitle(title: String) {
        tvName?.text = title
    }

    override fun onPause() {
        // A position is saved only when the user left the top and no message is already
        // remembered.
        if (stickMessageId == null && !stickToTop) {
            val lm = resultsList?.layoutManager as? LinearLayoutManager ?: return

            try {
                // In the reversed layout, this is the fully visible item nearest the top edge. Its
                // store key becomes stickMessageId, and an error from the lookup or the cast is
                // printed and ignored.
                val firstPos = lm.findLastCompletelyVisibleItemPosition()
                if (firstPos >= 0) {
                    stickMessageId = proxyStore.streamProxy.store[firstPos].key as String
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        super.onPause()
    }

    override fun onMessageWillDisplay(msg: Message) {
        // nothing
    }

    override fun onMessageWillHide(msg: Message) {
        // nothing
    }

    override fun newMessageCome(msg: Message, isJustRead: Boolean) {
        if (stickMessageId != null) {
            // The lookup returns a negative value when the id is not in the store, and then no
            // scroll happens. stickMessageId stays set, so each later arrival scrolls back again
            // until the user scrolls.
            val firstFound = (proxyStore.streamProxy as CollectionMonitorProxy).getItemPositionById(stickMessageId!!)
            if (firstFound >= 0) {
                resultsList?.scrollToPosition(firstFound)
                stickToTop = false
            }

        }
    }

    override fun messagesUpdated() {
        // This runs only while pinned with no remembered message. For example, with 25 items it
        // scrolls to position 24, the top row.
        if (stickToTop && stickMessageId == null && msgAdapter != null) {
            resultsList?.scrollToPosition(msgAdapter!!.itemCount - 1)
        }
    }

    /**
     * Clears any remembered message and pins the list again, so it behaves like reaching the top
     * by hand.
     */
    fun stickToLast() {
        stickMessageId = null
        stickToTop = true
        if (msgAdapter != null) resultsList?.scrollToPosition(msgAdapter!!.itemCount - 1)
    }

    override fun restoreScroll() {
        messagesUpdated()
    }

    /**
     * Only records the target. The actual scroll happens in newMessageCome when the next message
     * arrives.
     */
    override fun stickToMessage(message: Message) {
        stickMessageId = message.id
        stickToTop = false
    }

    override fun onDestroyView() {
        super.onDestroyView()

        btBack = null
        // The adapter is detached from the list before its proxy is stopped and its pool storage
        // is released.
        resultsList?.adapter = null
        resultsList?.clearOnScrollListeners()
        msgAdapter?.stopProxy()
        msgAdapter?.releasePoolStorage()
        msgAdapter = null

        // Ends the event subscription made in bindAdapterEvent, so no events reach the presenter
        // after the view is gone.
        adapterDisposable?.dispose()
        adapterDisposable = null

    }

    private fun bindAdapterEvent() {

        val f = WeakReference<HashtagResultsFragment>(this)

        adapterDisposable = msgAdapter?.eventBus?.subscribe(Consumer<MessageUiEvent> { e ->

            if (e.payload == null) {
                return@Consumer
            }

            val fragment = f.get() ?: return@Consumer

            // extra is cast to both types. Whichever type does not match becomes null, so a
            // handler receives only the object it can use.
            val info = e.extra as? PlayingInfo
            val obj = e.extra as? TextObject
            when (e.type) {
                OBJECT_SELECTED -> if (obj != null) presenter?.objectSelected(e.payload, obj)
                // obj may be null here; handleTextObjectAction then returns false and does
                // nothing.
                ACTIONS -> fragment.handleTextObjectAction(obj)
                SHARE -> fragment.presenter?.share(e.payload)
                SHARE_MULTI -> fragment.presenter?.shareMulti(e.payload)
                LIKES -> fragment.presenter?.showLikes(e.payload)
                LIKE_SET -> fragment.presenter?.onLikeTweet(e.payload, true)
                LIKE_UNSET -> fragment.presenter?.onLikeTweet(e.payload, false)
                FORWARD_FROM, FEED_DETAILS -> fragment.presenter?.openFeed(e.payload)
                DETAILS -> fragment.presenter?.accessMedia(e.payload, info)
                COMMENT -> fragment.presenter?.openTweetCommentFragment(e.payload)
                FORWARD -> fragment.presenter?.forward(e.payload, false)
                OPEN_FULL_LINK -> presenter?.openFullLink(e.payload, info)
                else -> {
                }
            }
        })

    }

    /**
     * Returns true only when a sheet was shown, which happens only for phone numbers. A null
     * object or any other type returns false.
     */
    private fun handleTextObjectAction(`object`: TextObject?): Boolean {
        `object` ?: return false

        val f = WeakReference<HashtagResultsFragment>(this)

        when (`object`.type) {
            PHONE_NUMBER -> {
                PopupUtils.Builder(requireContext(), PopupUtils.DialogType.SHEET)
                    .title(getString(R.string.what_you_would_like_to_do))
                    .button(getString(R.string.call)) { dialog ->
                        f.get()?.openPhoneIntent(`object`.value)
                        true
                    }
                    .button(getString(R.string.add_contacts)) { dialog ->
                        f.get()?.run {
                            // Opens the contacts insert screen with the phone field already filled
                            // with the detected number.
                            val contactIntent =
                                Intent(ContactsContract.Intents.Insert.ACTION).apply {
                                    type = ContactsContract.RawContacts.CONTENT_TYPE
                                    putExtra(ContactsContract.Intents.Insert.PHONE, `object`.value)
                                }
                            startActivity(contactIntent)
                        }
                        true
                    }
                    .button(getString(R.string.copy)) { dialog ->
                        f.get()?.copyTextToClipboard(`object`.value, null)
                        true
                    }
                    .button(getString(R.string.cancel))
                    .let { registerDialog(it.build()) }
                    .show()

            }
            else -> return false
        }

        return true
    }

    override fun shareMultiDialog(msg: Message) {
        // Without an attached activity, no dialog is shown.
        getLifecycleActivity() ?: return

        val fr = WeakReference<HashtagResultsFragment>(this)

        PopupUtils.Builder(requireContext(), PopupUtils.DialogType.SHEET)
            .title(getString(R.string.what_you_would_like_to_do))
            .button(getString(R.string.forward)) { dialog ->
                val f = fr.get() ?: return@button false
                // A detached fragment makes the handler return false without forwarding.
                if (f.isDetached) return@button false

                // Remembering the message makes the next newMessageCome scroll back to it after
                // forwarding.
                f.stickMessageId = msg.id
                f.presenter?.forward(msg, false)
                true
            }
            .apply {
                val type = msg.numType
                val mergeId = msg.mergeId
                // Forward-all is offered for merge packets or for any message with a non-empty
                // mergeId. For example, a mergeId of "" hides the button, while a mergeId of "7"
                // shows it even for a non-merge type.
                if (type == PacketBase.TYPE_MERGE || (mergeId != null && !mergeId.isEmpty())) {
                    button(getString(R.string.forward_all)) { dialog ->
                        val f = fr.get() ?: return@button false
                        if (f.isDetached) return@button false

                        f.stickMessageId = msg.id
                        f.presenter?.forward(msg, true)
                        true
                    }
                }
            }
            .apply {
                val type = msg.numType
                // Audio-photo and podcast messages get no share button.
                if (type != PacketBase.TYPE_AUDIO_PHOTO && type != PacketBase.TYPE_PODCAST) {
                    button(getString(R.string.share)) { dialog ->
                        val f = fr.get() ?: return@button false
                        if (f.isDetached) return@button false

                        f.presenter?.share(msg)
                        true
                    }
                }
            }
            .button(getString(R.string.cancel))
            .let { registerDialog(it.build()) }
            .show()

    }

    /**
     * Supplies the presenter with the text for a feed that no longer exists.
     */
    override fun getTextSorryThisFeedNo(): String {
        return getString(R.string.sorry_this_feed_no_longer_exists)
    }

}
