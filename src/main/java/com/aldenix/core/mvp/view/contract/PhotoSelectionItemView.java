/*
 * Item contract that receives one image as an Android Uri.
 */
package com.aldenix.core.mvp.view.contract;

import android.net.Uri;

public interface PhotoSelectionItemView
{
    void setImage(Uri uri);
}
