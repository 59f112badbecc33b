/*
 * Shows categories held by a collection monitor proxy, with header and footer handling inherited
 * from CollectionMonitorHFAdapter, and inflates one row layout per category. Each bind passes the
 * current appearance, count mode, palette and the weak listener reference to the holder. Each
 * setter stores a new option and refreshes all rows only when the value differs from the current
 * one.
 */
package com.aldenix.core.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.aldenix.core.R;
import com.aldenix.core.model.Category;
import com.aldenix.core.model.base.StreamPalette;
import com.aldenix.core.monitor.CollectionMonitorProxy;
import com.aldenix.core.monitor.ui.CollectionMonitorHFAdapter;
import com.aldenix.core.viewholders.CategoriesGroupViewHolder;

import java.lang.ref.WeakReference;
import java.util.Objects;

public class CategoriesAdapter extends CollectionMonitorHFAdapter<String, Category, CategoriesGroupViewHolder> {

    public enum CountMode {
        HIDE,
        NON_ZERO,
        ALWAYS,
        PRIVATE_NON_ZERO,
        PRIVATE_ALWAYS
    }

    public enum Appearance {
        MARGIN_BOTH,
        MARGIN_ONLY_RIGHT,
        MARGIN_ONLY_RIGHT_ARROW,
        MARGIN_ONLY_LEFT,
        MARGIN_NONE
    }

    protected StreamPalette streamPalette = null;
    protected Appearance appearance = Appearance.MARGIN_BOTH;
    protected CountMode countMode = CountMode.ALWAYS;
    /**
     * The listener is held weakly, and the holder receives the reference itself, so it may find
     * the listener already cleared.
     */
    protected final WeakReference<CategoryListener> groupListener;

    public CategoriesAdapter(CollectionMonitorProxy<String, Category> proxy, CategoryListener groupListener) {
        super(proxy);

        this.groupListener = new WeakReference<>(groupListener);
    }

    @Override
    public long getItemFixedId(int position) {
        Category category = getProxy().getStore().get(position).getValue();
        if (category != null && category.getUid() != null) {
            return category.getUid().hashCode();
        }
        return RecyclerView.NO_ID;
    }

    @Override
    public CategoriesGroupViewHolder onCreateItemHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.categorie_item_adapter, parent, false);
        return new CategoriesGroupViewHolder(view, parent);
    }

    @Override
    public void onBindItemHolder(CategoriesGroupViewHolder holder, int position) {
        holder.bind(getProxy().getStore().get(position).getValue(), appearance, countMode, streamPalette, groupListener);
    }

    public void setStreamPalette(StreamPalette streamPalette) {
        // Objects.equals also handles a null palette on either side, so setting null twice causes
        // no refresh.
        if (!Objects.equals(this.streamPalette, streamPalette)) {
            this.streamPalette = streamPalette;
            notifyDataSetChanged();
        }
    }

    public void setAppearance(Appearance appearance) {
        if (!Objects.equals(appearance, this.appearance)) {
            this.appearance = appearance;
            notifyDataSetChanged();
        }
    }

    public void setCountMode(CountMode countMode) {
        if (!Objects.equals(countMode, this.countMode)) {
            this.countMode = countMode;
            notifyDataSetChanged();
        }
    }

    public interface CategoryListener {
        void onCategoryClick(Category category);

        /**
         * The default no-op means listeners only have to handle category clicks.
         */
        default void onFooterClick() {}
    }
}
