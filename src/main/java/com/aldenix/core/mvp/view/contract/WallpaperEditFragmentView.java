/*
 * Contract for wallpaper editing: callers set up the selector for background and header background
 * requests, select or clear an item by adapter position, and request either background.
 */
package com.aldenix.core.mvp.view.contract;

import com.aldenix.core.base.IBaseUiView;

public interface WallpaperEditFragmentView extends IBaseUiView
{
    void selectWpItem(int adapterPosition);

    void setupWpSelector(boolean requestBg, boolean requestHeaderBg);

    void requestBackground();

    void requestHeaderBackground();

    void clearWpItem();
}
