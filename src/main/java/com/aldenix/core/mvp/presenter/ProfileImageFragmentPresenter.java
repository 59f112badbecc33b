/*
 * Loads the device's photo albums, and the photos of one chosen album, through the content
 * resolver and hands them to the view. `setup` loads the album list once, converting the cursor to
 * a list and closing it. `updateMedia` cancels any earlier media load and delivers a live cursor.
 * `destroyPresenter` closes a cursor that was loaded but not yet handed to the view, and disposes
 * the pending load.
 */
package com.aldenix.core.mvp.presenter;

import android.content.ContentResolver;
import android.database.Cursor;

import com.aldenix.core.base.IBaseUiView;
import com.aldenix.core.base.PresenterBase;
import com.aldenix.core.managers.utils.ContentUtils;
import com.aldenix.core.mvp.view.contract.ProfileImageFragmentView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.List;

public class ProfileImageFragmentPresenter extends PresenterBase {
    private final String TAG = ProfileImageFragmentPresenter.class.getSimpleName();
    private Disposable loadDisposable = null;
    /**
     * Holds a media cursor from the moment loading succeeds until the view receives it, so
     * `destroyPresenter` can close a cursor that nobody else owns.
     */
    private Cursor savedCursor = null;

    public ProfileImageFragmentPresenter(ProfileImageFragmentView view){
        super(view);
    }

    public void setup(ContentResolver resolver) {
        ProfileImageFragmentView view = getViewAs();
        if(null == view) {
            return;
        }

        Disposable subscribe = ContentUtils.loadAlbums(resolver, ContentUtils.LoadType.PHOTO)
                .map((cursor) -> {
                    List<ContentUtils.Album> list = ContentUtils.cursorToAlbums(cursor);
                    // The cursor is closed as soon as it has been converted to the album list,
                    // because only the list reaches the view. Load errors are dropped.
                    cursor.close();
                    return list;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(view::setAlbumList, (ignore) -> {
                });
        baseCompositeSubscription.add(subscribe);
    }

    public void updateMedia(ContentResolver resolver, long albumId) {
        ProfileImageFragmentView view = getViewAs();
        if(null == view) {
            return;
        }

        // Disposes the previous load so only the most recently chosen album's cursor reaches the
        // view. This disposable lives outside the base composite and is disposed in
        // `destroyPresenter`.
        if (loadDisposable != null) {
            loadDisposable.dispose();
        }

        loadDisposable = ContentUtils.loadMedia(resolver, ContentUtils.LoadType.PHOTO, albumId)
                .doOnSuccess((c) -> savedCursor = c)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(view.getOperationHelper().<Cursor>getComposeSingle())
                .subscribe((album) -> {
                    // The view now owns the cursor, so it is cleared here to keep
                    // `destroyPresenter` from closing a cursor the view is using.
                    savedCursor = null;

                    view.updateCursor(album);
                }, (ignored) -> {
                    //on error
                });
    }

    @Override
    public void startPresenter(IBaseUiView view) {
        super.startPresenter(view);
    }

    @Override
    public void destroyPresenter() {
        if(null != savedCursor) {
            savedCursor.close();
            savedCursor = null;
        }

        if(null != loadDisposable) {
            loadDisposable.dispose();
            loadDisposable = null;
        }
        super.destroyPresenter();
    }
}
