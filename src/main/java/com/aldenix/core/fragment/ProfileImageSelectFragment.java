/*
 * Lets the user pick an image from device media, shown in a three-column grid, with a drop-down of
 * albums that narrows the grid to one bucket. The presenter queries the content resolver and
 * reports back through updateCursor, which supplies the grid's rows, and setAlbumList, which
 * supplies the drop-down. The chosen bucket id is kept in savedBucketId, survives instance-state
 * saving, and is used for every media query. Tapping an image either returns its uri at once as a
 * result when cropping is off, or opens the crop screen. Either way it carries the request code,
 * crop mode and extra arguments read from this fragment's arguments. The fragment owns the latest
 * cursor and closes it when it is replaced or when the view is destroyed.
 */
package com.aldenix.core.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;

import com.aldenix.core.R;
import com.aldenix.core.adapter.AlbumMediaAdapter;
import com.aldenix.core.adapter.AlbumsListAdapter;
import com.aldenix.core.base.BaseFragment;
import com.aldenix.core.managers.utils.ContentUtils.Album;
import com.aldenix.core.model.Item;
import com.aldenix.core.mvp.presenter.ProfileImageFragmentPresenter;
import com.aldenix.core.mvp.view.contract.ProfileImageFragmentView;
import com.aldenix.core.ui.navigation.actions.ActionToCropImage;
import com.aldenix.core.ui.navigation.actions.ActionToSelectImage;
import com.aldenix.core.ui.navigation.actions.extra.ActionExtraArgs;
import com.aldenix.core.ui.navigation.actions.utils.CropMode;
import com.aldenix.core.ui.navigation.actions.utils.NavigationRequest;
import com.aldenix.core.views.BetterRecyclerView;

import java.lang.ref.WeakReference;
import java.util.List;

public class ProfileImageSelectFragment extends BaseFragment implements ProfileImageFragmentView, AlbumsListAdapter.OnSelectListener, AlbumMediaAdapter.SelectedItemInterface, AlbumMediaAdapter.OnMediaClickListener {
    /**
     * Bundle key under which savedBucketId is saved and restored.
     */
    private static final String SAVED_ID = "SAVED_ID";
    private static final String TAG = "ProfileImageSelectFragment";

    private BetterRecyclerView mRecyclerView;
    private AlbumMediaAdapter mAdapter;
    private ProfileImageFragmentPresenter presenter;

    private @Nullable Integer request;
    private CropMode cropMode;
    private ActionExtraArgs extraArgs;

