package com.aldenix.core.adapter;

import android.database.Cursor;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView adapter over a cursor: each position is a cursor row, and subclasses bind the
 * cursor moved to that row. Rows are identified by their _ID column.
 */
public abstract class RecyclerViewCursorAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private Cursor cursor;
    private int rowIdColumn;

    protected RecyclerViewCursorAdapter(Cursor cursor) {
        // Stable ids must be set before any observer registers, which is why this precedes the
        // first swap.
        setHasStableIds(true);
        swapCursor(cursor);
    }

    protected abstract void onBindViewHolder(VH holder, Cursor cursor);

    protected abstract int getItemViewType(int position, Cursor cursor);

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        // Binding moves the shared cursor, so subclasses should read it only within this call.
        if (!isDataValid(cursor) || !cursor.moveToPosition(position)) {
            throw new IllegalStateException("Could not move cursor to position " + position);
        }
        onBindViewHolder(holder, cursor);
    }

    @Override
    public int getItemViewType(int position) {
        // This also moves the cursor, so after it the cursor may not sit on the row being bound.
        if (!isDataValid(cursor) || !cursor.moveToPosition(position)) {
            throw new IllegalStateException("Could not move cursor to position " + position);
        }
        return getItemViewType(position, cursor);
    }

    @Override
    public int getItemCount() {
        // A null or closed cursor shows as an empty list instead of failing.
        return isDataValid(cursor) ? cursor.getCount() : 0;
    }

    @Override
    public long getItemId(int position) {
        if (!isDataValid(cursor) || !cursor.moveToPosition(position)) {
            throw new IllegalStateException("Could not move cursor to position " + position);
        }
        return cursor.getLong(rowIdColumn);
    }

    /**
     * Replaces the cursor and redraws; the old cursor is not closed, its owner (a loader) does that.
     */
    public void swapCursor(Cursor newCursor) {
        if (newCursor == cursor) {
            return;
        }
        // Taken before the field changes, because afterwards getItemCount reflects the new cursor.
        int oldCount = getItemCount();
        cursor = newCursor;
        if (newCursor != null) {
            // Throws if the new cursor has no _ID column, which getItemId reads for stable ids.
            rowIdColumn = newCursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID);
            notifyDataSetChanged();
        } else {
            notifyItemRangeRemoved(0, oldCount);
            rowIdColumn = -1;
        }
    }

    private boolean isDataValid(Cursor cursor) {
        return cursor != null && !cursor.isClosed();
    }
}
