package com.aldenix.core.adapter;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;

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
    private Integer actionIcon = null;
    private int actionIconTint = 0;

    public CategoriesAdapterActions(CollectionMonitorProxy<String, Category> proxy, CategoryListener groupListener, ActionListener actionListener) {
        super(proxy, groupListener);
        this.actionListener = new WeakReference<>(actionListener);
    }

    @Override
    public void onBindItemHolder(CategoriesGroupViewHolder holder, int position) {
        super.onBindItemHolder(holder, position);
        holder.bindAction(actionListener, actionIcon, actionIconTint);
    }

    public void setActionIcon(@DrawableRes int actionIcon) {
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
