/*
 * Lets the user browse audio clips grouped into albums, select one or more, and hand the selection
 * to the presenter as a Gallery for the next step of the flow. onCreateView reads the stream base
 * and flow type from the arguments, builds the presenter, binds the views, restores the saved
 * album id and then asks the presenter to set up and load media for that album. The presenter
 * answers through setAlbumList and updateCursor, which fill the album list and the clip list.
 * Selection lives in two parallel collections that the clip adapter queries through
 * getAudioSelected, and the Done button is shown only while at least one clip is selected.
 */
package com.aldenix.core.fragment

import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.aldenix.core.R
import com.aldenix.core.adapter.AlbumAudioAdapter
import com.aldenix.core.adapter.AlbumsListAdapter
import com.aldenix.core.base.BaseFragment
import com.aldenix.core.managers.utils.ContentUtils
import com.aldenix.core.managers.utils.MediaUtils
import com.aldenix.core.model.Gallery
import com.aldenix.core.model.base.StreamBase
import com.aldenix.core.mvp.presenter.AudioPickerFragmentPresenter
import com.aldenix.core.mvp.view.contract.AudioPickerFragmentView
import com.aldenix.core.ui.navigation.NavigationAction
import com.aldenix.core.ui.navigation.actions.ActionToAudioPickerLibrary
import com.aldenix.core.ui.navigation.actions.base.BaseStreamAction
import com.aldenix.core.views.BetterRecyclerView
import java.lang.ref.WeakReference

