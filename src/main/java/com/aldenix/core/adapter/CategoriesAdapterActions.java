/*
 * Extends CategoriesAdapter so that each bound row also receives the action listener, icon and
 * tint. It also adds an add-button footer that calls the category listener's onFooterClick. Icon,
 * tint and footer visibility are plain fields read at bind time. Each setter redraws the whole
 * list only when its value actually changes, and groupListener from the parent is read at tap
 * time.
 */
package com.aldenix.core.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.recyclerview.widget.RecyclerView;

import com.aldenix.core.model.Category;
import com.aldenix.core.monitor.CollectionMonitorProxy;
import com.aldenix.core.viewholders.CategoriesGroupViewHolder;

import java.lang.ref.WeakReference;
import java.util.Objects;

/**
 * The category list for admins: each row also shows an action icon that reports its category.
 */
public class CategoriesAdapterActions extends CategoriesAdapter {

    public interface ActionListener {
        void onActionClick(Category category);
    }

    /**
     * Held weakly, like the category listener.
     */
    private final WeakReference<ActionListener> actionListener;
    /**
     * Null until setActionIcon runs, and bindAction receives null until then.
     */
    private Integer actionIcon = null;
    /**
     * Zero until a tint is set, and bindAction receives 0 until then.
     */
    private int actionIconTint = 0;
    private boolean showFooter = true;

    public CategoriesAdapterActions(CollectionMonitorProxy<String, Category> proxy, CategoryListener groupListener, ActionListener actionListener) {
        super(proxy, groupListener);
        this.actionListener = new WeakReference<>(actionListener);
    }

    @Override
    public void onBindItemHolder(CategoriesGroupViewHolder holder, int position) {
        super.onBindItemHolder(holder, position);
        // Runs after the parent's bind, so the action settings are applied on top of what the
        // parent set up.
        holder.bindAction(actionListener, actionIcon, actionIconTint);
    }

    /**
     * The footer is an add button that reports to the category listener; hidden, it takes no space.
     */
    @Override
    public RecyclerView.ViewHolder onCreateFooterHolder(ViewGroup parent) {
        ImageView add = new ImageView(parent.getContext());
        add.setImageResource(android.R.drawable.ic_input_add);
        add.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        add.setOnClickListener(v -> {
            // Read at tap time; once the listener has been collected, the tap does nothing.
            CategoryListener listener = groupListener.get();
            if (listener != null) {
                listener.onFooterClick();
            }
        });
        // An anonymous subclass, because RecyclerView.ViewHolder is abstract.
        return new RecyclerView.ViewHolder(add) {};
    }

    @Override
    public void onBindFooterHolder(RecyclerView.ViewHolder holder) {
        // Both height and visibility are set each time. A holder bound once as hidden must get
        // WRAP_CONTENT back when it is shown again.
        holder.itemView.getLayoutParams().height = showFooter ? ViewGroup.LayoutParams.WRAP_CONTENT : 0;
        holder.itemView.setVisibility(showFooter ? View.VISIBLE : View.GONE);
    }

    public void setShowFooter(boolean showFooter) {
        if (this.showFooter != showFooter) {
            this.showFooter = showFooter;
            notifyDataSetChanged();
        }
    }

    public void setActionIcon(@DrawableRes int actionIcon) {
        // The int is boxed, and Objects.equals handles the initial null, so the first call always
        // stores its value and redraws.
        if (!Objects.equals(this.actionIcon, actionIcon)) {
            this.actionIcon = actionIcon;
            notifyDataSetChanged();
        }
    }

    public void setActionIconTint(@ColorInt int actionIconTint) {
        if (this.actionIconTint != actionIconTint) {
            this.actionIconTint = actionIconTint;
            notifyDataSetChanged();
        }
    }
}
