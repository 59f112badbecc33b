/*
 * Shows one category row in a list. bind stores the category and appearance and routes row clicks
 * through a weak listener reference. It sets spacer and action icon visibility from the
 * appearance, then passes the count mode, category and palette to CategoryItemPresenter, which is
 * built with this holder as its view. bindAction depends on bind having run first, since it reads
 * the category, appearance and fallback visibility that bind stored. setPalette switches text
 * colors, fonts and the placeholder icon between a default, a dark and a light scheme.
 */
package com.aldenix.core.viewholders;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.aldenix.core.R;
import com.aldenix.core.adapter.CategoriesAdapter;
import com.aldenix.core.adapter.CategoriesAdapterActions;
import com.aldenix.core.helper.FontHelper;
import com.aldenix.core.helper.FrescoHelper;
import com.aldenix.core.helper.StringUtils;
import com.aldenix.core.helper.UiUtil;
import com.aldenix.core.model.Category;
import com.aldenix.core.model.base.StreamPalette;
import com.aldenix.core.mvp.presenter.CategoryItemPresenter;
import com.aldenix.core.mvp.view.contract.CategorieItemView;

import java.lang.ref.WeakReference;

public class CategoriesGroupViewHolder extends RecyclerView.ViewHolder implements CategorieItemView {

	/**
	 * Holds the chat list image dimension in pixels, used for both sides of the icon resize
	 * request.
	 */
	private int thumbSize;
	private CategoryItemPresenter presenter;
	private SimpleDraweeView ivIcon;
	private TextView tvCategorieName;
	private TextView tvCategorieDesc;
	private TextView tvSubTitle;
	private ImageView actionIcon;
	private View spacer;
	private Category category;

	/**
	 * Looks up the child views once so every later bind reuses them.
	 */
	public CategoriesGroupViewHolder(View itemView, ViewGroup parent) {
		super(itemView);
		this.thumbSize = itemView.getContext().getResources().getDimensionPixelSize(R.dimen.chat_list_image_size);
		presenter = new CategoryItemPresenter(this);
		spacer = itemView.findViewById(R.id.spacer);
		ivIcon = itemView.findViewById(R.id.ivIcon);
		tvCategorieName = itemView.findViewById(R.id.tvCategorieName);
		tvCategorieDesc = itemView.findViewById(R.id.tvCategorieDesc);
		tvSubTitle = itemView.findViewById(R.id.tvSubTitle);
		actionIcon = itemView.findViewById(R.id.ivAction);
	}

	/**
	 * Visibility bindAction falls back to when it has no action to show. INVISIBLE keeps the
	 * icon's space in modes where bind showed it; GONE removes it otherwise.
	 */
	private int actionVisibility = View.INVISIBLE;
	/**
	 * Last appearance passed to bind; bindAction checks it for arrow mode.
	 */
	private CategoriesAdapter.Appearance appearance = CategoriesAdapter.Appearance.MARGIN_NONE;

	public void bind(
					Category category,
					CategoriesAdapter.Appearance appearance,
					CategoriesAdapter.CountMode countMode,
					StreamPalette streamPalette,
					final WeakReference<CategoriesAdapter.CategoryListener> listenerRef) {
		this.category = category;
		this.appearance = appearance;
		// Reads the listener at click time through the weak reference, so a collected listener
		// turns the click into a no-op. The lambda captures the category of this bind.
		itemView.setOnClickListener(v -> {
			CategoriesAdapter.CategoryListener categoryListener = listenerRef.get();
			if (categoryListener == null) {
				return;
			}
			categoryListener.onCategoryClick(category);
		});
		// Shows the spacer only for MARGIN_BOTH and MARGIN_ONLY_LEFT.
		if (appearance == CategoriesAdapter.Appearance.MARGIN_BOTH || appearance == CategoriesAdapter.Appearance.MARGIN_ONLY_LEFT) {
			spacer.setVisibility(View.VISIBLE);
		} else {
			spacer.setVisibility(View.GONE);
		}
		// Shows the icon in three appearances, where an empty bindAction leaves it INVISIBLE and
		// keeps its space. In all other appearances it becomes GONE.
		if (appearance == CategoriesAdapter.Appearance.MARGIN_BOTH
						|| appearance == CategoriesAdapter.Appearance.MARGIN_ONLY_RIGHT
						|| appearance == CategoriesAdapter.Appearance.MARGIN_ONLY_RIGHT_ARROW) {
			actionIcon.setVisibility(View.VISIBLE);
			actionVisibility = View.INVISIBLE;
		} else {
			actionIcon.setVisibility(View.GONE);
			actionVisibility = View.GONE;
		}
		// Arrow mode gets its image here; other modes get theirs from bindAction when there is an
		// action to show.
		if (appearance == CategoriesAdapter.Appearance.MARGIN_ONLY_RIGHT_ARROW) {
			actionIcon.setImageResource(R.drawable.ic_arrow_point_to_right);
		}

		// Runs the presenter last, after the row's own views are configured.
		presenter.handleBinding(countMode, category, streamPalette);
	}

