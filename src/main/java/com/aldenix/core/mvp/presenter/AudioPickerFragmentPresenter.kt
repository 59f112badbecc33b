/*
 * Presenter for an audio picker screen. It loads the audio album list once through `setup` and
 * loads audio media for one bucket through `updateMedia`, both through ContentUtils. It switches
 * to the main thread before handing results to the view. A media cursor is kept in `savedCursor`
 * between loading and delivery, so `destroyPresenter` can close it if the view never receives it.
 * `goToNextStep` picks the next screen from the flow type.
 */
package com.aldenix.core.mvp.presenter

import android.content.ContentResolver
import android.database.Cursor
import com.aldenix.core.base.PresenterBase
import com.aldenix.core.managers.utils.ContentUtils
import com.aldenix.core.model.Gallery
import com.aldenix.core.mvp.view.contract.AudioPickerFragmentView
import com.aldenix.core.ui.navigation.actions.ActionToAudioPickerLibrary
import com.aldenix.core.ui.navigation.actions.ActionToEditPodcastTitle
import com.aldenix.core.ui.navigation.actions.ActionToGallery
import com.aldenix.core.ui.navigation.actions.utils.CreateEditFlow
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

class AudioPickerFragmentPresenter(view: AudioPickerFragmentView) : PresenterBase(view) {
    // Holds a loaded cursor until it is handed to the view, so it can be closed on destroy
    private var savedCursor: Cursor? = null
    /**
     * Tracks only the latest media load, so a new request can cancel the one still in flight.
     */
    private var loadDisposable: Disposable? = null

    /**
     * Returns without loading if the resolver is null or the view is not an
     * `AudioPickerFragmentView`. Any earlier media load is disposed first, so only the newest
     * bucket query updates the view.
     */
    fun updateMedia(resolver: ContentResolver?, buckedId: Long) {
        if (resolver == null) {
            return
        }
        val iView = getViewAs<AudioPickerFragmentView>() ?: return
        loadDisposable?.let { ld ->
            ld.dispose()
        }
        loadDisposable = ContentUtils.loadMedia(resolver, ContentUtils.LoadType.AUDIO, buckedId)
                .doOnSuccess {
                    // Stored before the main-thread hop, so the cursor stays reachable for closing
                    // if the presenter is destroyed before delivery.
                    savedCursor = it
                }
                .observeOn(AndroidSchedulers.mainThread())
                .compose(iView.operationHelper.getComposeSingle())
                .subscribe({
                    // Once handed to the view, the presenter no longer closes this cursor.
                    savedCursor = null
                    iView.updateCursor(it)
                }, {
                    it.printStackTrace()
                })
    }

    fun setup(resolver: ContentResolver?) {
        if (resolver == null) {
            return
        }
        val iView = getViewAs<AudioPickerFragmentView>() ?: return
        // Tied to the base composite subscription, not to `loadDisposable`, so this load is not
        // cancelled by `updateMedia`.
        baseCompositeSubscription.add(
                ContentUtils.loadAlbums(resolver, ContentUtils.LoadType.AUDIO)
                        .map {
                            val list = ContentUtils.cursorToAlbums(it)
                            // The album cursor is closed as soon as it is turned into a list. Only
                            // the list leaves this step.
                            it.close()
                            return@map list
                        }
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            iView.setAlbumList(it)
                        }, {
                            it.printStackTrace()
                        })
        )
    }

    /**
     * AUDIO_FILE goes to the gallery in SEND mode. Every other flow type opens podcast title
     * editing in CREATE mode.
     */
    fun goToNextStep(flowType: ActionToAudioPickerLibrary.FlowType, gallery: Gallery) {
        if (flowType == ActionToAudioPickerLibrary.FlowType.AUDIO_FILE) {
            getView().navigate(ActionToGallery(gallery, ActionToGallery.Type.SEND))
        } else {
            getView().navigate(ActionToEditPodcastTitle(CreateEditFlow.CREATE, gallery))
        }
    }

    /**
     * Closes any cursor that was loaded but not yet delivered, and stops the pending media load,
     * before the base teardown.
     */
    override fun destroyPresenter() {
        savedCursor?.close()
        savedCursor = null

        loadDisposable?.dispose()
        loadDisposable = null

        super.destroyPresenter()
    }
}
