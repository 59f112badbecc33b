/*
 * Row contract for a forward target that receives only a group name and an image URL string.
 */
package com.aldenix.core.mvp.view.contract;

public interface ForwardItemView
{
    void setGroupName(String name);

    void setGroupImage(String url);
}
