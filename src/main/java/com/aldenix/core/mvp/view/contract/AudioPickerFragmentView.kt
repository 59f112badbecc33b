/*
 * Declares the calls a view accepts from its caller: a possibly null Cursor to show and a list of
 * ContentUtils.Album entries.
 */
package com.aldenix.core.mvp.view.contract

import android.database.Cursor
import com.aldenix.core.base.IBaseUiView
import com.aldenix.core.managers.utils.ContentUtils

interface AudioPickerFragmentView: IBaseUiView {

    fun updateCursor(cursor: Cursor?)
    fun setAlbumList(audioList: List<ContentUtils.Album>)

}
