/*
 * Binds one item of a photo selection list by passing the URI at a given position to the item
 * view. The view is held through a WeakReference, so a discarded view is not kept alive and later
 * calls do nothing.
 */
package com.aldenix.core.mvp.presenter;

import android.net.Uri;

import com.aldenix.core.mvp.view.contract.PhotoSelectionItemView;

import java.lang.ref.WeakReference;
import java.util.List;

public class PhotoItemSelectionPresenter {
    private WeakReference<PhotoSelectionItemView> view;

    public PhotoItemSelectionPresenter(PhotoSelectionItemView view) {
        this.view = new WeakReference<>(view);
    }

    public void handleBinding(int i, List<Uri> source) {
        // An index past the end or a null entry leaves the view unchanged.
        if (i >= source.size()) {
            return;
        }

        Uri url = source.get(i);
        if (null != url) {
            setPhoto(url);
        }
    }

    private void setPhoto(Uri url) {
        PhotoSelectionItemView view = this.view.get();
        if (null == view) {
            return;
        }

        view.setImage(url);
    }
}
