/*
 * Contract for user search that receives result lists and an int visibility for the clean-search
 * control.
 */
package com.aldenix.core.mvp.view.contract;

import com.aldenix.core.base.IBaseUiView;
import com.aldenix.core.model.User;

import java.util.List;

public interface SearchUsersFragmentView extends IBaseUiView
{
    void updateUserList(List<User> users);

    void cleanSearchVisibility(int visibility);
}
