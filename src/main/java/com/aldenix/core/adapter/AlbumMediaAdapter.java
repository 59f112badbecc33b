/*
 * Binds MediaStore rows into a RecyclerView grid, one MediaGrid cell per row, through the
 * cursor-driven base adapter. Each bind turns the row into an Item and prepares the cell at a
 * thumbnail size computed once from the list's width and span count. It then asks the registered
 * SelectedItemInterface, if any, for the number to show. Thumbnail taps come back through this
 * adapter, which is each cell's click listener, and go on to the OnMediaClickListener with the
 * holder's current position.
 */
package com.aldenix.core.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aldenix.core.model.Item;
import com.aldenix.core.views.MediaGrid;

/**
 * The photo library grid: one {@link MediaGrid} cell per MediaStore row, with the selection
 * number a {@link SelectedItemInterface} reports for it.
 */
public class AlbumMediaAdapter extends RecyclerViewCursorAdapter<AlbumMediaAdapter.MediaViewHolder>
        implements MediaGrid.OnMediaGridClickListener {

    public interface OnMediaClickListener {
        void onMediaClick(Item item, int position);
    }

    public interface SelectedItemInterface {
        int getSelectedPosition(Item item, int position);
    }

    private final Context context;
    private final RecyclerView recyclerView;
    private OnMediaClickListener onMediaClickListener;
    private SelectedItemInterface selectedItem;
    private int imageResize;

    public AlbumMediaAdapter(Context context, RecyclerView recyclerView) {
        super(null);
        this.context = context;
        this.recyclerView = recyclerView;
    }

    public void registerOnMediaClickListener(OnMediaClickListener listener) {
        onMediaClickListener = listener;
    }

    public void registerSelectedItem(SelectedItemInterface selectedItem) {
        this.selectedItem = selectedItem;
    }

    @NonNull
    @Override
    public MediaViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MediaViewHolder(new MediaGrid(parent.getContext()));
    }

    @Override
    protected void onBindViewHolder(MediaViewHolder holder, Cursor cursor) {
        Item item = Item.valueOf(cursor);
        MediaGrid grid = holder.mediaGrid;
        grid.preBindMedia(new MediaGrid.PreBindInfo(getImageResize(), null, false, holder));
        grid.bindMedia(item);
        // The listener is set on every bind, so a recycled cell always reports to this adapter.
        grid.setOnMediaGridClickListener(this);
        if (selectedItem != null) {
            // getAdapterPosition is NO_POSITION (-1) while the holder waits for a layout update;
            // in that case the selection lookup receives -1.
            grid.setSelectedPos(selectedItem.getSelectedPosition(item, holder.getAdapterPosition()));
        }
    }

    @Override
    protected int getItemViewType(int position, Cursor cursor) {
        // Every row uses the same view type, so all holders are interchangeable MediaGrid cells.
        return 0;
    }

    @Override
    public void onThumbnailClicked(ImageView thumbnail, Item item, RecyclerView.ViewHolder holder) {
        if (onMediaClickListener != null) {
            // The position is read at tap time, so it reflects moves made since the cell was
            // bound.
            onMediaClickListener.onMediaClick(item, holder.getAdapterPosition());
        }
    }

    /**
     * Thumbnails are decoded at the cell size: the list's width over its span count.
     */
    private int getImageResize() {
        // Zero means not yet computed. After the first call the value is cached for the adapter's
        // life, e.g. a 1080-pixel-wide list with 3 spans gives 360.
        if (imageResize == 0) {
            int spanCount = 1;
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof GridLayoutManager) {
                spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
            }
            // Before its first layout the list reports width 0, so the screen width is used in its
            // place.
            int width = recyclerView.getWidth() > 0 ? recyclerView.getWidth()
                    : context.getResources().getDisplayMetrics().widthPixels;
            // Integer division drops the remainder, e.g. 1000 over 3 spans gives 333.
            imageResize = width / spanCount;
        }
        return imageResize;
    }

    public static class MediaViewHolder extends RecyclerView.ViewHolder {
        private final MediaGrid mediaGrid;

        MediaViewHolder(MediaGrid itemView) {
            super(itemView);
            mediaGrid = itemView;
        }
    }
}
