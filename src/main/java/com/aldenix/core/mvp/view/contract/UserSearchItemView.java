/*
 * Row contract for a user search result that takes a name and one image URL.
 */
package com.aldenix.core.mvp.view.contract;

public interface UserSearchItemView
{
    void setUserName(String name);

    void setUserImage(String url);
}
