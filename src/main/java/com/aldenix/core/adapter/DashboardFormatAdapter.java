/*
 * Lists dashboard view modes in a ListView-style adapter, styling the row whose position equals
 * searchMode as chosen and the others as choices. getView reuses or inflates a row, caches its
 * views in a ViewHolder tag and restyles it through updateStatusPosition. It also attaches a click
 * handler that reports the position to a weakly held ChangeStatusListener. setSearchMode is the
 * only way to change the chosen row, and it redraws all rows.
 */
package com.aldenix.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldenix.core.R;

import java.lang.ref.WeakReference;

public class DashboardFormatAdapter extends BaseAdapter {

	/**
	 * Index of the chosen row; the values 0, 1 and 2 match the rows styled by
	 * updateStatusPosition, and 0 is the starting choice.
	 */
	private int searchMode;

	private final WeakReference<ChangeStatusListener> changeStatusListener;
	/**
	 * Only its length and getItem use it; the row text comes from string resources picked by
	 * position.
	 */
	private final String[] titles;

    public DashboardFormatAdapter(Context context, String[] titles, ChangeStatusListener changeStatusListener) {
		searchMode = 0;
        this.changeStatusListener = new WeakReference<>(changeStatusListener);
        this.titles = titles;
	}

	public void setSearchMode(int searchMode) {
		this.searchMode = searchMode;
		notifyDataSetChanged();
	}

	public int getCount() {
		return titles.length;
	}

	public Object getItem(int i) {
		return titles[i];
	}

	public long getItemId(int i) {
		return i;
	}

	public View getView(final int position, View view, ViewGroup viewgroup) {
		ViewHolder holder;
		Context context = viewgroup.getContext();
		if (view == null)
		{
			LayoutInflater layoutinflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = layoutinflater.inflate(R.layout.home_page_item, null);
			holder = new ViewHolder();
			holder.ivImage = (ImageView)view.findViewById(R.id.ivIcon);
			holder.tvTitle = (TextView)view.findViewById(R.id.tvTitle);
			holder.tvSubTitle = (TextView)view.findViewById(R.id.tvSubTitle);

			holder.ivCheck = (ImageView)view.findViewById(R.id.switch_selected);
			// Keeping the holder on the view lets a recycled row skip the findViewById calls.
			view.setTag(holder);
		} else
		{
            holder = (ViewHolder) view.getTag();
        }

		updateStatusPosition(holder, position, searchMode);
		// The indicator does not take clicks itself, so a tap anywhere on the row reaches the
		// row's click listener.
		holder.ivCheck.setClickable(false);

        // The lambda captures the weak reference rather than the listener, plus this call's
        // position. It is replaced on every rebind, so a recycled view reports its new position.
        WeakReference<ChangeStatusListener> changeStatusListener = this.changeStatusListener;
        view.setOnClickListener(v -> {
            ChangeStatusListener listener = changeStatusListener.get();
            if (listener == null)
                return;
            listener.statusChange(position);
        });
        return view;
	}

	/**
	 * Rows 0, 1 and 2 each get an active style when searchMode equals their position: full alpha,
	 * plain title, checked radio, black title and a subtitle built from the title. Otherwise they
	 * get a dimmed style: half alpha, "choose" title, unchecked radio, gray title and no subtitle.
	 * Other positions are not touched here.
	 */
	private void updateStatusPosition(DashboardFormatAdapter.ViewHolder holder, int position, int searchMode) {
		Context context = holder.ivImage.getContext();
		if (position == 0) {
			holder.ivImage.setImageResource(R.drawable.ic_feed_active);
			if(searchMode == 0){
				holder.ivImage.setAlpha(1f);
				holder.tvTitle.setText(context.getResources().getString(R.string.feeds));
				holder.ivCheck.setImageResource(R.drawable.ic_d_radio_checked);
				holder.tvTitle.setTextColor(context.getResources().getColor(R.color.black));
				holder.tvSubTitle.setVisibility(View.VISIBLE);
				holder.tvSubTitle.setText(context.getString(R.string.dashboard_pop_up_v2, context.getString(R.string.feeds)));
			}
			else{
				holder.ivImage.setAlpha(0.5f);
				holder.tvSubTitle.setVisibility(View.GONE);
				holder.ivCheck.setImageResource(R.drawable.ic_d_radio_unchecked);
				holder.tvTitle.setText(context.getResources().getString(R.string.choose_feeds));
				holder.tvTitle.setTextColor(context.getResources().getColor(R.color.strong_gray));
			}
		} else if (position == 1) {
			holder.ivImage.setImageResource(R.drawable.ic_groups_active);
			if (searchMode == 1) {
				holder.ivImage.setAlpha(1f);
				holder.tvTitle.setText(context.getResources().getString(R.string.groups));
				holder.ivCheck.setImageResource(R.drawable.ic_d_radio_checked);
				holder.tvTitle.setTextColor(context.getResources().getColor(R.color.black));
				holder.tvSubTitle.setVisibility(View.VISIBLE);
				holder.tvSubTitle.setText(context.getString(R.string.dashboard_pop_up_v2, context.getString(R.string.groups)));
			} else {
				holder.ivImage.setAlpha(0.5f);
				holder.tvSubTitle.setVisibility(View.GONE);
				holder.ivCheck.setImageResource(R.drawable.ic_d_radio_unchecked);
				holder.tvTitle.setText(context.getResources().getString(R.string.choose_groups));
				holder.tvTitle.setTextColor(context.getResources().getColor(R.color.strong_gray));
			}
		} else if (position == 2) {
			holder.ivImage.setImageResource(R.drawable.ic_forums_active);
			if (searchMode == 2) {
				holder.ivImage.setAlpha(1f);
				holder.tvTitle.setText(context.getResources().getString(R.string.forums));
				holder.ivCheck.setImageResource(R.drawable.ic_d_radio_checked);
				holder.tvTitle.setTextColor(context.getResources().getColor(R.color.black));
				holder.tvSubTitle.setVisibility(View.VISIBLE);
				holder.tvSubTitle.setText(context.getString(R.string.dashboard_pop_up_v2, context.getString(R.string.forums)));
			} else {
				holder.ivImage.setAlpha(0.5f);
				holder.tvSubTitle.setVisibility(View.GONE);
				holder.tvTitle.setText(context.getResources().getString(R.string.choose_forums));
				holder.ivCheck.setImageResource(R.drawable.ic_d_radio_unchecked);
				holder.tvTitle.setTextColor(context.getResources().getColor(R.color.strong_gray));
			}
		}
	}

	/**
	 * Views found once per inflated row and kept on that row's tag.
	 */
	static class ViewHolder
	{
		ImageView ivImage;
		TextView tvSubTitle;
		TextView tvTitle;
		ImageView ivCheck;
	}

	/**
	 * Receives the tapped row's position; calling it does not change searchMode by itself.
	 */
	public interface ChangeStatusListener{
		void statusChange(int position);
	}
}
