/*
 * Runs the description step of creating or editing a feed forum category. setup must run first: it
 * stores the category, feed, image string and flow, and fills the view. updateInformation copies
 * the typed text into the category and checks the network. It then uploads through
 * SHCategoryManager.updateFeedForumCategory with a timeout and either moves to the next question
 * (CREATE) or ends editing. addAnotherCategory and openManageCategoriesProfileFragment handle
 * navigation afterwards, and each does nothing without a feed.
 */
package com.aldenix.core.mvp.presenter.edit

import android.net.Uri
import com.aldenix.core.R
import com.aldenix.core.base.PresenterBase
import com.aldenix.core.config.Configs
import com.aldenix.core.config.Limits
import com.aldenix.core.managers.SHCategoryManager
import com.aldenix.core.managers.SHConnectivityManager
import com.aldenix.core.managers.utils.MediaUtils
import com.aldenix.core.model.Category
import com.aldenix.core.model.Feed
import com.aldenix.core.mvp.view.contract.EditCategoryDescriptionPageFragmentView
import com.aldenix.core.ui.navigation.actions.ActionToEditCategory
import com.aldenix.core.ui.navigation.actions.ActionToFeedForums
import com.aldenix.core.ui.navigation.actions.utils.CreateEditFlow
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

class EditCategoryDescriptionPagePresenter(view : EditCategoryDescriptionPageFragmentView) : PresenterBase(view)
{
    /**
     * Set by setup and changed by updateInformation; while null, updateInformation does nothing
     * and checkNextEnable returns false.
     */
    private var category: Category? = null
    private var feed: Feed? = null
    /**
     * String form of the image URI handed over from the name page; it is parsed back into a Uri
     * for upload, and whether it is null picks the timeout.
     */
    private var selectedImage: String? = null
    private var flow: CreateEditFlow = CreateEditFlow.CREATE
    private var selectedImageTemp = false
    private var isImageRemoved = false
    private var skipNoImage = false

    /**
     * If the view is gone it returns before storing anything, so every field keeps its default.
     */
    fun setup(category: Category?, feed: Feed?, selectedImage: String?, flow: CreateEditFlow)
    {
        val view = this.getViewAs<EditCategoryDescriptionPageFragmentView>() ?: return

        this.category = category
        this.feed = feed
        this.selectedImage = selectedImage
        this.flow = flow

        view.setTitle(view.getEnterCategoryDesc())

        if (flow === CreateEditFlow.CREATE)
            view.setButtonText(view.getFinishText())
        else
            view.setButtonText(view.getUpdateText())

        view.setTextEdit(category?.description)
        view.setInputLimit(Limits.CATEGORY_DESCRIPTION)
    }

    /**
     * Unwinds the back stack to the name page, then opens a fresh name page with a newly prepared
     * category in CREATE, so the new flow does not stack on the finished screens.
     */
    fun addAnotherCategory()
    {
        if(feed!=null)
        {
            val view = this.getViewAs<EditCategoryDescriptionPageFragmentView>() ?: return

            view.popBackTo(true, R.id.editCategoryPageFragment)
            view.navigate(ActionToEditCategory(SHCategoryManager.prepareFeedForumCategory(feed!!), feed!!, CreateEditFlow.CREATE))
        }
    }

    fun openManageCategoriesProfileFragment()
    {
        if(feed!=null)
        {
            val view = this.getViewAs<EditCategoryDescriptionPageFragmentView>() ?: return

            // The single-argument popBackTo reports success; if the feed forums page is already on
            // the stack, popping to it is all that is needed.
            if(!view.popBackTo(R.id.feedForumsFragment))
            {
                // Feed forums is not in the back stack: clear the edit screens and open it
                view.popBackTo(true, R.id.feedSettingGroupFragment)
                view.popBackTo(true, R.id.manageCategoriesPageFragment)
                view.popBackTo(true, R.id.editCategoryPageFragment)

                view.navigate(ActionToFeedForums(feed!!))
            }
        }
    }

    /**
     * Called when User clicked on Next Button, saves the category with its description
     */
    fun updateInformation(name: String?)
    {
        val view = this.getViewAs<EditCategoryDescriptionPageFragmentView>() ?: return

        if(category!=null)
        {
            // A blank or null entry keeps the existing description, so "   " still saves the
            // category unchanged.
            if(!name.isNullOrBlank())
                category!!.description = name

            // The description is assigned before this check, so it stays on the category object
            // even when the save is refused offline.
            if (!SHConnectivityManager.isNetworkAvailable)
            {
                view.showInternetConnectionErrorDialog()
                return
            }

            view.hideKeyboard()

            val mediaUrl = if(selectedImage!=null) Uri.parse(selectedImage) else null
            // useImage is true only in CREATE, where the image chosen on the name page arrives
            // here; an upload with an image gets the longer timeout.
            val compositeDisposable = SHCategoryManager.updateFeedForumCategory(category!!, mediaUrl, useImage =  flow == CreateEditFlow.CREATE)
                    .timeout((if(selectedImage==null) Configs.OPERATION_TIMEOUT else Configs.LONG_OPERATION_TIMEOUT).toLong(), TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(view.operationHelper.getComposeCompletable())
                    .subscribe(
                            {
                                // A temporary image file is deleted after a successful upload and
                                // cleared so it cannot be deleted twice.
                                if (selectedImageTemp)
                                {
                                    MediaUtils.getInstance().deleteMedia(selectedImage)
                                    selectedImage = null
                                }

                                if (flow === CreateEditFlow.CREATE)
                                    view.nextCategoryQuestion()
                                else
                                    view.endEditing()
                            },
                            {
                                // A timeout is reported as a connection problem; any other failure
                                // gets the generic error dialog.
                                if(it is TimeoutException)
                                    view.showInternetConnectionErrorDialog()
                                else
                                    view.showGlobalErrorDialog()

                                it.printStackTrace()
                            })

            // Registered with the base class's composite, so the request is held with the
            // presenter's other subscriptions.
            baseCompositeSubscription.add(compositeDisposable)
        }
    }

    /**
     * In CREATE the button is always enabled because an empty description is allowed; in edit it
     * needs a change, e.g. description "Pets" with "Pets" typed gives false.
     */
    fun checkNextEnable(newText: String): Boolean
    {
        return if (category != null)
        {
            if (flow === CreateEditFlow.CREATE)
                true
            else
            {
                category!!.description != newText
            }
        }
        else false
    }
}