    /**
     * Index into albumList of the album shown in the header; -1 until a non-empty album list
     * arrives.
     */
    private int currentAlbumPos = -1;
    private ViewGroup clAlbum = null;
    private ViewGroup albumFrame = null;
    private ListView lvAlbums = null;
    private TextView tvAlbumName = null;
    private List<Album> albumList = null;
    /**
     * Starts at -1, the same id that updateCurrentAlbum labels with the all-albums string; it is
     * changed only by a restored state or an album selection.
     */
    private long savedBucketId = -1;
    /**
     * Cursor last handed to the adapter, kept here so it can be closed on the next swap or in
     * onDestroyView.
     */
    private Cursor lastCursor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.photo_library_fragment, container, false);
        // request may be null; onMediaClick chooses the crop action constructor by checking it.
        request = ActionToSelectImage.getRequest(getArguments());
        cropMode = ActionToSelectImage.getCropMode(getArguments());
        extraArgs = ActionToSelectImage.getExtraArgs(getArguments());
        setPresenterBase(new ProfileImageFragmentPresenter(this));
        presenter = (ProfileImageFragmentPresenter) getPresenterBase();
        bindWidget(view);

        // Restoring the id before the first updateMedia call makes the initial query reload the
        // album chosen before recreation.
        if (savedInstanceState != null)
            savedBucketId = savedInstanceState.getLong(SAVED_ID, savedBucketId);

        presenter.setup(requireContext().getContentResolver());
        presenter.updateMedia(requireContext().getContentResolver(), savedBucketId);

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putLong(SAVED_ID, savedBucketId);
        super.onSaveInstanceState(outState);
    }

    private void bindWidget(View view) {
        // Every listener below reaches the fragment through this weak reference rather than
        // holding it strongly, and does nothing once it is cleared.
        WeakReference<ProfileImageSelectFragment> reference = new WeakReference<>(this);

        ImageView backButton = view.findViewById(R.id.llBack);
        mRecyclerView = view.findViewById(R.id.recyclerview);
        mAdapter = new AlbumMediaAdapter(requireActivity(), mRecyclerView);
        mAdapter.registerOnMediaClickListener(this);
        mAdapter.registerSelectedItem(this);
        GridLayoutManager layoutManager = new GridLayoutManager(getLifecycleActivity(), 3);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setItemAnimator(null);

        clAlbum = view.findViewById(R.id.clAlbum);
        tvAlbumName = view.findViewById(R.id.tvAlbumName);
        lvAlbums = view.findViewById(R.id.lvAlbums);
        albumFrame = view.findViewById(R.id.albumsFrame);

        // A touch on the grid while the album list is open closes the list and consumes the event,
        // so the touch cannot also select an image; otherwise it returns false and normal handling
        // continues.
        mRecyclerView.setOnTouchListener((v, event) -> {
            ProfileImageSelectFragment fragment = reference.get();
            if (fragment == null)
                return false;

            if (fragment.albumFrame.getVisibility() == View.VISIBLE) {
                fragment.albumFrame.setVisibility(View.GONE);
                return true;
            }
            return false;
        });

        clAlbum.setOnClickListener(v -> {
            ProfileImageSelectFragment fragment = reference.get();
            if (fragment == null)
                return;

            if (fragment.albumFrame.getVisibility() == View.GONE)
                fragment.albumFrame.setVisibility(View.VISIBLE);
            else
                fragment.albumFrame.setVisibility(View.GONE);
        });

        // Both stay hidden until setAlbumList delivers a non-empty list.
        clAlbum.setVisibility(View.GONE);
        albumFrame.setVisibility(View.GONE);

        backButton.setOnClickListener(v -> {
            ProfileImageSelectFragment fragment = reference.get();
            if (fragment == null)
                return;

            fragment.popBack();
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The adapter is detached from the recycler view before the references are dropped.
        mRecyclerView.setAdapter(null);
        mRecyclerView = null;
        mAdapter = null;
        clAlbum = null;
        tvAlbumName = null;
        albumList = null;

        if (lastCursor != null) {
            lastCursor.close();
            lastCursor = null;
        }
    }

    @Override
    public void updateCursor(Cursor cursor) {
        // After onDestroyView there is no adapter to own a late cursor, so it is closed at once
        // instead of leaking.
        if (mAdapter == null) {
            if (cursor != null)
                cursor.close();
            return;
        }
        // The new cursor is given to the adapter before the previous one is closed.
        mAdapter.swapCursor(cursor);
        if (lastCursor != null)
            lastCursor.close();
        lastCursor = cursor;
    }

    @Override
    public void setAlbumList(List<Album> albumList) {
        // Results arriving after onDestroyView are ignored.
        if (clAlbum == null)
            return;

        if (albumList.isEmpty()) {
            currentAlbumPos = -1;
            clAlbum.setVisibility(View.GONE);
        } else {
            // Picks the album whose id equals savedBucketId and falls back to the first one. With
            // ids [-1, 12, 40] and a saved id of 40 this gives position 2; a saved id of 99 gives
            // 0.
            currentAlbumPos = 0;
            int index = 0;
            for (Album album : albumList) {
                if (album.getId() == savedBucketId) {
                    currentAlbumPos = index;
                    break;
                }
                index++;
            }
            clAlbum.setVisibility(View.VISIBLE);
        }
        AlbumsListAdapter adapter = new AlbumsListAdapter(albumList);
        adapter.setOnSelectListener(this);
        lvAlbums.setAdapter(adapter);
        adapter.setSelected(currentAlbumPos);

        // On the first delivery this.albumList is still null, so only the label is set, because
        // onCreateView already queried media for savedBucketId. Later deliveries also re-query the
        // selected album.
        boolean selectionChanged = this.albumList != null;
        this.albumList = albumList;
        updateCurrentAlbum(selectionChanged);
    }

    @Override
    public void onAlbumItemSelected(AlbumsListAdapter adapter, Album album, int pos) {
        // The id is stored even when the same position is picked again, so it is what
        // onSaveInstanceState writes.
        savedBucketId = album.getId();

        // Media is reloaded only when the position actually changes.
        if (pos != currentAlbumPos) {
            currentAlbumPos = pos;
            adapter.setSelected(pos);
            updateCurrentAlbum(true);
        }

        albumFrame.setVisibility(View.GONE);
    }

    private void updateCurrentAlbum(boolean animate) {
        if (albumList == null)
            return;
        // Guards the -1 left by an empty list, as well as any index beyond the list.
        if ((currentAlbumPos < 0) || (currentAlbumPos >= albumList.size()))
            return;

        Album currentAlbum = albumList.get(currentAlbumPos);

        // Id -1 gets the localized all-albums label instead of the album's own name.
        if (currentAlbum.getId() == -1)
            tvAlbumName.setText(getString(R.string.album_name_all));
        else
            tvAlbumName.setText(currentAlbum.getName());

        // Despite its name, animate only decides whether media is re-queried for this album.
        if (animate)
            presenter.updateMedia(requireContext().getContentResolver(), currentAlbum.getId());
    }

    @Override
    public void onPopBackResult(Bundle bundle) {
        // Passes the received bundle on as this fragment's own result before the base handling
        // runs.
        popBackWithResult(bundle);
        super.onPopBackResult(bundle);
    }

    @Override
    public int getSelectedPosition(Item item, int pos) {
        // Returns -1 for every item and position.
        return -1;
    }

    @Override
    public void onMediaClick(Item item, int pos) {
        // With the album list open, the first tap only closes it and selects nothing.
        if (albumFrame.getVisibility() == View.VISIBLE) {
            albumFrame.setVisibility(View.GONE);
            return;
        }

        if (item == null || item.uri == null) {
            return;
        }

        // NO_CROP returns the uri straight to the caller; every other mode opens the crop screen.
        // The constructor that takes a request code is used only when request is non-null.
        if (cropMode == CropMode.NO_CROP) {
            popBackWithResult(NavigationRequest.buildResult(item.uri, false, request, extraArgs));
        } else {
            if (request != null) {
                navigate(new ActionToCropImage(request, cropMode, item.uri, false).extraArgs(extraArgs));
            } else {
                navigate(new ActionToCropImage(cropMode, item.uri, false).extraArgs(extraArgs));
            }
        }
    }
}
