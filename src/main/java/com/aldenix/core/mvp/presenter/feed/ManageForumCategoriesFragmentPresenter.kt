/*
 * Backs a screen listing a feed's forum categories with search, create, edit and delete. setup
 * stores the feed and mode and applies a filter that hides the feed's general category.
 * startPresenter then opens a category monitor for that feed and loads its records into the sorted
 * proxy held by the ProxyStore passed in, and stopPresenter closes the monitor. setup must run
 * before startPresenter, or no feed id exists and nothing is loaded. The proxy comes from outside
 * the presenter, so its filter is reset to the default on destroy.
 */
package com.aldenix.core.mvp.presenter.feed

import com.aldenix.core.R
import com.aldenix.core.base.IBaseUiView
import com.aldenix.core.base.PresenterBase
import com.aldenix.core.config.Configs
import com.aldenix.core.managers.SHCategoryManager
import com.aldenix.core.managers.SHConnectivityManager
import com.aldenix.core.managers.utils.comparators.CategoryComparator
import com.aldenix.core.model.Category
import com.aldenix.core.model.Feed
import com.aldenix.core.monitor.CollectionMonitor
import com.aldenix.core.monitor.CollectionMonitorProxy
import com.aldenix.core.monitor.MonitorStore
import com.aldenix.core.mvp.view.contract.ManageForumCategoriesFragmentView
import com.aldenix.core.ui.navigation.actions.ActionToCategorySettings
import com.aldenix.core.ui.navigation.actions.ActionToEditCategory
import com.aldenix.core.ui.navigation.actions.ActionToFeedForums
import com.aldenix.core.ui.navigation.actions.utils.CreateEditFlow

import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.Locale
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

class ManageForumCategoriesFragmentPresenter
    (
    view: ManageForumCategoriesFragmentView,
    private var proxyStore: ProxyStore
) : PresenterBase(view)
{

    private var feed: Feed? = null
    // Opened lazily in startPresenter and closed and cleared in stopPresenter, so each restart
    // opens a fresh reference.
    private var feedCategoryMonitor: MonitorStore.Reference<String, CollectionMonitor.Record<String, Category>, SHCategoryManager.CategoryMonitor>? = null
    // Gates the row actions in opposite ways: in edit mode rows open settings but cannot be
    // deleted; otherwise rows can be deleted, except the general category.
    private var isEditMode = true

    val categoryProxy: CollectionMonitorProxy<String, Category>
        get() = proxyStore.categoryProxy

    fun setup(feed: Feed?, edit: Boolean)
    {
        getViewAs<ManageForumCategoriesFragmentView?>()?.let { viewAs ->
            this.feed = feed
            isEditMode = edit
            viewAs.setupAdapter(edit)
            categoryProxy.setFilter(defaultFilter)
        }
    }

    fun onSearchText(string: String)
    {
        getViewAs<ManageForumCategoriesFragmentView?>()?.let { viewAs ->
            val testString = string.lowercase(Locale.getDefault())

            // A blank query such as "   " restores the default filter instead of matching every
            // name.
            if (string.isBlank())
            {
                categoryProxy.setFilter(defaultFilter)
            }
            else
            {
                categoryProxy.setFilter(object : CollectionMonitorProxy.Filter<Category>
                {
                    override fun test(value: Category): Boolean
                    {
                        return !value.isFeedGeneral() && value.name.orEmpty().lowercase(Locale.getDefault()).contains(testString)
                    }
                })
            }
        }
    }

    private val defaultFilter = object : CollectionMonitorProxy.Filter<Category>
    {
        override fun test(value: Category): Boolean
        {
            return !value.isFeedGeneral()
        }
    }

    override fun destroyPresenter()
    {
        super.destroyPresenter()
        // Without this reset a search filter would stay on the shared proxy after the screen is
        // gone.
        categoryProxy.setFilter(defaultFilter)
    }


    override fun startPresenter(baseUiView: IBaseUiView)
    {
        super.startPresenter(baseUiView)

        val feedId = feed?.id

        // Skips when a monitor is already open or when setup has not supplied a feed.
        if (feedCategoryMonitor == null && feedId != null)
        {
            feedCategoryMonitor = SHCategoryManager.watchForCategories(feedId, true)
        }
        
        feedCategoryMonitor?.let {
            // Loads the monitor's current contents before subscribing to its eventSourceUi.
            categoryProxy.preload(it.get())
            categoryProxy.subscribe(it.get().eventSourceUi)
        }
    }

    override fun stopPresenter()
    {
        super.stopPresenter()
        feedCategoryMonitor?.close()
        feedCategoryMonitor = null
    }

    fun createCategory()
    {
        getViewAs<ManageForumCategoriesFragmentView?>()?.let { viewAs ->
            feed?.let { feed ->
                viewAs.navigate(
                    ActionToEditCategory(
                        SHCategoryManager.prepareFeedForumCategory(feed),
                        feed,
                        CreateEditFlow.CREATE
                    )
                )
            }
        }
    }

    fun editCategory(category: Category)
    {
        if (!isEditMode)
            return

        getViewAs<ManageForumCategoriesFragmentView?>()?.let { viewAs ->
            feed?.let { feed ->
                viewAs.navigate(
                    ActionToCategorySettings(category, feed)
                )
            }
        }
    }

    fun deleteCategory(category: Category)
    {
        feed?.let { feed ->
            getViewAs<ManageForumCategoriesFragmentView?>()?.let { viewAs ->
                if (!SHConnectivityManager.isNetworkAvailable)
                {
                    viewAs.showInternetConnectionErrorDialog()
                }
                else
                {
                    viewAs.hideKeyboard()

                    // A delete slower than Configs.OPERATION_TIMEOUT seconds fails with
                    // TimeoutException. doFinally runs after success or error alike, so the screen
                    // always leaves: it pops back to feedForumsFragment if that is on the stack,
                    // otherwise pops the settings screens and opens the feed's forums anew.
                    SHCategoryManager.deleteCategory(category)
                        .timeout(Configs.OPERATION_TIMEOUT.toLong(), TimeUnit.SECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(viewAs.operationHelper.getComposeCompletable())
                        .doFinally {
                            if (!viewAs.popBackTo(R.id.feedForumsFragment))
                            {
                                viewAs.popBackTo(true, R.id.feedSettingGroupFragment)
                                viewAs.popBackTo(true, R.id.manageCategoriesPageFragment)
                                viewAs.popBackTo(true, R.id.editCategoryPageFragment)
                                viewAs.navigate(ActionToFeedForums(feed))
                            }
                        }
                        .subscribe(
                            { }, {
                                // A timeout is treated as a connection problem; any other error
                                // gets the global dialog.
                                if (it is TimeoutException)
                                    view.showInternetConnectionErrorDialog()
                                else
                                    view.showGlobalErrorDialog()
                                it.printStackTrace()
                            })
                        .run { baseCompositeSubscription.add(this) }

                }
            }
        }
    }

    // Example: outside edit mode a normal category returns true, the feed's general category
    // false; in edit mode always false.
    fun canDelete(category: Category): Boolean = !isEditMode && !category.isFeedGeneral()

    // Holds the proxy sorted ascending by name with the general category first; it is passed in
    // from outside, so it can outlive a single presenter.
    class ProxyStore
    {
        private val categoryAsc = CategoryComparator(CategoryComparator.Mode.NAME_GENERAL_FIRST, CategoryComparator.Type.ASC)
        val categoryProxy = CollectionMonitorProxy<String, Category>(comparator = categoryAsc)
    }
}
