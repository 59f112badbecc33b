/*
 * Runs an image crop screen. setup stores the crop mode, request code, source URI, temp flag and
 * extra args, then loads the source into a bitmap off the main thread: it tries Fresco first and
 * falls back to a direct decode. The loaded bitmap is kept in a field and shown by the view.
 * cropBitmap crops and rotates that bitmap, writes the result to a new JPEG media file and pops
 * back with the new file's URI. In NO_CROP mode startPresenter pops back with the source URI at
 * once, and destroyPresenter recycles the held bitmap.
 */
package com.aldenix.core.mvp.presenter

import android.graphics.Bitmap
import android.graphics.Rect
import android.net.Uri

import com.aldenix.core.app.AldenixBuddyApplication
import com.aldenix.core.base.IBaseUiView
import com.aldenix.core.base.PresenterBase
import com.aldenix.core.helper.FrescoHelper
import com.aldenix.core.kropper.utils.KropperUtilsRx
import com.aldenix.core.Manager.MediaManager
import com.aldenix.core.managers.executor.BackgroundExecutor
import com.aldenix.core.managers.utils.MediaUtils
import com.aldenix.core.mvp.view.contract.CropImageFragmentView
import com.aldenix.core.ui.navigation.actions.extra.ActionExtraArgs
import com.aldenix.core.ui.navigation.actions.utils.CropMode
import com.aldenix.core.ui.navigation.actions.utils.NavigationRequest

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer

import java.lang.ref.WeakReference

class CropImageFragmentPresenter(cropImageFragmentView: CropImageFragmentView) : PresenterBase(cropImageFragmentView) {
    /**
     * Stays NO_CROP until setup runs, and startPresenter reads it to decide whether to pop back
     * immediately.
     */
    private var cropMode = CropMode.NO_CROP

    private var request: Int? = null
    private var uri: Uri? = null
    /**
     * When true, the source file at uri is deleted once a cropped copy has been saved.
     */
    private var isTemp: Boolean = false
    private var extra: ActionExtraArgs? = null

    /**
     * Set only when a load succeeds. cropBitmap does nothing while it is null, and
     * destroyPresenter recycles it.
     */
    private var bitmap: Bitmap? = null

    /**
     * With a null uri nothing is loaded, so the view gets its crop mode but no bitmap, and
     * cropBitmap stays a no-op.
     */
    fun setup(cropMode: CropMode, request: Int?, uri: Uri?, isTemp: Boolean, extra: ActionExtraArgs?) {
        val view = view as CropImageFragmentView

        this.cropMode = cropMode
        this.request = request
        this.uri = uri
        this.isTemp = isTemp
        this.extra = extra

        uri?.let {
            loadData(it)
        }

        view.setCropMode(cropMode)
    }

    private fun loadData(uri: Uri) {
        // The success callback reaches the presenter only through this weak reference.
        val context = WeakReference(this)
        val app = AldenixBuddyApplication.getInstance()

        val view = view as CropImageFragmentView

        // Falls back to decoding the bitmap directly when Fresco fails to load it
        baseCompositeSubscription.add(
                FrescoHelper
                        .loadBitmap(uri)
                        .onErrorResumeNext(KropperUtilsRx.loadBitmap(app, uri))
                        .subscribeOn(BackgroundExecutor.scheduler)
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(view.operationHelper.getComposeSingle())
                        .subscribe({ bitmap ->
                            val presenter = context.get()

                            // No presenter is left to own the decoded bitmap, so its memory is
                            // freed here instead of being handed to a view.
                            if (presenter == null) {
                                bitmap.recycle()

                                return@subscribe
                            }

                            val view = presenter.view as CropImageFragmentView

                            view.setupBitmap(bitmap)

                            // Stored after the view receives it, so cropBitmap and
                            // destroyPresenter can use it later.
                            presenter.bitmap = bitmap
                        }, {
                            view.showGlobalErrorDialog()
                            it.printStackTrace()
                        })
        )
    }

    /**
     * cropRect and angle come from the view. If no bitmap has loaded yet, the call returns without
     * doing anything.
     */
    fun cropBitmap(cropRect: Rect, angle: Float) {
        val bitmap = this.bitmap ?: return

        val context = WeakReference(this)
        val app = AldenixBuddyApplication.getInstance()

        val view = view as CropImageFragmentView

        baseCompositeSubscription.add(
                KropperUtilsRx.cropBitmap(bitmap, cropRect, angle).flatMap {
                    // Each crop writes to a fresh media file. If saving fails, that file is
                    // deleted before the error reaches the subscriber.
                    val uri = Uri.fromFile(MediaManager.getMediaFile("photo"))
                    KropperUtilsRx.saveBitmap(app, it, uri, Bitmap.CompressFormat.JPEG, 90).doOnError {
                        MediaUtils.deleteMedia(uri)
                    }
                }
                        .subscribeOn(BackgroundExecutor.scheduler)
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(view.operationHelper.getComposeSingle())
                        .subscribe(Consumer {
                            val presenter = context.get()
                            presenter?.onDone(it)
                        }, {
                            view.showGlobalErrorDialog()
                            it.printStackTrace()
                        })
        )
    }

    /**
     * The source is deleted only when it is both present and marked temporary. The result carries
     * true where the NO_CROP path passes isTemp, and it also carries the extra args.
     */
    private fun onDone(uri: Uri) {
        val view = view as CropImageFragmentView

        if (this.uri != null && isTemp) {
            MediaUtils.deleteMedia(this.uri!!)
        }

        view.popBackWithResult(NavigationRequest.buildResult(uri, true, request, extra))
    }

    override fun destroyPresenter() {
        // After this the field is null, so a later cropBitmap call returns at once.
        bitmap?.recycle()
        bitmap = null

        super.destroyPresenter()
    }

    override fun startPresenter(baseUiView: IBaseUiView?) {
        super.startPresenter(baseUiView)

        val view = view as CropImageFragmentView

        // Nothing to crop: hand the source back right away
        if (cropMode == CropMode.NO_CROP)
            // A missing uri is returned as Uri.EMPTY, and the extra args are not passed on this
            // path.
            view.popBackWithResult(NavigationRequest.buildResult(uri ?: Uri.EMPTY, isTemp, request))
    }
}
