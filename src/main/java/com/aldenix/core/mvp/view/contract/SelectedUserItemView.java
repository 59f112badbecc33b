/*
 * Row contract for a selected user that takes a name and separate thumbnail and original image
 * strings.
 */
package com.aldenix.core.mvp.view.contract;

public interface SelectedUserItemView
{
    void setUserName(String name);

    void setUserImage(String thumb, String orig);
}