	public void bindAction(WeakReference<CategoriesAdapterActions.ActionListener> actionListenerWeakReference, Integer actionIconDrawable, int actionIconColor) {
		Category category = this.category;

		// Keeps the arrow set by bind and clears any click listener left from an earlier binding
		// of this holder.
		if (appearance == CategoriesAdapter.Appearance.MARGIN_ONLY_RIGHT_ARROW) {
			actionIcon.setOnClickListener(null);
			return;
		}

		// No action is shown when the listener is gone, the drawable or category is null, or the
		// category is the general feed. The icon then falls back to actionVisibility and loses its
		// listener.
		if (actionListenerWeakReference.get() == null
						|| actionIconDrawable == null
						|| category == null
						|| category.isFeedGeneral()) {
			actionIcon.setVisibility(actionVisibility);
			actionIcon.setOnClickListener(null);
		} else {
			actionIcon.setImageResource(actionIconDrawable);
			actionIcon.setColorFilter(actionIconColor);
			actionIcon.setVisibility(View.VISIBLE);
			// Fetches the listener again on click, since it may be collected after binding. The
			// local category copy ties the click to this binding.
			actionIcon.setOnClickListener(v -> {
				CategoriesAdapterActions.ActionListener actionListener = actionListenerWeakReference.get();
				if (actionListener == null) {
					return;
				}
				actionListener.onActionClick(category);
			});
		}
	}

	@Override
	public void setIcon(String icon, String iconThumb) {
		FrescoHelper.Builder builder = FrescoHelper.loadInto(ivIcon);
		// Passes true to syncDisc only when no thumbnail is given, for example when iconThumb is
		// null or empty. The request uses the small cache and is resized to a thumbSize square.
		builder
						.syncDisc(iconThumb == null || iconThumb.isEmpty())
						.cache(ImageRequest.CacheChoice.SMALL)
						.resize(ResizeOptions.forDimensions(thumbSize, thumbSize))
						.uri(icon)
						.thumbnail(iconThumb)
						.load();
	}

	@Override
	public void setName(String name) {
		tvCategorieName.setText(name);
	}

	@Override
	public void setTvCategorieDesc(String desc) {
		// Hides the view for a null or empty description instead of showing a blank line.
		if (desc == null || desc.isEmpty()) {
			tvCategorieDesc.setVisibility(View.GONE);
		} else {
			tvCategorieDesc.setText(desc);
			tvCategorieDesc.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void setGeneralName() {
		// Sets both fixed strings and forces the description visible, because setTvCategorieDesc
		// may have hidden it for this holder.
		Context c = tvCategorieName.getContext();
		tvCategorieName.setText(c.getString(R.string.general_category));
		tvCategorieDesc.setText(c.getString(R.string.general_category_des));
		tvCategorieDesc.setVisibility(View.VISIBLE);
	}

	@Override
	public void setForumsShow(boolean show) {
		tvSubTitle.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	@Override
	public void setForumsNumber(int forumsNumber) {
		// Formats the count with suffixedNumber for display, but the raw count selects the plural
		// form.
		Context c = tvSubTitle.getContext();
		String formatted = StringUtils.suffixedNumber(forumsNumber);
		tvSubTitle.setText(c.getResources().getQuantityString(R.plurals.forums, forumsNumber, formatted));
	}

	@Override
	public void setPalette(StreamPalette palette) {

		Context c = itemView.getContext();

		int blackColor = ContextCompat.getColor(c, R.color.black);
		int whiteColor = ContextCompat.getColor(c, R.color.white);

		// Without a palette, uses black text and tint, normal light fonts on all three texts, and
		// the default placeholder icon.
		if (palette == null) {
			tvSubTitle.setTextColor(blackColor);
			tvCategorieName.setTextColor(blackColor);
			tvCategorieDesc.setTextColor(blackColor);
			actionIcon.setColorFilter(blackColor);
			tvSubTitle.setTypeface(FontHelper.getNormalLightTypeface());
			tvCategorieName.setTypeface(FontHelper.getNormalLightTypeface());
			tvCategorieDesc.setTypeface(FontHelper.getNormalLightTypeface());
			UiUtil.setDraweeBothIcons(R.drawable.ic_man_icon_default, ivIcon);
		} else {
			// With a palette, name and subtitle switch to bold light fonts; the description keeps
			// its current typeface.
			tvSubTitle.setTypeface(FontHelper.getBoldLightTypeface());
			tvCategorieName.setTypeface(FontHelper.getBoldLightTypeface());

			// Dark-text palettes get black text and tint with the dark placeholder; any other
			// palette gets white and the light placeholder.
			if (StreamPalette.isDarkText(palette)) {
				tvSubTitle.setTextColor(blackColor);
				tvCategorieName.setTextColor(blackColor);
				tvCategorieDesc.setTextColor(blackColor);
				actionIcon.setColorFilter(blackColor);
				UiUtil.setDraweeBothIcons(R.drawable.ic_man_icon_dark, ivIcon);
			} else {
				tvSubTitle.setTextColor(whiteColor);
				tvCategorieName.setTextColor(whiteColor);
				tvCategorieDesc.setTextColor(whiteColor);
				actionIcon.setColorFilter(whiteColor);
				UiUtil.setDraweeBothIcons(R.drawable.ic_man_icon_light, ivIcon);
			}
		}

	}
}
