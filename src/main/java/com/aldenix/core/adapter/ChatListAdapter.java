/*
 * Lists streams from a collection monitor proxy in a RecyclerView, with stable ids derived from
 * each stream's id. On bind, it hides rows with no value, prefetches the stream's background image
 * into Fresco's small cache once per url, and passes the palette, appearance, forward flag and
 * weak listener to the holder. Recycling calls unbind on the holder, and changing the appearance
 * or palette refreshes every row.
 */
package com.aldenix.core.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.request.ImageRequest;
import com.aldenix.core.R;
import com.aldenix.core.helper.FrescoHelper;
import com.aldenix.core.model.base.StreamBase;
import com.aldenix.core.model.base.StreamPalette;
import com.aldenix.core.monitor.CollectionMonitorProxy;
import com.aldenix.core.monitor.ui.CollectionMonitorAdapter;
import com.aldenix.core.viewholders.ChatListViewHolder;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Objects;

public class ChatListAdapter extends CollectionMonitorAdapter<String, StreamBase, ChatListViewHolder> {

    public enum Appearance {
        SIMPLE, SUBSCRIPTION, PODCASTPAGE
    }

    private Appearance appearance = Appearance.SIMPLE;
    private StreamPalette streamPalette = null;
    /**
     * Keyed by background url, so a url is prefetched only on the first bind that sees it.
     */
    private final HashMap<String, DataSource<Void>> prefetch = new HashMap<String, DataSource<Void>>();
    private boolean fromForward=false;

    private final WeakReference<ChatListItemListener> listItemListener;

    public ChatListAdapter(CollectionMonitorProxy<String, StreamBase> proxy, boolean fromForward, ChatListItemListener listItemListener) {
        super(proxy);
        this.listItemListener = new WeakReference<>(listItemListener);
        this.fromForward = fromForward;
        // Stable ids let RecyclerView match rows across notifyDataSetChanged, which relies on
        // getItemId below giving each stream the same id every time.
        setHasStableIds(true);
    }

    public interface ChatListItemListener {
        void onSelected(StreamBase stream);
    }

    public void setAppearance(Appearance appearance) {
        if (!Objects.equals(this.appearance, appearance)) {
            this.appearance = appearance;
            notifyDataSetChanged();
        }
    }

    @Override
    public void onViewDetachedFromWindow(ChatListViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }

    @Override
    public void onViewAttachedToWindow(ChatListViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public ChatListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_group_item_adapter, parent, false);
        return new ChatListViewHolder(view);
    }

    @Override
    public void onViewRecycled(ChatListViewHolder holder) {
        super.onViewRecycled(holder);
        // unbind runs after the base class has handled recycling, before the holder is reused for
        // another position.
        holder.unbind();
    }

    @Override
    public long getItemId(int position) {
        StreamBase streamBase = getProxy().getStore().get(position).getValue();
        if (streamBase == null) {
            return RecyclerView.NO_ID;
        }
        // Two stream ids with equal hashCodes would produce the same stable id.
        return streamBase.getId().hashCode();
    }

    @Override public void onBindViewHolder(final ChatListViewHolder holder, int position) {
        StreamBase streamBase = getProxy().getStore().get(position).getValue();
        // A position with no value is hidden, so it shows and reports no earlier stream.
        holder.itemView.setVisibility(streamBase != null ? View.VISIBLE : View.INVISIBLE);
        if (streamBase == null) {
            return;
        }
        final String backgoundUri = streamBase.getLinkOptimized().backgroundImage;
        // The containsKey check keeps repeated binds of the same stream, or streams sharing a
        // background, from starting another prefetch.
        if (backgoundUri != null && !prefetch.containsKey(backgoundUri)) {
            prefetch.put(backgoundUri, FrescoHelper.prefetchImage(backgoundUri, ImageRequest.CacheChoice.SMALL));
        }

        // fromForward is fixed at construction and passed unchanged to every row.
        holder.bind(streamBase, streamPalette, appearance, fromForward, listItemListener);
    }


    public void setStreamPalette(StreamPalette streamPalette) {
        if (!Objects.equals(this.streamPalette, streamPalette)) {
            this.streamPalette = streamPalette;
            notifyDataSetChanged();
        }
    }


}
