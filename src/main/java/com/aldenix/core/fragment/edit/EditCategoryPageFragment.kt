/*
 * A category-naming screen where the user enters a name and can add, replace or remove a
 * circular-cropped photo, while an EditCategoryPagePresenter holds the edit state. onCreateView
 * reads the channel, category and flow from the arguments, builds the presenter, then replays any
 * saved image choice, removal flag and skip flag into it. Clicks and text changes reach the
 * presenter through a weak reference to the fragment. The overridden contract methods only update
 * widgets, show dialogs or navigate. Image state is copied out of the presenter in onDestroyView
 * and onSaveInstanceState, so it survives both view and instance recreation.
 */
package com.aldenix.core.fragment.edit

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast

import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.common.ResizeOptions
import com.facebook.imagepipeline.request.ImageRequest
import com.aldenix.core.Manager.MediaManager
import com.aldenix.core.R
import com.aldenix.core.base.BaseFragment
import com.aldenix.core.helper.FrescoHelper
import com.aldenix.core.helper.NestBuddyConstants
import com.aldenix.core.helper.UiUtil
import com.aldenix.core.model.Category
import com.aldenix.core.model.Feed
import com.aldenix.core.mvp.presenter.edit.EditCategoryPagePresenter
import com.aldenix.core.mvp.view.contract.EditCategoryPageFragmentView
import com.aldenix.core.ui.navigation.actions.ActionToCropImage
import com.aldenix.core.ui.navigation.actions.ActionToEditCategory
import com.aldenix.core.ui.navigation.actions.base.BaseStreamAction
import com.aldenix.core.ui.navigation.actions.ActionToSelectImage
import com.aldenix.core.ui.navigation.actions.utils.CreateEditFlow
import com.aldenix.core.ui.navigation.actions.utils.CropMode
import com.aldenix.core.ui.utils.LengthFilterDetect
import com.aldenix.core.ui.utils.PopupUtils

import java.lang.ref.WeakReference

class EditCategoryPageFragment : BaseFragment(), EditCategoryPageFragmentView, LengthFilterDetect.OnLimitReachedListener {

    /**
     * Bound in bindWidgetView and cleared in onDestroyView; every use goes through a safe call, so
     * calls made after the view is gone do nothing.
     */
    var edName:EditText? = null
    private var tvTitle:TextView? = null
    private var subTitle:TextView? = null
    private var tvNext:Button? = null
    private var updatePhoto:TextView? = null
    private var layoutImage: SimpleDraweeView? = null
    /**
     * Same object as presenterBase, kept with its concrete type; it is null from onDestroyView
     * until the next onCreateView.
     */
    var presenter: EditCategoryPagePresenter? = null
    private var feed: Feed? = null
    private var category: Category? = null

    private var lastRequest = 0

    /**
     * These four fields carry the presenter's image state from onDestroyView or a saved Bundle
     * into the next onCreateView, where they are replayed into the new presenter.
     */
    private var savedImageRemoved = false
    private var skipImage = false
    private var savedUri: Uri? = null
    private var savedUriTemp = false
    /**
     * Pixel size from R.dimen.profile_temp_size, used as both width and height when resizing
     * either image overload.
     */
    private var thumbnailSize: Int = 0
    /**
     * CREATE is also the fallback when the arguments carry no flow.
     */
    private var flow: CreateEditFlow = CreateEditFlow.CREATE

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Read before the presenter exists, so the size is set before setup or the replayed image
        // can reach updateImageView.
        thumbnailSize = requireContext().resources.getDimensionPixelSize(R.dimen.profile_temp_size)
        val rootView = inflater.inflate(R.layout.edit_profile_page_fragment, container, false)
        val obj = BaseStreamAction.getChannel(arguments)
        // A channel argument that is missing or not a Feed leaves feed null.
        feed = if (obj is Feed) obj else null
        category = ActionToEditCategory.getCategory(arguments)
        flow = ActionToEditCategory.getFlow(arguments) ?: CreateEditFlow.CREATE
        bindWidgetView(rootView)
        presenterBase = EditCategoryPagePresenter(this)
        presenter = presenterBase as EditCategoryPagePresenter
        presenter?.setup(category, feed, flow)

