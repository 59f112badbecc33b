/*
 * Contract for profile image selection that takes the same album list and Cursor updates as the
 * photo library view.
 */
package com.aldenix.core.mvp.view.contract;

import android.database.Cursor;

import com.aldenix.core.base.IBaseUiView;
import com.aldenix.core.managers.utils.ContentUtils;

import java.util.List;

public interface ProfileImageFragmentView extends IBaseUiView
{
    void setAlbumList(List<ContentUtils.Album> albumList);

    void updateCursor(Cursor cursor);
}
