/*
 * Lists three notification categories and opens the same edit screen for each, passing ChannelType
 * GROUP, FORUM or FEED to NotificationSettingFragmentPresenter. The back button pops the fragment.
 * The presenter is created and stored before the widgets are bound.
 */
package com.aldenix.core.fragment.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.aldenix.core.R;
import com.aldenix.core.base.BaseFragment;
import com.aldenix.core.managers.enums.ChannelType;
import com.aldenix.core.mvp.presenter.NotificationSettingFragmentPresenter;
import com.aldenix.core.mvp.view.contract.NotificationSettingFragmentView;

public class NotificationSettingFragment extends BaseFragment implements NotificationSettingFragmentView {

	private final static String TAG = "NotificationSettingFragment";
	private NotificationSettingFragmentPresenter presenter;

	public NotificationSettingFragment() {}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View mView = inflater.inflate(R.layout.notification_setting_fragment, container, false);

		// setPresenterBase registers the presenter with BaseFragment, and the cast below reads the
		// same instance back as its concrete type.
		setPresenterBase(new NotificationSettingFragmentPresenter(this));
		presenter = (NotificationSettingFragmentPresenter) getPresenterBase();

		bindWidget(mView);

		return mView;
	}

	private void bindWidget(View mView) {
		ConstraintLayout llGroup = mView.findViewById(R.id.ll_group_notifications);
		ConstraintLayout llForum = mView.findViewById(R.id.ll_forum_notifications);
		ConstraintLayout llFeeds = mView.findViewById(R.id.ll_feed_notifications);
		ImageView llBack = mView.findViewById(R.id.llBack);

		// These listeners capture the fragment directly, not through a weak reference, and read
		// the presenter field at tap time. The rows differ only in the ChannelType each one
		// passes.
		llGroup.setOnClickListener(view -> presenter.openEditSettingFragment(ChannelType.GROUP));

		llForum.setOnClickListener(view ->  presenter.openEditSettingFragment(ChannelType.FORUM));

		llFeeds.setOnClickListener(view -> presenter.openEditSettingFragment(ChannelType.FEED));

		llBack.setOnClickListener(view -> {
			popBack();
		});
	}
}
