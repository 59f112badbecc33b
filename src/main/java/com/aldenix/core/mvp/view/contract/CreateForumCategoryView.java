/*
 * Forum category screen that switches among select, community and category modes for a given forum
 * and refills its drop-down from a Category list.
 */
package com.aldenix.core.mvp.view.contract;

import com.aldenix.core.base.IBaseUiView;
import com.aldenix.core.model.Category;
import com.aldenix.core.model.Forum;

import java.util.List;

public interface CreateForumCategoryView extends IBaseUiView {
    void showSelectMode(Forum forum);

    void showCommunityMode(Forum forum);

    void showCategoryMode(Forum forum);

    void updateDropDownList(List<Category> users);
}
