/*
 * Shows settings for a podcast feed unpacked from the fragment arguments: an admin label and a
 * deep-link row whose visibility PodcastSettingFragmentViewPresenter sets through the view
 * contract. Tapping the deep-link row asks the presenter to open the deep-link screen, and back
 * pops the fragment. Both listeners reach the fragment through a weak reference and do nothing
 * once it is gone.
 */
package com.aldenix.core.fragment.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.aldenix.core.R;
import com.aldenix.core.base.BaseFragment;
import com.aldenix.core.managers.utils.ChannelUtils;
import com.aldenix.core.model.Feed;
import com.aldenix.core.mvp.presenter.settings.PodcastSettingFragmentViewPresenter;
import com.aldenix.core.mvp.view.contract.PodcastSettingFragmentView;

import java.lang.ref.WeakReference;

public class PodcastSettingFragment extends BaseFragment implements PodcastSettingFragmentView {

	private final static String TAG = "PodcastSettingFragment";
	private TextView admin;
	private ConstraintLayout llDeepLink;
	private Feed feed;
	private PodcastSettingFragmentViewPresenter presenter;

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View mView = inflater.inflate(R.layout.podcast_setting_fragment, container, false);

		Bundle bundle = getArguments();
		if (bundle != null) {
			// Without arguments, feed stays null and null is passed to setup.
			feed = (Feed) ChannelUtils.unpack(bundle);
		}

		setPresenterBase(new PodcastSettingFragmentViewPresenter(this));
		presenter = (PodcastSettingFragmentViewPresenter) getPresenterBase();
		// Widgets are bound before setup, so any visibility callback made during setup finds admin
		// and llDeepLink already set.
		bindWidget(mView);

		presenter.setup(feed);

		return mView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Because these are nulled, the visibility setters below must not be called after the view
		// is destroyed.
		admin = null;
		llDeepLink = null;
	}

	private void bindWidget(View mView) {
		final WeakReference<PodcastSettingFragment> weakReference = new WeakReference<>(this);

		admin = mView.findViewById(R.id.admin);
		llDeepLink = mView.findViewById(R.id.ll_deepLink);
		ImageButton llBack = mView.findViewById(R.id.llBack);

		llDeepLink.setOnClickListener(view -> {
			PodcastSettingFragment fragment = weakReference.get();
			if (fragment == null) return;
			fragment.presenter.openDeepLinkFragment();
		});

		llBack.setOnClickListener(view -> {
			PodcastSettingFragment fragment = weakReference.get();
			if (fragment == null) return;
			fragment.popBack();
		});
	}

	@Override
	public void setAdminVisibility(boolean state) {
		// GONE is used rather than INVISIBLE, so a hidden label or row gives up its space in the
		// layout.
		int visibility = state ? View.VISIBLE : View.GONE;
		admin.setVisibility(visibility);
	}

	@Override
	public void setDeepLinkVisibility(boolean state) {
		int visibility = state ? View.VISIBLE : View.GONE;
		llDeepLink.setVisibility(visibility);
	}
}
