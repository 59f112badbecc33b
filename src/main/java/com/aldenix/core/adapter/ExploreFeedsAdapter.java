/*
 * Shows a list of Feed items in a RecyclerView, binding each through ExploreFeedsViewHolder with
 * the current Mode. Binding a row also starts a small-cache image prefetch for its background and
 * header background. Binding the final row tells the listener the end of the list was reached.
 * updateChannelList swaps in a new list and mode together and redraws every row.
 */
package com.aldenix.core.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.request.ImageRequest;
import com.aldenix.core.R;
import com.aldenix.core.helper.FrescoHelper;
import com.aldenix.core.model.Feed;
import com.aldenix.core.viewholders.ExploreFeedsViewHolder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ExploreFeedsAdapter extends RecyclerView.Adapter<ExploreFeedsViewHolder> {

    private final WeakReference<FeedItemListener> listener;
    private Mode currentSearchMode;
    private List<Feed> feedList;
    /**
     * Keyed by image URL, so each URL is prefetched at most once for the adapter's life; entries
     * are never removed.
     */
    private final HashMap<String, DataSource<Void>> prefetch = new HashMap<>();

    public enum Mode {
        FEED,
        PODCAST,
        COMMUNITY
    }

    public ExploreFeedsAdapter(FeedItemListener listener) {
        this.listener = new WeakReference<>(listener);
        currentSearchMode = Mode.FEED;
        feedList = new ArrayList<>();
        // Ids come from getItemId, so Feed ids must stay the same for a row to keep its identity
        // across refreshes.
        setHasStableIds(true);
    }

    public List<Feed> getFeedList() {
        return feedList;
    }

    @NonNull
    @Override
    public ExploreFeedsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.explore_feed_item_adapter, parent, false);
        return new ExploreFeedsViewHolder(v, parent);
    }

    @Override
    public void onBindViewHolder(@NonNull ExploreFeedsViewHolder holder, int position) {
        Feed f = feedList.get(position);
        String background = f.getLinkOptimized().backgroundImage;
        if (background != null && !prefetch.containsKey(background)) {
            prefetch.put(background, FrescoHelper.prefetchImage(background, ImageRequest.CacheChoice.SMALL));
        }
        String headerBackground = f.getLinkOptimized().headerBackgroundImage;
        if (headerBackground != null && !prefetch.containsKey(headerBackground)) {
            prefetch.put(headerBackground, FrescoHelper.prefetchImage(headerBackground, ImageRequest.CacheChoice.SMALL));
        }

        holder.bind(currentSearchMode, feedList.get(position), listener);
        // Fires on every bind of the last row, including rebinds after scrolling back, so
        // onLastFeed can run more than once for the same list.
        if (position >= feedList.size() - 1) {
            FeedItemListener l = listener.get();
            if (l != null)
                l.onLastFeed();
        }
    }

    @Override
    public long getItemId(int position) {
        return feedList.get(position).getId().hashCode();
    }

    @Override
    public int getItemCount() {
        return feedList == null ? 0 : feedList.size();
    }

    /**
     * A null list is ignored and keeps both the old list and the old mode; otherwise the given
     * list is used directly, not copied.
     */
    public void updateChannelList(Mode mode, List<Feed> feedList) {
        if (feedList == null)
            return;
        currentSearchMode = mode;
        this.feedList = feedList;
        notifyDataSetChanged();
    }

    public interface FeedItemListener {
        void onFeedClick(Feed f);
        void onLastFeed();
    }
}
