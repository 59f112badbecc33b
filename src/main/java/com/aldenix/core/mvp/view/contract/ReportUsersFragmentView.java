/*
 * Contract for a report users screen: callers push search results, switch between the empty view
 * and the list, give report outcomes, and refresh one row by its selected position.
 */
package com.aldenix.core.mvp.view.contract;

import com.aldenix.core.base.IBaseUiView;
import com.aldenix.core.model.User;

import java.util.List;

public interface ReportUsersFragmentView extends IBaseUiView
{
    void updateUserList(List<User> users);

    void cleanSearchVisibility(int visibility);

    void setEmptyView();

    void setUserList();

    void reportedUserAlready();

    void youSuccessfullyReported();

    void updateItem(int selectedUserPosition);
}