        // Restored values are applied after setup, so they take effect on top of what setup
        // derived from the arguments.
        if(savedInstanceState != null){
            savedImageRemoved = savedInstanceState.getBoolean(SAVED_IMAGE_REMOVED, false)
            skipImage = savedInstanceState.getBoolean(SAVED_SKIP_IMAGE, false)
            savedUri = savedInstanceState.getParcelable(SAVED_URI)
            savedUriTemp = savedInstanceState.getBoolean(SAVED_URI_TEMP, false)
        }

        // Replayed only when an image was chosen; a null URI leaves the presenter's image as setup
        // left it.
        if(savedUri != null) presenter?.updateSelectedImage(savedUri!!, savedUriTemp)

        if(savedImageRemoved) presenter?.setImageRemoved()

        // Always pushed, so a fresh start sets the skip flag to false explicitly.
        presenter?.setSkipNoImage(skipImage)

        return rootView
    }

    @SuppressLint("CheckResult")
    fun bindWidgetView(view: View) {
        edName = view.findViewById(R.id.et_name)
        tvNext = view.findViewById(R.id.tvNext)
        val llBack = view.findViewById<ImageButton>(R.id.llBack)
        tvTitle = view.findViewById(R.id.tvTitle)
        subTitle = view.findViewById(R.id.sub_title)
        layoutImage = view.findViewById(R.id.layout_image)
        updatePhoto = view.findViewById(R.id.update_photo)
        edName?.requestFocus()

        // The listeners hold this weak reference rather than the fragment, and do nothing once it
        // has been collected.
        val ref = WeakReference<EditCategoryPageFragment>(this)

        UiUtil.setOnClickListener(View.OnClickListener {
            ref.get()?.presenter?.showPhotoSelection()}, layoutImage, updatePhoto)

        tvNext?.setOnClickListener {
            ref.get()?.let { fragmentRef ->
                fragmentRef.presenter?.updateInformation(fragmentRef.edName?.text.toString())
            }
        }

        // The presenter's selected image is cleared before popping, so a picked but unsaved photo
        // is dropped.
        llBack.setOnClickListener {
            ref.get()?.let{ fragmentRef->
                fragmentRef.hideKeyboard()
                fragmentRef.presenter?.updateSelectedImage(null, false)
                fragmentRef.backAction()
            }
        }

        edName?.addTextChangedListener(object: TextWatcher {

            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Each edit asks the presenter again whether Next should be active, e.g. an empty
                // name versus one typed letter.
                ref.get()?.checkNextEnable(s.toString())
            }
        })

    }

    internal fun checkNextEnable(newValue: String){
        // Without a presenter the else branch runs, as if the text had been rejected.
        if(presenter != null && presenter?.checkNextEnable(newValue)!!) {
            tvNext?.isEnabled = true
            tvNext?.isSelected = true

        }
        else{
            tvNext?.isSelected = false
            tvNext?.isSelected = false
        }
    }

    override fun onDestroyView() {
        // Must run before presenter is set to null below; otherwise the image state would be lost
        // for the next onCreateView.
        presenter?.run {
            savedImageRemoved = this.isImageRemoved
            skipImage = this.isSkipNoImage()
            savedUri = this.selectedImage
            savedUriTemp = this.isSelectedImageTemp()
        }
        super.onDestroyView()
        edName = null
        tvNext = null
        tvTitle = null
        subTitle = null
        layoutImage = null
        presenter = null
        updatePhoto = null
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The presenter is null after onDestroyView; a save after that writes the fields captured
        // in onDestroyView.
        presenter?.run {
            savedImageRemoved = this.isImageRemoved
            skipImage = this.isSkipNoImage()
            savedUri = this.selectedImage
            savedUriTemp = this.isSelectedImageTemp()
        }
        outState.putParcelable(SAVED_URI, savedUri)
        outState.putBoolean(SAVED_URI_TEMP, savedUriTemp)
        outState.putBoolean(SAVED_IMAGE_REMOVED, savedImageRemoved)
        outState.putBoolean(SAVED_SKIP_IMAGE, skipImage)
    }

    /**
     * Called through the LengthFilterDetect installed in setInputLimit; the keyboard is hidden
     * before the error dialog is shown.
     */
    override fun onLimitReached(limit: Int) {
        hideKeyboard()
        showErrorDialog(getString(R.string.max_input_reached))
    }

    override fun setInputLimit(inputLimit: Int?) {
        // A limit replaces all filters with a single LengthFilterDetect, for example 30
        // characters; null installs an empty array, removing any earlier limit.
        if(inputLimit != null) {
            val ref = LengthFilterDetect(this, inputLimit)
            edName?.filters = arrayOf<InputFilter>(ref)
        } else {
            edName?.filters = arrayOf<InputFilter>()
        }
    }

    override fun hideKeyboard() {
        UiUtil.hideKeyboard(lifecycleActivity, edName)
    }

    override fun backAction() {
            popBack()
    }

    override fun endEditing() {
        // Calls popBackTo with false for the forum category management screen and then for the
        // forums screen, and finally pops once more.
        popBackTo(false, R.id.manageForumCategoriesFragment)
        popBackTo(false, R.id.feedForumsFragment)
        popBack()
    }

    override fun updateImageView(image: Uri?) {
        // The placeholder label is hidden as soon as an image is shown; the URI is loaded square
        // at thumbnailSize.
        updatePhoto?.visibility = View.GONE
        layoutImage?.run {
            FrescoHelper.loadInto(this).resize(ResizeOptions.forDimensions(thumbnailSize, thumbnailSize))
                    .uri(image).load()
        }
    }

    override fun setTitle(title: String) {
        tvTitle?.text = title
    }

    override fun setTextEdit(text: String?) {
        edName?.setText(text)
        // Places the caret after the text, e.g. at index 5 for "Books"; a null text leaves the
        // selection untouched.
        text?.run{ edName?.setSelection(text.length) }
    }

    override fun setButtonText(text: String) {
        tvNext?.text = text
    }

    override fun setSubTitle(text: String) {
        subTitle?.text = text
    }

    override fun updateImageView(image: String?, thumb64:String?) {
        // The string overload also uses the small image cache and passes thumb64 as the thumbnail,
        // alongside the full image.
        updatePhoto?.visibility = View.GONE
        layoutImage?.run {
            FrescoHelper.loadInto(this).cache(ImageRequest.CacheChoice.SMALL)
                    .resize(ResizeOptions.forDimensions(thumbnailSize, thumbnailSize))
                    .uri(image).thumbnail(thumb64).load()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.d(TAG, "requestCode  $requestCode" + "resultCode   " + resultCode)
        // 15 is the camera capture request
        if (requestCode == NestBuddyConstants.CAMERA_REQUEST && resultCode == Activity.RESULT_OK) {
            // After a successful camera capture, the current image file is sent to a circular crop
            // tagged REQUEST_IMAGE; with no current file, nothing happens.
            MediaManager.getInstance().run {
                this.getCurrentImageFile()?.run { navigate(ActionToCropImage(REQUEST_IMAGE, CropMode.CIRCULAR, Uri.fromFile(this), true)) }
            }
        }
        else super.onActivityResult(requestCode, resultCode, data)

    }

    override fun onPopBackResult(result: Bundle) {
        // A missing RESULT_REQUEST defaults to 0, which equals REQUEST_IMAGE, so a Bundle holding
        // only a RESULT_VALUE URI still updates the image; a missing URI is ignored.
        val requestKey = result.getInt("RESULT_REQUEST", 0)
        val uri: Uri? = result.getParcelable("RESULT_VALUE")
        val temp = result.getBoolean("RESULT_VALUE_TEMP")

        if(uri != null && requestKey == REQUEST_IMAGE) presenter?.updateSelectedImage(uri, temp)
        super.onPopBackResult(result)
    }

    override fun setTempImageVisibility(visibility: Int) {
        layoutImage?.visibility = visibility
    }

    override fun getEnterCategoryName(): String {
        return getString(R.string.edit_category_name)
    }

    override fun getNextText(): String {
        return getString(R.string.next)
    }

    override fun getUpdateText(): String {
        return getString(R.string.update)
    }

    override fun getEnterCategoryNameToContinue(): String {
        return getString(R.string.enter_cat_name)
    }

    fun imageUploadFailed(message: String){
        // Shows the message as a short Toast on the hosting activity.
        Toast.makeText(lifecycleActivity, message, Toast.LENGTH_SHORT).show()
    }

    override fun nextCategoryQuestion() {
        // In both buttons, a collected fragment makes the handler return false; otherwise it acts
        // and returns true.
        val ref = WeakReference(this)

        val popup = PopupUtils.Builder(requireContext(), PopupUtils.DialogType.POPUP)
                .body(getString(R.string.add_next_category))
                .button(PopupUtils.ButtonStyle.NORMAL, getString(R.string.yes)){
                    val fragmentRef = ref.get() ?: return@button false
                    // Yes asks the presenter to start another category; Finish just pops this
                    // screen.
                    fragmentRef.presenter?.addAnotherCategory()
                    true
                }
                .button(PopupUtils.ButtonStyle.NORMAL, getString(R.string.finish)){
                    val fragmentRef = ref.get() ?: return@button false
                    fragmentRef.popBack()
                    true
                }
                .build()

        registerDialog(popup).show()
    }

    override fun showPhotoQuestion() {
        val ref = WeakReference(this)

        // Yes opens the photo sheet without a remove option; No sets the skip flag and resubmits
        // the current name, so the presenter's next updateInformation sees skip set.
        val noImage = PopupUtils.Builder(requireContext(), PopupUtils.DialogType.POPUP)
                .title(getString(R.string.want_select_photo))
                .button(PopupUtils.ButtonStyle.OTHER, getString(R.string.yes), R.drawable.ic_default_icon_grey){
                    val fragmentRef = ref.get() ?: return@button false
                    fragmentRef.showImageUpdateDialog(false)
                    true
                }
                .button(PopupUtils.ButtonStyle.OTHER, getString(R.string.no)){
                    val fragmentRef = ref.get() ?: return@button false
                    fragmentRef.presenter?.setSkipNoImage(true)
                    fragmentRef.presenter?.updateInformation(fragmentRef.edName?.text.toString())
                    true
                }
                .build()

        registerDialog(noImage).show()
    }

    override fun showImageUpdateDialog(hasRemove: Boolean) {
        val ref = WeakReference(this)

        val popup = PopupUtils.Builder(requireContext(), PopupUtils.DialogType.SHEET)
                .title(getString(R.string.add_photo))
        // The remove option is added first, and only when asked for, so it heads the sheet above
        // the library, camera and cancel options.
        if(hasRemove){
            popup.button(PopupUtils.ButtonStyle.DANGER, requireContext().getString(R.string.remove_photo)){
                val fragmentRef = ref.get() ?: return@button false
                fragmentRef.presenter?.setImageRemoved()
                true
            }
        }

        popup.button(PopupUtils.ButtonStyle.NORMAL, requireContext().getString(R.string.photo_library)){

            val fragmentRef = ref.get() ?: return@button false
            // The library option requests READ_EXTERNAL_STORAGE and opens image selection with a
            // circular crop tagged REQUEST_IMAGE; a denial does nothing and errors are only
            // printed. The subscription is added to permissionRx.
            val rx = fragmentRef.permissionRx.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE, fragmentRef)
                    .subscribe({
                        if (it) navigate(ActionToSelectImage(REQUEST_IMAGE, CropMode.CIRCULAR))
                    }, {it.printStackTrace()})
            fragmentRef.permissionRx.add(rx)

            true
        }
        .button(PopupUtils.ButtonStyle.NORMAL, requireContext().getString(R.string.camera)){

            val fragmentRef = ref.get() ?: return@button false
            // The camera option requests the CAMERA permission and, if granted, calls openCamera;
            // the capture returns through onActivityResult.
            val rx = fragmentRef.permissionRx.checkPermission(Manifest.permission.CAMERA, fragmentRef)
                    .subscribe({
                        if (it) fragmentRef.openCamera()
                    }, {it.printStackTrace()})
            fragmentRef.permissionRx.add(rx)

            true
        }
        .button(getString(R.string.cancel))

        registerDialog(popup.build()).show()
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume while the view exists, bringing the keyboard back for the name
        // field.
        if (edName != null)
            UiUtil.showKeyboard(lifecycleActivity, edName)
    }

    companion object {
        /**
         * Tags both crop and selection navigations; onPopBackResult compares the returned
         * RESULT_REQUEST against it.
         */
        private const val REQUEST_IMAGE = 0
        private val TAG = EditCategoryPageFragment::class.java.simpleName

        /**
         * Bundle keys shared by onSaveInstanceState and onCreateView; a key that is absent on
         * restore reads as false or null.
         */
        private const val SAVED_IMAGE_REMOVED = "SAVED_IMAGE_REMOVED"
        private const val SAVED_SKIP_IMAGE = "SAVED_SKIP_IMAGE"
        private const val SAVED_URI = "SAVED_URI"
        private const val SAVED_URI_TEMP = "SAVED_URI_TEMP"
    }
}
