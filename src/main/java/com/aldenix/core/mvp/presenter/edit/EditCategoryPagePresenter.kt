/*
 * Drives the name and icon step of creating or editing a feed forum category. setup fills the view
 * from the category. showPhotoSelection and updateSelectedImage manage the chosen image and
 * whether this presenter owns its file. checkNextEnable gates the button. updateInformation
 * validates the name, then in CREATE passes the category, feed and image URI string on to the
 * description page, which does the upload. In edit it saves at once with a timeout and ends
 * editing.
 */
package com.aldenix.core.mvp.presenter.edit

import android.net.Uri
import com.aldenix.core.base.PresenterBase
import com.aldenix.core.config.Configs
import com.aldenix.core.config.Limits
import com.aldenix.core.managers.SHCategoryManager
import com.aldenix.core.managers.SHConnectivityManager
import com.aldenix.core.managers.utils.MediaUtils
import com.aldenix.core.model.Category
import com.aldenix.core.model.Feed
import com.aldenix.core.mvp.view.contract.EditCategoryPageFragmentView
import com.aldenix.core.ui.navigation.actions.ActionToEditCategory
import com.aldenix.core.ui.navigation.actions.ActionToEditCategoryDescription
import com.aldenix.core.ui.navigation.actions.utils.CreateEditFlow
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

class EditCategoryPagePresenter (view: EditCategoryPageFragmentView) : PresenterBase(view)
{

    private var category: Category? = null
    private var feed: Feed? = null
    /**
     * URI of an image picked on this page; null means none was picked, and it can be read from
     * outside but is set only here.
     */
    var selectedImage: Uri? = null
        private set
    private var flow: CreateEditFlow = CreateEditFlow.CREATE
    /**
     * True when selectedImage points to a file this presenter must delete, either when it is
     * replaced or after a successful upload.
     */
    private var selectedImageTemp = false
    /**
     * Set only by setImageRemoved and readable from outside.
     */
    var isImageRemoved = false
        private set
    /**
     * Stored by setSkipNoImage and returned by isSkipNoImage; no other method here reads it.
     */
    private var skipNoImage = false

    fun setSkipNoImage(skipImage: Boolean)
    {
        skipNoImage = skipImage
    }

    fun isSkipNoImage() = skipNoImage

    fun isSelectedImageTemp() = selectedImageTemp

    /**
     * If the view is gone it returns before storing anything, so every field keeps its default.
     */
    fun setup(category: Category?, feed: Feed?, flow: CreateEditFlow)
    {
        val view = this.getViewAs<EditCategoryPageFragmentView>() ?: return

        this.category = category
        this.feed = feed
        this.flow = flow

        view.setTitle(view.getEnterCategoryName())

        if (flow === CreateEditFlow.CREATE)
            view.setButtonText(view.getNextText())
        else
            view.setButtonText(view.getUpdateText())

        view.setTextEdit(category?.name)
        view.setInputLimit(Limits.CATEGORY_NAME)

        // Shows the category's current icon and thumb64 until a new image is picked.
        view.updateImageView(category?.icon, category?.thumb64)
    }

    /**
     * Pops this page once and opens a fresh create page with a newly prepared category; it does
     * nothing without a feed.
     */
    fun addAnotherCategory()
    {
        if(feed!=null)
        {
            val view = this.getViewAs<EditCategoryPageFragmentView>() ?: return

            view.popBack()
            view.navigate(ActionToEditCategory(SHCategoryManager.prepareFeedForumCategory(feed!!), feed!!, CreateEditFlow.CREATE))
        }
    }

    /**
     * CREATE needs only a non-empty name. Edit also needs a new name or a picked image, e.g. name
     * "Cats" with "Cats" typed gives false, or true once an image is picked. Whitespace-only text
     * passes here but is rejected by updateInformation.
     */
    fun checkNextEnable(newText: String): Boolean
    {
        return if (category != null)
        {
            if (flow === CreateEditFlow.CREATE)
                newText.isNotEmpty()
            else
            {
                newText.isNotEmpty() && (category!!.name != newText || selectedImage != null)
            }
        }
        else false
    }

    /**
     * Called when User clicked on Next Button
     */
    fun updateInformation(name: String?)
    {
        if(feed!=null)
        {
            val view = this.getViewAs<EditCategoryPageFragmentView>() ?: return

            if(category!=null)
            {
                // A blank name stops before the network check and leaves the category's name
                // untouched.
                if(name.isNullOrBlank())
                {
                    view.showErrorDialog(view.getEnterCategoryNameToContinue())
                    return
                }

                if (!SHConnectivityManager.isNetworkAvailable)
                {
                    view.showInternetConnectionErrorDialog()
                    return
                }

                // The name is assigned only after both checks pass.
                category!!.name = name

                view.hideKeyboard()

                // Nothing is saved in CREATE; the description page receives the image as a string
                // and uploads everything.
                if (flow === CreateEditFlow.CREATE)
                    view.navigate(ActionToEditCategoryDescription(category!!, feed!!, selectedImage?.toString(), CreateEditFlow.CREATE))
                else
                {
                    // Edit saves the name and any picked image now, passing false for the image
                    // flag; the timeout is longer when an image is sent.
                    val compositeDisposable = SHCategoryManager.updateFeedForumCategory(category!!, selectedImage, false)
                            .timeout((if(selectedImage==null) Configs.OPERATION_TIMEOUT else Configs.LONG_OPERATION_TIMEOUT).toLong(), TimeUnit.SECONDS)
                            .observeOn(AndroidSchedulers.mainThread())
                            .compose(view.operationHelper.getComposeCompletable())
                            .subscribe(
                                    {
                                        // A temporary image file is deleted after a successful
                                        // upload and cleared so it cannot be deleted twice.
                                        if (selectedImageTemp)
                                        {
                                            MediaUtils.getInstance().deleteMedia(selectedImage)
                                            selectedImage = null
                                        }

                                        view.endEditing()
                                    },
                                    {
                                        if(it is TimeoutException)
                                            view.showInternetConnectionErrorDialog()
                                        else
                                            view.showGlobalErrorDialog()

                                        it.printStackTrace()
                                    })

                    baseCompositeSubscription.add(compositeDisposable)
                }
            }
        }
    }

    fun showPhotoSelection()
    {
        val view = this.getViewAs<EditCategoryPageFragmentView>() ?: return
        // Removal is offered only for an image picked here.
        view.showImageUpdateDialog(selectedImage != null)
    }

    /**
     * Deletes the previous file first if this presenter owned it, so at most one temporary file is
     * held. shouldDelete marks whether the new one is owned. The fields are updated even when the
     * view is gone.
     */
    fun updateSelectedImage(uri: Uri?, shouldDelete: Boolean)
    {
        if(selectedImage!=null && selectedImageTemp)
            MediaUtils.deleteMedia(selectedImage!!)

        selectedImage = uri
        selectedImageTemp = shouldDelete

        val view = this.getViewAs<EditCategoryPageFragmentView>() ?: return
        view.updateImageView(uri)
    }

    /**
     * Restores the category's stored icon in the view and sets the flag; selectedImage is not
     * cleared.
     */
    fun setImageRemoved()
    {
        val view = this.getViewAs<EditCategoryPageFragmentView>() ?: return
        view.updateImageView(category?.icon, category?.thumb64)
        isImageRemoved =true
    }
}