class AudioPickerFragment : BaseFragment(), AudioPickerFragmentView,
    AlbumsListAdapter.OnSelectListener, AlbumAudioAdapter.Listener {

    private var tvDone: TextView? = null
    private var mRecyclerView: BetterRecyclerView? = null
    private var albumAudioAdapter: AlbumAudioAdapter? = null

    /**
     * Cursor currently shown by the clip adapter; this fragment closes it when a new one arrives
     * and in onDestroyView.
     */
    private var lastCursor: Cursor? = null

    private var clAlbum: ViewGroup? = null
    private var tvAlbumName: TextView? = null

    var albumFrame: ViewGroup? = null
    private var lvAlbums: ListView? = null

    private var albumListAdapter: AlbumsListAdapter? = null
    private var albumList: List<ContentUtils.Album>? = null
    /**
     * Index into albumList of the album on display, or -1 when there is at most one album, in
     * which case updateCurrentAlbum does nothing.
     */
    private var currentAlbumPos = -1
    /**
     * Id of the last chosen album, written to the saved state under SAVED_ID so a recreated
     * fragment reloads the same album.
     */
    private var savedBucketId: Long = -1

    private var streamBase: StreamBase? = null
    private var presenter: AudioPickerFragmentPresenter? = null

    /**
     * Kept in step with selectedSet: this list holds the Uris in the order they were picked for
     * the Done action, while the set answers per-id lookups from the adapter.
     */
    private var selectedAudios: MutableList<Uri> = ArrayList()
    private var selectedSet: MutableSet<Long> = LinkedHashSet()
    /**
     * While false, picking a new clip first clears the earlier selection, so at most one clip
     * stays selected.
     */
    private var multipleSelection = false
    private var flowType: ActionToAudioPickerLibrary.FlowType = ActionToAudioPickerLibrary.FlowType.AUDIO_FILE

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.audio_picker_layout, container, false)

        streamBase = BaseStreamAction.getChannel(arguments)
        flowType = ActionToAudioPickerLibrary.getActionType(arguments)

        presenter = AudioPickerFragmentPresenter(this)
        presenterBase = presenter
        bindWidget(view)

        if (savedInstanceState != null) {
            savedBucketId = savedInstanceState.getLong(SAVED_ID, savedBucketId)
        }

        // Setup runs before the first load, which uses savedBucketId (restored just above) as the
        // album to show.
        presenter?.setup(requireContext().contentResolver)
        presenter?.updateMedia(requireContext().contentResolver, savedBucketId)

        return view
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putLong(SAVED_ID, savedBucketId)
        super.onSaveInstanceState(outState)
    }

    fun bindWidget(rootView: View) {

        // Click listeners reach the fragment only through this weak reference and do nothing once
        // it has been cleared.
        val wSelf = WeakReference(this)
        val visualBack = rootView.findViewById<View>(R.id.llBack)

        tvDone = rootView.findViewById(R.id.tvDone)
        mRecyclerView = rootView.findViewById(R.id.recyclerview)

        clAlbum = rootView.findViewById(R.id.clAlbum)
        tvAlbumName = rootView.findViewById(R.id.tvAlbumName)
        lvAlbums = rootView.findViewById(R.id.lvAlbums)
        albumFrame = rootView.findViewById(R.id.albumsFrame)

        // Toggles the album chooser frame between shown and gone.
        clAlbum?.setOnClickListener {
            val fragment = wSelf.get() ?: return@setOnClickListener
            if (fragment.albumFrame != null && fragment.albumFrame!!.getVisibility() == View.GONE) {
                if (fragment.albumFrame != null) {
                    fragment.albumFrame!!.setVisibility(View.VISIBLE)
                }
            } else {
                if (fragment.albumFrame != null) {
                    fragment.albumFrame!!.setVisibility(View.GONE)
                }
            }
        }

        albumAudioAdapter = AlbumAudioAdapter()
        albumAudioAdapter!!.setListener(this)

        val mLayoutManager = LinearLayoutManager(context)
        mLayoutManager.recycleChildrenOnDetach = true
        mLayoutManager.initialPrefetchItemCount = 10
        mRecyclerView?.layoutManager = mLayoutManager
        mRecyclerView?.setHasFixedSize(true)

        mRecyclerView?.adapter = albumAudioAdapter

        tvDone?.visibility = View.GONE
        tvDone?.setOnClickListener {
            val fragment = wSelf.get() ?: return@setOnClickListener

            // Each selected Uri is turned into media data through MediaUtils before being packed
            // into the Gallery.
            val audioUris = fragment.selectedAudios.map { uri ->
                MediaUtils.getInstance().mediaData(uri, false)
            }

            // use presenter for navigation
            fragment.presenter?.goToNextStep(fragment.flowType, Gallery().apply {
                setStreamBase(this@AudioPickerFragment.streamBase)
                setMedias(ArrayList(audioUris))
            })
        }

        // default values
        clAlbum?.setVisibility(View.GONE)
        albumFrame?.setVisibility(View.GONE)
        visualBack.setOnClickListener { wSelf.get()?.popBack() }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        tvDone = null
        albumFrame = null
        tvAlbumName = null
        clAlbum = null
        // Detaches the adapter before the ListView reference is dropped.
        if (lvAlbums != null) {
            lvAlbums!!.adapter = null
            lvAlbums = null
        }
        albumListAdapter = null
        // Releases the cursor held for the adapter.
        if (lastCursor != null) {
            lastCursor!!.close()
            lastCursor = null
        }
    }

    override fun navigate(action: NavigationAction) {
        // Copies this fragment's extra arguments onto every outgoing action.
        super.navigate(action.extraArgs(NavigationAction.getExtraArgs(arguments)))
    }

    override fun setAlbumList(audioList: List<ContentUtils.Album>) {
        // Example: with three albums where the one at index 2 has id savedBucketId, the position
        // becomes 2; if no album matches, it stays 0; with one album it becomes -1 and the header
        // is hidden.
        if (audioList.size > 1) {
            currentAlbumPos = 0
            // The loop does not break, so if several albums share the id, the last match wins.
            for (i in audioList.indices) {
                if (audioList[i].id == savedBucketId) {
                    currentAlbumPos = i
                }
            }
            clAlbum?.visibility = View.VISIBLE
        } else {
            currentAlbumPos = -1

            clAlbum?.visibility = View.GONE
        }
        val albumsListAdapter = AlbumsListAdapter(audioList)
        albumsListAdapter.setOnSelectListener(this)
        albumsListAdapter.setShowIcon(false)
        albumsListAdapter.setSelected(currentAlbumPos)
        lvAlbums?.adapter = albumsListAdapter
        // False on the first call, because onCreateView already requested media for the saved
        // album; on later calls the media for the current album is reloaded.
        val updateCursor = albumList != null
        albumList = audioList
        updateCurrentAlbum(updateCursor)
    }

    override fun updateCursor(cursor: Cursor?) {
        // Closes the previous cursor before replacing it; a null cursor empties the clip list.
        lastCursor?.close()

        lastCursor = cursor

        // set data cursor
        albumAudioAdapter?.swapCursor(cursor)

        // Re-applies the Done button visibility for the selection that is currently kept.
        updateDone()
    }

    private fun updateCurrentAlbum(changeCursor: Boolean) {
        if (albumList != null && currentAlbumPos >= 0 && currentAlbumPos < albumList!!.size) {
            val album = albumList!![currentAlbumPos]
            // The album with id -1 is labelled with the localized "all" string rather than its own
            // name.
            if (album.id == -1L) {
                tvAlbumName?.text = getString(R.string.album_name_all)
            } else {
                tvAlbumName?.text = album.name
            }
            if (changeCursor) {
                presenter?.updateMedia(requireContext().contentResolver, albumList!![currentAlbumPos].id)
            }
        }
    }

    override fun onAlbumItemSelected(adapter: AlbumsListAdapter, item: com.aldenix.core.managers.utils.ContentUtils.Album, pos: Int) {
        // Recorded even when the same album is picked again, so the saved state always holds the
        // last choice.
        savedBucketId = item.id
        if (pos != currentAlbumPos) {
            currentAlbumPos = pos
            adapter.setSelected(pos)
            updateCurrentAlbum(true)
        }
        albumFrame?.visibility = View.GONE
    }

    override fun onSelectAudio(id: Long, uri: Uri?) {
        // Taps that come with a null Uri are ignored.
        uri?.let {

            // Tapping a selected clip deselects it. For example, with selection {5} and
            // one-at-a-time mode, tapping 7 gives {7}, and tapping 7 again leaves the selection
            // empty and hides Done.
            if (selectedSet.contains(id)) {
                selectedAudios.remove(uri)
                selectedSet.remove(id)
            } else {
                if (!multipleSelection) {
                    selectedAudios.clear()
                    selectedSet.clear()
                }
                selectedAudios.add(uri)
                selectedSet.add(id)
            }

            updateDone()

            // Redraws every row so each one asks getAudioSelected again and shows its new selected
            // state.
            albumAudioAdapter?.notifyDataSetChanged()
        }
    }

    private fun updateDone() {
        if (selectedSet.isEmpty()) {
            tvDone?.visibility = View.GONE
        } else {
            tvDone?.visibility = View.VISIBLE
        }
    }

    override fun getAudioSelected(id: Long): Boolean {
        return selectedSet.contains(id)
    }

    companion object {
        private const val SAVED_ID = "SAVED_ID"
    }
}
