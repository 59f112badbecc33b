/*
 * Contract for a photo library screen: callers hand it an Android Cursor to display and the list
 * of ContentUtils albums.
 */
package com.aldenix.core.mvp.view.contract;

import android.database.Cursor;

import com.aldenix.core.base.IBaseUiView;
import com.aldenix.core.managers.utils.ContentUtils;

import java.util.List;

public interface PhotoLibraryFragmentView extends IBaseUiView
{
    void updateCursor(Cursor cursor);

    void setAlbumList(List<ContentUtils.Album> albumList);
}
