/*
 * Shows the profile settings menu with profile, forum and feed rows, each calling its matching
 * open method on SettingProfilePageFragmentPresenter, plus a back button that pops the fragment.
 * setup runs after the presenter is registered and the widgets are bound.
 */
package com.aldenix.core.fragment.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.aldenix.core.R;
import com.aldenix.core.base.BaseFragment;
import com.aldenix.core.mvp.presenter.SettingProfilePageFragmentPresenter;
import com.aldenix.core.mvp.view.contract.SettingProfilePageFragmentView;

public class SettingProfilePageFragment extends BaseFragment implements SettingProfilePageFragmentView {

	private final static String TAG = "SettingProfilePageFragment";
	private SettingProfilePageFragmentPresenter presenter;

	public SettingProfilePageFragment() {
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View mView = inflater.inflate(R.layout.setting_profile_page_fragment, container, false);

		setPresenterBase(new SettingProfilePageFragmentPresenter(this));
		bindWidget(mView);
		presenter = (SettingProfilePageFragmentPresenter) getPresenterBase();

		presenter.setup();

		return mView;
	}

	private void bindWidget(View mView) {
		ImageButton llBack = mView.findViewById(R.id.llBack);
		ConstraintLayout llProfile = mView.findViewById(R.id.ll_Profile);
		ConstraintLayout llForum = mView.findViewById(R.id.ll_forum);
		ConstraintLayout llFeed = mView.findViewById(R.id.ll_feed);

		// These lambdas capture the fragment directly and read presenter only on tap, so assigning
		// it after bindWidget is fine.
		llBack.setOnClickListener(view -> popBack());

		// The profile row opens the group edit page through openEditGroupPage.
		llProfile.setOnClickListener(view -> presenter.openEditGroupPage());

		llForum.setOnClickListener(view -> presenter.openEditForum());

		llFeed.setOnClickListener(view -> presenter.openEditFeed());
	}
}
