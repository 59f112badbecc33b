/*
 * Backs a photo library screen. setup loads the photo and video albums once and hands the album
 * list to the view. updateMedia loads one album's media as a cursor, cancelling any earlier load,
 * and passes the cursor to the view. openGalleryFragment opens the chosen gallery in SEND mode.
 * destroyPresenter closes a cursor that was loaded but never delivered and disposes of the pending
 * load.
 */
package com.aldenix.core.mvp.presenter;

import android.content.ContentResolver;
import android.database.Cursor;

import com.aldenix.core.base.PresenterBase;
import com.aldenix.core.managers.utils.ContentUtils;
import com.aldenix.core.model.Gallery;
import com.aldenix.core.mvp.view.contract.PhotoLibraryFragmentView;
import com.aldenix.core.ui.navigation.actions.ActionToGallery;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.List;

public class PhotoLibraryFragmentPresenter extends PresenterBase {
    private final String TAG = PhotoLibraryFragmentPresenter.class.getSimpleName();

    /**
     * Holds a loaded media cursor only between its arrival and its delivery to the view, so
     * destroyPresenter can close it if delivery never happens.
     */
    private Cursor savedCursor = null;
    /**
     * Kept apart from baseCompositeSubscription so that each updateMedia call can cancel only the
     * previous media load.
     */
    private Disposable loadDisposable = null;

    public PhotoLibraryFragmentPresenter(PhotoLibraryFragmentView view) {
        super(view);
    }

    public void setup(ContentResolver resolver) {
        PhotoLibraryFragmentView view = (PhotoLibraryFragmentView) getViewAs();
        if (null == view) {
            return;
        }

        Disposable disposable = ContentUtils.
                loadAlbums(resolver, ContentUtils.LoadType.PHOTO_AND_VIDEO)
                .map(
                        cursor -> {
                            List<ContentUtils.Album> result = ContentUtils.cursorToAlbums(cursor);
                            // Closed right after conversion, since only the album list is passed
                            // on.
                            cursor.close();
                            return result;
                        }
                )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        albums -> {
                            view.setAlbumList(albums);
                        },
                        error -> {
                        }
                );
        baseCompositeSubscription.add(disposable);
    }

    public void updateMedia(ContentResolver resolver, long bucketId) {
        PhotoLibraryFragmentView view = (PhotoLibraryFragmentView) getViewAs();
        if (null == view) {
            return;
        }

        // Disposing the earlier load ensures that, after quickly switching albums, only the most
        // recent bucket's cursor reaches the view.
        if (loadDisposable != null) {
            loadDisposable.dispose();
        }
        loadDisposable = ContentUtils.
                loadMedia(resolver, ContentUtils.LoadType.PHOTO_AND_VIDEO, bucketId)
                .doOnSuccess(cursor -> savedCursor = cursor)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(view.getOperationHelper().getComposeSingle())
                .subscribe(
                        data -> {
                            // Ownership passes to the view, so the field is cleared to keep
                            // destroyPresenter from closing a cursor the view is using.
                            savedCursor = null;
                            view.updateCursor(data);
                        },
                        error -> {
                        }
                );
    }

    public void openGalleryFragment(Gallery gallery) {
        getView().navigate(new ActionToGallery(gallery, ActionToGallery.Type.SEND));
    }

    @Override
    public void destroyPresenter() {
        // Runs before super.destroyPresenter, so the undelivered cursor is closed and the load
        // cancelled even if later teardown fails.
        if (savedCursor != null) {
            savedCursor.close();
            savedCursor = null;
        }
        if (loadDisposable != null) {
            loadDisposable.dispose();
            loadDisposable = null;
        }
        super.destroyPresenter();
    }
}
