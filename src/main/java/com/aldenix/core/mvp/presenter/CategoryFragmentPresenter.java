/*
 * Presenter for a category screen. setup stores the category and its feed, and both open methods
 * navigate to an editor in the EDIT flow using those stored values. setup therefore has to run
 * first.
 */
package com.aldenix.core.mvp.presenter;

import com.aldenix.core.base.IBaseUiView;
import com.aldenix.core.base.PresenterBase;
import com.aldenix.core.model.Category;
import com.aldenix.core.model.Feed;
import com.aldenix.core.ui.navigation.actions.ActionToEditCategory;
import com.aldenix.core.ui.navigation.actions.ActionToEditCategoryDescription;
import com.aldenix.core.ui.navigation.actions.utils.CreateEditFlow;

public class CategoryFragmentPresenter extends PresenterBase {

    private final String TAG = CategoryFragmentPresenter.class.getSimpleName();

    private Category category;
    private Feed feed;


    public CategoryFragmentPresenter(IBaseUiView view) {
        super(view);
    }

    public void setup(Category category, Feed feed)
    {
        this.category = category;
        this.feed = feed;

        IBaseUiView view = getViewAs();
        if (view == null)
            return;
    }

    /**
     * Opens the description editor for the stored category and feed.
     */
    public void openEditDescription() {
        getView().navigate(new ActionToEditCategoryDescription(category,feed, CreateEditFlow.EDIT));
    }

    /**
     * Opens the full category editor with the same stored category and feed.
     */
    public void openEditCategoryPage()
    {
        getView().navigate(new ActionToEditCategory(category,feed, CreateEditFlow.EDIT));
    }
}
