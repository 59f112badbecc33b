/*
 * A media picker that shows device media in a three-column grid, lets the user switch albums from
 * a drop-down list, and turns the tapped items into a Gallery that the Done button hands to the
 * presenter. onCreateView creates the presenter, binds the views and reads the recorded media,
 * caption and stream from the arguments. It then asks the presenter for the albums and for the
 * media of the saved bucket, and the answers come back through setAlbumList and updateCursor. The
 * selection is kept both as an ordered list and as an id set, and getSelectedPosition uses them to
 * give the adapter each item's selection order.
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

import androidx.recyclerview.widget.GridLayoutManager;

import com.aldenix.core.R;
import com.aldenix.core.adapter.AlbumMediaAdapter;
import com.aldenix.core.adapter.AlbumsListAdapter;
import com.aldenix.core.base.BaseFragment;
import com.aldenix.core.config.Limits;
import com.aldenix.core.managers.utils.ContentUtils;
import com.aldenix.core.managers.utils.MediaUtils;
import com.aldenix.core.model.Gallery;
import com.aldenix.core.model.Item;
import com.aldenix.core.model.base.StreamBase;
import com.aldenix.core.mvp.presenter.PhotoLibraryFragmentPresenter;
import com.aldenix.core.mvp.view.contract.PhotoLibraryFragmentView;
import com.aldenix.core.ui.navigation.NavigationAction;
import com.aldenix.core.ui.navigation.actions.ActionToPhotoLibrary;
import com.aldenix.core.ui.navigation.actions.base.BaseStreamAction;
import com.aldenix.core.views.BetterRecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PhotoLibraryFragment extends BaseFragment implements PhotoLibraryFragmentView,
		AlbumsListAdapter.OnSelectListener, AlbumMediaAdapter.SelectedItemInterface,
		AlbumMediaAdapter.OnMediaClickListener {
	private static final String TAG = "PhotoLibraryFragment";
	private static final String SAVED_ID = "SAVED_ID";

	/**
	 * Index into albumList of the album on screen. It is -1 when there is at most one album, and
	 * then updateCurrentAlbum does nothing.
	 */
	private int currentAlbumPos = -1;
	/**
	 * Ids of the selected items, kept in step with mSelected so that membership checks never scan
	 * the list.
	 */
	private Set<Long> mSelectedIds;

	
	// UI
	private ViewGroup clAlbum = null;
	private ViewGroup albumFrame = null;
	private ListView lvAlbums = null;
	private TextView tvAlbumName = null;
	private TextView tvDone;
	private BetterRecyclerView mRecyclerView;
	
	// Var
	private boolean allowMultipleSelection = true;
	/**
	 * Selected items in tap order; an item's index here is the selection number the grid shows for
	 * it.
	 */
	private ArrayList<Item> mSelected;
	private List<ContentUtils.Album> albumList = null;
	/**
	 * Bucket id of the chosen album, saved across recreation. It is used both to load media and to
	 * find the album's position once the list arrives.
	 */
	private long savedBucketId = -1;
	/**
	 * Cursor the adapter is showing. This fragment owns it and closes it when it is replaced or
	 * when the view is destroyed.
	 */
	private Cursor lastCursor;
	
	// Mvp
	
	private PhotoLibraryFragmentPresenter presenter;
	
	// Navigation

	private AlbumMediaAdapter mAdapter;
	/**
	 * Media passed in through the arguments. When present it limits selection to a single item and
	 * is attached to every media entry built on Done.
	 */
	private MediaUtils.MediaData mRecorded = null;
	private String mediaCaption = null;
	private StreamBase streamBase;
	
	// Lifecycle

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.photo_library_fragment, container, false);

		// presenter setup
		setPresenterBase(new PhotoLibraryFragmentPresenter(this));
		presenter = (PhotoLibraryFragmentPresenter) getPresenterBase();
		
		// default logic
		bindWidget(root);
		
		// custom logic
		this.mSelected = new ArrayList<>();
		mSelectedIds = new HashSet<>();


		// restore state
		if (savedInstanceState != null) {
			// Restoring the bucket id makes the first load and the album lookup reopen the album
			// the user last chose.
			savedBucketId = savedInstanceState.getLong(SAVED_ID, savedBucketId);
		}

		// navigation navigate
		mRecorded = ActionToPhotoLibrary.getRecorded(getArguments());
		this.mediaCaption = ActionToPhotoLibrary.getMediaCaption(getArguments());
		this.streamBase = BaseStreamAction.getChannel(getArguments());
		// Multiple selection is allowed only when no recorded media came in the arguments.
		this.allowMultipleSelection = (mRecorded == null);

		// mvp setup

		presenter.setup(requireContext().getContentResolver());
		// Loads the grid for savedBucketId at once; the album list arriving later only sets the
		// label unless the list is replaced.
		presenter.updateMedia(requireContext().getContentResolver(), savedBucketId);

		return root;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putLong(SAVED_ID, savedBucketId);
		super.onSaveInstanceState(outState);
	}
	
	// Binding
	
	private void bindWidget(View root) {

		// Listeners hold only a weak reference so that view callbacks do not keep the fragment
		// alive.
		final WeakReference<PhotoLibraryFragment> wSelf = new WeakReference<>(this);

		final ImageView ivBack = root.findViewById(R.id.llBack);
		this.tvDone = root.findViewById(R.id.tvDone);

		this.mRecyclerView = root.findViewById(R.id.recyclerview);
		this.mAdapter = new AlbumMediaAdapter(requireActivity(), mRecyclerView);
		this.mAdapter.registerOnMediaClickListener(this);
		this.mAdapter.registerSelectedItem(this);
		
		GridLayoutManager layoutManager = new GridLayoutManager(getLifecycleActivity(),3);
		this.mRecyclerView.setLayoutManager(layoutManager);
		this.mRecyclerView.setHasFixedSize(true);
		this.mRecyclerView.setAdapter(this.mAdapter);
		// With no item animator, selection changes redraw cells without change animations.
		this.mRecyclerView.setItemAnimator(null);
		this.clAlbum = root.findViewById(R.id.clAlbum);
		this.tvAlbumName = root.findViewById(R.id.tvAlbumName);
		this.lvAlbums = root.findViewById(R.id.lvAlbums);
		this.albumFrame = root.findViewById(R.id.albumsFrame);


		// A touch on the grid while the album list is open only closes the list, and the event is
		// consumed so the grid ignores it.
		mRecyclerView.setOnTouchListener((v, event) -> {
			PhotoLibraryFragment self = wSelf.get();

			if(self == null) {
				return false;
			}

			if(self.albumFrame.getVisibility() == View.VISIBLE) {
				self.albumFrame.setVisibility(View.GONE);
				return true;
			}
			else {
				return false;
			}
		});
		
		this.clAlbum.setOnClickListener((view) -> {
			PhotoLibraryFragment self = wSelf.get();

			if(self == null) {
				return;
			}

			if(self.albumFrame.getVisibility() == View.GONE) {
				self.albumFrame.setVisibility(View.VISIBLE);
			}
			else {
				self.albumFrame.setVisibility(View.GONE);
			}
		});
		
		ivBack.setOnClickListener( v -> {
			PhotoLibraryFragment self = wSelf.get();

			if(self == null) {
				return;
			}

			self.popBack();
		});
		
		// Hidden until something is selected; updateDoneButton toggles it after each change.
		this.tvDone.setVisibility(View.GONE); 
		this.tvDone.setOnClickListener(v -> {
			PhotoLibraryFragment self = wSelf.get();
			if(self == null) {
				return;
			}

			// build media data
			ArrayList<MediaUtils.MediaData> medias = new ArrayList<>();

			// Items whose content URI yields no media data are skipped, so the gallery can hold
			// fewer entries than the selection.
			for (Item item : self.mSelected) {
				MediaUtils.MediaData mediaData = MediaUtils.getInstance().mediaData(item.getContentUri(), false);
				if(mediaData != null) {
					mediaData.setAdditional(mRecorded);
					medias.add(mediaData);
				}
			}

			// viewData
			Gallery gallery = new Gallery();
			gallery.setStreamBase(this.streamBase);
			gallery.setMedias(medias);
			gallery.setMediaCaption(mediaCaption);
			self.presenter.openGalleryFragment(gallery);
		});

		// The album header stays hidden until setAlbumList finds more than one album.
		clAlbum.setVisibility(View.GONE);
		albumFrame.setVisibility(View.GONE);
	}

	// Navigation

	@Override
	public void navigate(NavigationAction navigationAction) {
		// Copies this fragment's extra arguments onto every outgoing action.
		super.navigate(navigationAction.extraArgs(NavigationAction.getExtraArgs(getArguments())));
	}

	// PhotoLibraryFragmentView

	@Override
    public void updateCursor(Cursor cursor) {
		// After onDestroyView the adapter is null, so the cursor is closed here because nothing
		// else will own it.
		if (this.mAdapter == null) {
			if (cursor != null)
				cursor.close();
			return;
		}
		// The new cursor is swapped in before the old one is closed, so the adapter never reads a
		// closed cursor.
		this.mAdapter.swapCursor(cursor);
		if(lastCursor != null) {
			lastCursor.close();
		}
		this.lastCursor = cursor;

		updateDoneButton();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();

		mRecyclerView.setAdapter(null);
		this.mRecyclerView = null;
		this.mAdapter = null;
		this.tvDone = null;

		if(this.lastCursor != null) {
			this.lastCursor.close();
			this.lastCursor = null;
		}
	}
	
	@Override
	public void setAlbumList(List<ContentUtils.Album> albumList) {
		// With several albums the position defaults to the first and moves to the one matching
		// savedBucketId. For example, ids [-1, 7, 12] with a saved id of 12 give position 2, and
		// with no match the position stays 0.
		if (albumList.size() > 1) {
			currentAlbumPos = 0;
			int i = 0;
			for (ContentUtils.Album album : albumList) {
				if (album.getId() == savedBucketId) {
					currentAlbumPos = i;
					break;
				}
				
				i++;
			}

			clAlbum.setVisibility(View.VISIBLE);
		} else {
			currentAlbumPos = -1;
			clAlbum.setVisibility(View.GONE);
		}


		AlbumsListAdapter albumsListAdapter = new AlbumsListAdapter(albumList);
		albumsListAdapter.setOnSelectListener(this);
		lvAlbums.setAdapter(albumsListAdapter);
		albumsListAdapter.setSelected(currentAlbumPos);

		// Media is reloaded only when a list was already set; the first list just sets the label,
		// because onCreateView has already loaded the media.
		boolean updated = (this.albumList != null);
		this.albumList = albumList;
		updateCurrentAlbum(updated);
	}

	// OnSelectListener

	@Override
	public void onAlbumItemSelected(AlbumsListAdapter adapter, ContentUtils.Album album, int position) {
		// The bucket id is recorded even when the same album is picked again.
		savedBucketId = album.getId();
		if (position != currentAlbumPos) {
			currentAlbumPos = position;
			adapter.setSelected(currentAlbumPos);
			updateCurrentAlbum(true);
		}
		albumFrame.setVisibility(View.GONE);
	}

	// Internals

	private void updateCurrentAlbum(boolean updateContent) {
		if (albumList == null) {
			return;
		}
		
		if (currentAlbumPos < 0 || currentAlbumPos >= albumList.size()) {
			return;
		}
		ContentUtils.Album album = albumList.get(currentAlbumPos);

		// Id -1 marks the all-media album, whose name comes from resources.
		if (album.getId() == -1){
			tvAlbumName.setText(getString(R.string.album_name_all));
		} else {
			tvAlbumName.setText(album.getName());
		}

		if (updateContent) {
			this.presenter.updateMedia(requireContext().getContentResolver(), album.getId());
		}
	}


	@Override
	public int getSelectedPosition(Item item, int position) {
        // Returns the tap-order index, so the third item tapped gives 2; unselected items give -1.
        if(this.mSelectedIds.contains(item.id)) {
            return this.mSelected.indexOf(item);
        }
        return -1;
	}

    private void updateDoneButton() {
        this.tvDone.setVisibility(this.mSelected.size() > 0 ? View.VISIBLE : View.GONE);
    }

	@Override
	public void onMediaClick(Item item, int position) {
		// A tap while the album list is open only closes the list.
		if (albumFrame.getVisibility() == View.VISIBLE) {
			albumFrame.setVisibility(View.GONE);
			return;
		}

		if (item == null || item.uri == null) {
			return;
		}

		if (this.mSelectedIds.contains(item.id)) {
			this.mSelected.remove(item);
            this.mSelectedIds.remove(item.id);

            this.mAdapter.notifyDataSetChanged();
		} else {
			// The limit is checked only when adding, so deselecting always works.
			if (this.mSelected.size() >= Limits.MEDIA_MESSAGE_LIMIT) {
				showErrorDialog(getString(R.string.media_limit));
				return;
			}

			// In single mode the old selection is dropped and the whole grid is refreshed, so the
			// previously marked cell loses its mark.
			if (!allowMultipleSelection) {
				this.mSelected.clear();
                this.mSelectedIds.clear();

                this.mAdapter.notifyDataSetChanged();
			}

            this.mSelected.add(item);
            this.mSelectedIds.add(item.id);

			this.mAdapter.notifyItemChanged(position);
		}

        updateDoneButton();
	}
}
