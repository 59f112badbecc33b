/*
 * Shows a list of Forum items in a RecyclerView through ExploreForumsViewHolder, passing each
 * holder the weakly held listener. Binding a row starts a small-cache prefetch of its background
 * image, once per URL. Binding the final row calls onLastForum. updateChannelList replaces the
 * list and redraws all rows.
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
import com.aldenix.core.model.Forum;
import com.aldenix.core.viewholders.ExploreForumsViewHolder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ExploreForumsAdapter extends RecyclerView.Adapter<ExploreForumsViewHolder> {

    private WeakReference<ForumsItemListener> groupListener;

    private List<Forum> channelsList;
    /**
     * Maps each prefetched background URL to its request, so a URL is prefetched only once;
     * nothing removes entries.
     */
    private HashMap<String, DataSource<Void>> prefetch = new HashMap<>();

    public ExploreForumsAdapter(ForumsItemListener groupListener) {
        this.groupListener = new WeakReference<>(groupListener);
        channelsList = new ArrayList<>();
        setHasStableIds(true);
    }

    public List<Forum> getChannelsList() {
        return channelsList;
    }

    @NonNull
    @Override
    public ExploreForumsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.explore_forum_item_adapter, parent, false);
        return new ExploreForumsViewHolder(v, parent);
    }

    @Override
    public void onBindViewHolder(@NonNull ExploreForumsViewHolder holder, int position) {
        Forum f = channelsList.get(position);
        String background = f.getLinkOptimized().backgroundImage;
        if(background != null && !prefetch.containsKey(background))
            prefetch.put(background, FrescoHelper.prefetchImage(background, ImageRequest.CacheChoice.SMALL));
        holder.bind(f, groupListener);
        // Runs on every bind of the last position, so onLastForum may be called more than once for
        // one list.
        if(position >= channelsList.size() - 1){
            ExploreForumsAdapter.ForumsItemListener listener = groupListener.get();
            if(listener != null)
                listener.onLastForum();
        }
    }

    @Override
    public long getItemId(int position) {
        return channelsList.get(position).getId().hashCode();
    }

    @Override
    public int getItemCount() {
        return channelsList == null ? 0: channelsList.size();
    }

    /**
     * Unlike the feed adapter, this accepts null, and getItemCount then reports zero; any other
     * list is used as given.
     */
    public void updateChannelList(List<Forum> l) {
        channelsList = l;
        notifyDataSetChanged();
    }

    public interface ForumsItemListener {
        void onForumClick(Forum f);
        void onLastForum();
    }
}
