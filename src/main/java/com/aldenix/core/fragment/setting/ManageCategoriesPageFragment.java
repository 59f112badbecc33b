/*
 * Shows a settings screen for one feed's categories and forums; the feed comes from the fragment
 * arguments and is handed to ManageCategoriesFragmentPresenter during onCreateView. The delete,
 * manage and create category rows pass taps straight to the presenter. The two forum rows first
 * show a confirmation popup and call the presenter only after OK or Delete is pressed. The
 * presenter reports the forum on/off state back through setDisableForumState, which stores it in
 * forumState and retitles the toggle row.
 */
package com.aldenix.core.fragment.setting;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.aldenix.core.R;
import com.aldenix.core.base.BaseFragment;
import com.aldenix.core.managers.utils.ChannelUtils;
import com.aldenix.core.model.Feed;
import com.aldenix.core.mvp.presenter.ManageCategoriesFragmentPresenter;
import com.aldenix.core.mvp.view.contract.ManageCategoriesPageFragmentView;
import com.aldenix.core.ui.utils.PopupUtils;

import java.lang.ref.WeakReference;

public class ManageCategoriesPageFragment extends BaseFragment implements ManageCategoriesPageFragmentView {

	private final static String TAG = "ManageCategoriesPageFragment";
	private TextView deleteForumsTitle;
	private ManageCategoriesFragmentPresenter presenter;
	private Feed feed;
	/**
	 * Holds the last state reported through setDisableForumState and is false until one arrives.
	 * disableFeedForums reads it to pick both the popup text and the value it sends.
	 */
	private boolean forumState = false;

	public ManageCategoriesPageFragment() {
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View mView = inflater.inflate(R.layout.manage_categories_page_fragment, container, false);

		Bundle bundle = getArguments();
		if (bundle != null) {
			// Without arguments, feed stays null and null is what setup receives.
			feed = (Feed) ChannelUtils.unpack(bundle);
		}

		// The presenter is registered with the base class before the views are bound and is read
		// back into the typed field afterwards; this order works because listeners read that field
		// only when tapped. The views are bound before setup, so any view callback the presenter
		// makes during setup finds deleteForumsTitle already set.
		setPresenterBase(new ManageCategoriesFragmentPresenter(this));
		bindWidget(mView);
		presenter = (ManageCategoriesFragmentPresenter) getPresenterBase();

		presenter.setup(feed);

		return mView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// This field is dropped with the view, so setDisableForumState must only run while a view
		// exists, since it dereferences this field.
		deleteForumsTitle = null;
	}

	private void bindWidget(View mView) {
		// Listeners hold the fragment weakly and do nothing once it has been collected.
		final WeakReference<ManageCategoriesPageFragment> weakReference = new WeakReference<>(this);

		ImageView llBack = mView.findViewById(R.id.llBack);
		ConstraintLayout llDeleteCategories = mView.findViewById(R.id.ll_delete_categories);
		ConstraintLayout llCreateCategories = mView.findViewById(R.id.ll_create_categories);
		ConstraintLayout llDeleteForums = mView.findViewById(R.id.ll_delete_forums);
		ConstraintLayout llDisableForums = mView.findViewById(R.id.ll_disable_forums);
		ConstraintLayout llManageCategories = mView.findViewById(R.id.ll_manage_categories);
		// It is looked up inside the disable-forums row, so the field holds that row's title, the
		// one retitled by setDisableForumState.
		deleteForumsTitle = llDisableForums.findViewById(R.id.disable_forums_title);

		llBack.setOnClickListener(view -> {
			ManageCategoriesPageFragment fragment = weakReference.get();
			if (fragment == null) return;
			fragment.popBack();
		});

		llDeleteCategories.setOnClickListener(view -> {
			ManageCategoriesPageFragment fragment = weakReference.get();
			if (fragment == null) return;
			fragment.presenter.openDeleteCategories();
		});

		llManageCategories.setOnClickListener(view -> {
			ManageCategoriesPageFragment fragment = weakReference.get();
			if (fragment == null) return;
			fragment.presenter.openManageCategories();
		});

		llCreateCategories.setOnClickListener(view -> {
			ManageCategoriesPageFragment fragment = weakReference.get();
			if (fragment == null) return;
			fragment.presenter.openCreateCategoryFragment();
		});

		llDeleteForums.setOnClickListener(view -> {
			ManageCategoriesPageFragment fragment = weakReference.get();
			if (fragment == null) return;
			fragment.deleteAllFeedForums();
		});

		llDisableForums.setOnClickListener(view -> {
			ManageCategoriesPageFragment fragment = weakReference.get();
			if (fragment == null) return;
			fragment.disableFeedForums();
		});
	}

	@Override
	public void setDisableForumState(boolean state) {
		forumState = state;
		String titleText = getString(forumState ? R.string.turnOffFeedForums : R.string.turnOnFeedForums);
		deleteForumsTitle.setText(titleText);
	}

	public void disableFeedForums() {
		// The presenter gets the opposite of the stored state: forumState true sends false. The
		// value is fixed when the popup opens, not when OK is pressed.
		boolean enableFeedForums = !forumState;
		String message = getString(forumState ? R.string.turnOffFeedForums_text : R.string.turnOnFeedForums_text);
		WeakReference<ManageCategoriesPageFragment> weakReference = new WeakReference<>(this);
		Dialog popUp = new PopupUtils.Builder(requireContext(), PopupUtils.DialogType.POPUP)
			.body(message)
			.button(getString(R.string.ok), (view) -> {
				ManageCategoriesPageFragment fragment = weakReference.get();
				if (fragment == null) return true;
				fragment.presenter.updateEnableDisableFeedForum(enableFeedForums);

				return true;
			})
			.button(getString(R.string.cancel))
			.build();
		registerDialog(popUp);
		popUp.show();
	}

	public void deleteAllFeedForums() {
		WeakReference<ManageCategoriesPageFragment> weakReference = new WeakReference<>(this);
		Dialog popUp = new PopupUtils.Builder(requireContext(), PopupUtils.DialogType.POPUP)
			.body(getString(R.string.delete_feed_forum_pop_up))
			.button(getString(R.string.cancel))
			.button(PopupUtils.ButtonStyle.DANGER, getString(R.string.delete), (view) -> {
				ManageCategoriesPageFragment fragment = weakReference.get();
				if (fragment == null) return true;
				fragment.presenter.deleteAllFeedForums();

				return true;
			})
			.build();
		registerDialog(popUp);
		popUp.show();
	}
}
