/*
 * Declares a view that is handed a CropMode and the Bitmap to work on, both pushed in by the
 * caller.
 */
package com.aldenix.core.mvp.view.contract

import android.graphics.Bitmap
import com.aldenix.core.base.IBaseUiView
import com.aldenix.core.ui.navigation.actions.utils.CropMode

interface CropImageFragmentView: IBaseUiView {

    fun setCropMode(cropMode: CropMode)
    fun setupBitmap(bitmap: Bitmap)

}
