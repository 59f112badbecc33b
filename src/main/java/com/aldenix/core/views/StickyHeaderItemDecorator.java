/*
 * Draws a copy of the current section's header over the top of a RecyclerView. onDrawOver takes
 * the adapter position of the topmost row, walks back to the nearest header, and binds that header
 * into one cached ViewHolder measured to the list width. It then moves the copy up by its overlap
 * with the next visible header, so that header appears to push it out.
 */
package com.aldenix.core.views;

import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws the header of the section at the top of a vertical list pinned there, pushed up by the
 * next header as it arrives. Which rows are headers is asked of a callback.
 */
public class StickyHeaderItemDecorator extends RecyclerView.ItemDecoration {

    public interface HeaderCallback {
        boolean isHeader(int position);
    }

    private final RecyclerView recyclerView;
    private final boolean reverseLayout;
    private final HeaderCallback callback;

    /**
     * Cached holder and the position last bound into it: a new holder is made only when the view
     * type changes, and binding happens only when the position changes.
     */
    private RecyclerView.ViewHolder headerHolder;
    private int headerPosition = RecyclerView.NO_POSITION;

    public StickyHeaderItemDecorator(RecyclerView recyclerView, boolean reverseLayout, HeaderCallback callback) {
        this.recyclerView = recyclerView;
        this.reverseLayout = reverseLayout;
        this.callback = callback;
    }

    @Override
    public void onDrawOver(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDrawOver(canvas, parent, state);
        RecyclerView.Adapter adapter = parent.getAdapter();
        if (adapter == null || parent.getChildCount() == 0) {
            return;
        }

        // In reverse layout the child order is flipped, so the last child is the one at the top.
        View top = parent.getChildAt(reverseLayout ? parent.getChildCount() - 1 : 0);
        int topPosition = parent.getChildAdapterPosition(top);
        if (topPosition == RecyclerView.NO_POSITION) {
            return;
        }
        // No header at or before the top row means nothing is pinned.
        int position = findHeaderPosition(topPosition);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }

        View header = getHeaderView(adapter, position);
        // The next header on screen pushes the pinned one up as it reaches it.
        float offset = 0f;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(reverseLayout ? parent.getChildCount() - 1 - i : i);
            int childPosition = parent.getChildAdapterPosition(child);
            // Picks the first header row, other than the pinned one, whose top lies below the
            // list's top edge.
            if (childPosition != position && childPosition != RecyclerView.NO_POSITION
                    && callback.isHeader(childPosition) && child.getTop() > 0) {
                // Example: a 60 px header and a next header whose top is at 40 give offset -20,
                // drawing the copy 20 px higher. A next header 60 px or farther down leaves the
                // offset at 0; the loop stops at the first candidate either way.
                if (child.getTop() < header.getHeight()) {
                    offset = child.getTop() - header.getHeight();
                }
                break;
            }
        }

        canvas.save();
        // Placed at the left padding, and vertically at the canvas top moved by the offset.
        canvas.translate(parent.getPaddingLeft(), offset);
        header.draw(canvas);
        canvas.restore();
    }

    private int findHeaderPosition(int fromPosition) {
        // Scans back one position at a time from the top row; returns NO_POSITION when no row at
        // or before it is a header.
        for (int position = fromPosition; position >= 0; position--) {
            if (callback.isHeader(position)) {
                return position;
            }
        }
        return RecyclerView.NO_POSITION;
    }

    @SuppressWarnings("unchecked")
    private View getHeaderView(RecyclerView.Adapter adapter, int position) {
        int viewType = adapter.getItemViewType(position);
        if (headerHolder == null || headerHolder.getItemViewType() != viewType) {
            headerHolder = adapter.createViewHolder(recyclerView, viewType);
            // A fresh holder has nothing bound yet, so the bound position is cleared to force the
            // bind below.
            headerPosition = RecyclerView.NO_POSITION;
        }
        if (headerPosition != position) {
            adapter.bindViewHolder(headerHolder, position);
            headerPosition = position;
        }
        View view = headerHolder.itemView;
        // Measured on every draw: the width is exactly the list width minus horizontal padding;
        // the height is exact when the layout params give a positive fixed height, and otherwise
        // unbounded so the view takes its natural height.
        int width = recyclerView.getWidth() - recyclerView.getPaddingLeft() - recyclerView.getPaddingRight();
        int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        int heightSpec = params != null && params.height > 0
                ? View.MeasureSpec.makeMeasureSpec(params.height, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, heightSpec);
        // Laid out at the origin because the canvas translation in onDrawOver places it.
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        return view;
    }
}
