/*
 * Builds the main settings screen. Some rows route straight to SettingFragmentPresenter
 * (wallpaper, text colour, dashboard format, profile, notifications), one opens the mail composer,
 * and the rest show a confirmation popup whose confirm button calls the presenter. The sound and
 * autoplay popups read the current value from the presenter twice: once to choose the message and
 * again on OK to send its negation. The presenter pushes state back through updateSoundStatus,
 * updateAutoplayStatus and setTextColorVisibility. View fields are bound in onCreateView and
 * cleared in onDestroyView, so those callbacks are valid only while the view exists.
 */
package com.aldenix.core.fragment.setting;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.omega_r.libs.omegaintentbuilder.OmegaIntentBuilder;
import com.aldenix.core.R;
import com.aldenix.core.base.BaseFragment;
import com.aldenix.core.mvp.presenter.SettingFragmentPresenter;
import com.aldenix.core.mvp.view.contract.SettingFragmentView;
import com.aldenix.core.ui.utils.PopupUtils;

import java.lang.ref.WeakReference;

public class SettingPageFragment extends BaseFragment implements SettingFragmentView {

	private final static String TAG = "SettingPageFragment";
	private SettingFragmentPresenter presenter;

	private TextView titleSound;
	private TextView titleAutoplay;

	/**
	 * llEditColor is kept as a field so setTextColorVisibility can hide it after binding.
	 */
	private ConstraintLayout llEditWallpaper;
	private ConstraintLayout llEditColor;

	public SettingPageFragment() {
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View mView = inflater.inflate(R.layout.main_setting_fragment, container, false);

		// The presenter is registered before binding and read back after it; listeners read
		// presenter only when tapped, so binding first is fine. setup runs last, so any callback
		// it makes finds the title fields bound.
		setPresenterBase(new SettingFragmentPresenter(this));
		bindWidget(mView);
		presenter = (SettingFragmentPresenter) getPresenterBase();

		presenter.setup();

		return mView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// These are cleared with the view, so updateSoundStatus, updateAutoplayStatus and
		// setTextColorVisibility must only be called while a view exists.
		titleSound = null;
		titleAutoplay = null;
		llEditWallpaper = null;
		llEditColor = null;
	}

	@Override
	public void updateSoundStatus(boolean isSoundEnabled) {
		// The title is inverted from the status: false selects sound_preference_title_on and true
		// selects sound_preference_title_off.
		int stringID = !isSoundEnabled ? R.string.sound_preference_title_on : R.string.sound_preference_title_off;
		titleSound.setText(getString(stringID));
	}

	@Override
	public void updateAutoplayStatus(boolean isAutoplayEnabled) {
		// Same inversion as sound: autoplay disabled selects autoplay_preference_title_on.
		int stringID = !isAutoplayEnabled ? R.string.autoplay_preference_title_on : R.string.autoplay_preference_title_off;
		titleAutoplay.setText(getString(stringID));
	}

	@Override
	public void setTextColorVisibility(boolean state) {
		// GONE removes the row from the layout rather than leaving a blank space.
		llEditColor.setVisibility(state ? View.VISIBLE : View.GONE);
	}

	private void bindWidget(View mView) {
		ImageButton llBack = mView.findViewById(R.id.llBack);
		llEditWallpaper = mView.findViewById(R.id.ll_edit_wallpaper);
		llEditColor = mView.findViewById(R.id.ll_edit_color);
		ConstraintLayout llDashboardFormat = mView.findViewById(R.id.ll_dashboard_format);
		ConstraintLayout llProfile = mView.findViewById(R.id.ll_Profile);
		ConstraintLayout llNotification = mView.findViewById(R.id.ll_notification);
		ConstraintLayout llSounds = mView.findViewById(R.id.ll_Sounds);
		ConstraintLayout llAutoPlay = mView.findViewById(R.id.ll_AutoPlay);
		ConstraintLayout llContact = mView.findViewById(R.id.ll_contact);
		ConstraintLayout llDeleteFeed = mView.findViewById(R.id.ll_delete_feed);
		ConstraintLayout llDeleteAccount = mView.findViewById(R.id.ll_delete_account);
		ConstraintLayout llLogOut = mView.findViewById(R.id.ll_log_out);
		titleSound = mView.findViewById(R.id.title_sound);
		titleAutoplay = mView.findViewById(R.id.title_autoplay);
		// Every listener below goes through this weak reference and returns without effect if the
		// fragment has been collected. Sound, autoplay, delete, account and log-out rows open a
		// popup instead of calling the presenter directly.
		final WeakReference<SettingPageFragment> weakReference = new WeakReference<>(this);

		llEditWallpaper.setOnClickListener(view -> {
			SettingPageFragment fragment = weakReference.get();
			if (fragment == null) return;
			fragment.presenter.openWallpaperEdit();
		});

		llEditColor.setOnClickListener(view -> {
			SettingPageFragment fragment = weakReference.get();
			if (fragment == null) return;
			fragment.presenter.openEditColor();
		});

		llDashboardFormat.setOnClickListener(view -> {
			SettingPageFragment fragment = weakReference.get();
			if (fragment == null) return;
			fragment.presenter.openDashboardFormat();
		});

		llProfile.setOnClickListener(view -> {
			SettingPageFragment fragment = weakReference.get();
			if (fragment == null) return;
			fragment.presenter.selectProfilePageEdit();
		});

		llNotification.setOnClickListener(view -> {
			SettingPageFragment fragment = weakReference.get();
			if (fragment == null) return;
			fragment.presenter.openNotificationDialogFragmentPage();
		});

		llContact.setOnClickListener(view -> {
			SettingPageFragment fragment = weakReference.get();
			if (fragment == null) return;
			fragment.contactEmail();
		});

		llSounds.setOnClickListener(view -> {
			SettingPageFragment fragment = weakReference.get();
			if (fragment == null) return;
			fragment.disableSoundsDialog();
		});

		llDeleteFeed.setOnClickListener(view -> {
			SettingPageFragment fragment = weakReference.get();
			if (fragment == null) return;
			fragment.deleteFeedDialog();
		});

		llDeleteAccount.setOnClickListener(view -> {
			SettingPageFragment fragment = weakReference.get();
			if (fragment == null) return;
			fragment.deleteAccountDialog();
		});

		llLogOut.setOnClickListener(view -> {
			SettingPageFragment fragment = weakReference.get();
			if (fragment == null) return;
			fragment.logOutDialog();
		});

		llAutoPlay.setOnClickListener(view -> {
			SettingPageFragment fragment = weakReference.get();
			if (fragment == null) return;
			fragment.autoPlayDialog();
		});

		llBack.setOnClickListener(view -> {
			SettingPageFragment fragment = weakReference.get();
			if (fragment == null) return;
			fragment.popBack();
		});
	}

	/**
	 * Opens an email composer addressed to a fixed support address; if no mail app exists the
	 * tap does nothing.
	 */
	public void contactEmail() {
		Intent intent = OmegaIntentBuilder.from(requireContext())
			.email()
			.emailTo(new String[]{"support@mail.example"})
			.createIntent();
		try {
			// A missing mail app raises ActivityNotFoundException, which is caught here so the tap
			// cannot crash the screen.
			startActivity(intent);
		} catch (ActivityNotFoundException ignored) {
		}
	}

	public void autoPlayDialog() {
		// The message is chosen from the current status: autoplay on selects
		// autoplay_preference_message_off.
		int stringID = presenter.getAutoplayStatus() ? R.string.autoplay_preference_message_off : R.string.autoplay_preference_message_on;
		String message = getString(stringID);
		final WeakReference<SettingPageFragment> weakReference = new WeakReference<>(this);
		Dialog popUp = new PopupUtils.Builder(requireContext(), PopupUtils.DialogType.POPUP)
			.body(message)
			.button(getString(R.string.ok), (view) -> {
				SettingPageFragment fragment = weakReference.get();
				if (fragment == null) return true;
				// The status is read again at confirm time rather than captured when the popup
				// opened, so the toggle acts on the value current at that moment; autoplay on
				// leads to setAutoplayStatus(false).
				boolean status = !fragment.presenter.getAutoplayStatus();
				fragment.presenter.setAutoplayStatus(status);

				// The same value is returned whether or not the fragment was still reachable.
				return true;
			})
			.button(getString(R.string.cancel))
			.build();
		registerDialog(popUp);
		popUp.show();
	}

	public void disableSoundsDialog() {
		// Sound off selects sound_preference_message_on, and sound on selects the _off message.
		int stringID = !presenter.getAppSoundStatus() ? R.string.sound_preference_message_on : R.string.sound_preference_message_off;
		String message = getString(stringID);
		final WeakReference<SettingPageFragment> weakReference = new WeakReference<>(this);
		Dialog popUp = new PopupUtils.Builder(requireContext(), PopupUtils.DialogType.POPUP)
			.body(message)
			.button(getString(R.string.ok), (view) -> {
				SettingPageFragment fragment = weakReference.get();
				if (fragment == null) return true;
				// This repeats the re-read-and-negate step used for autoplay: with sound off, OK
				// calls changeSoundNotification(true).
				boolean status = !fragment.presenter.getAppSoundStatus();
				fragment.presenter.changeSoundNotification(status);

				return true;
			})
			.button(getString(R.string.cancel))
			.build();
		registerDialog(popUp);
		popUp.show();
	}

	public void deleteAccountDialog() {
		final WeakReference<SettingPageFragment> weakReference = new WeakReference<>(this);
		// Destructive popups list Cancel first and give the confirm button the DANGER style; only
		// that confirm button reaches the presenter.
		Dialog popUp = new PopupUtils.Builder(requireContext(), PopupUtils.DialogType.POPUP)
			.body(getString(R.string.delete_account_message))
			.button(getString(R.string.cancel))
			.button(PopupUtils.ButtonStyle.DANGER, getString(R.string.delete), (view) -> {
				SettingPageFragment fragment = weakReference.get();
				if (fragment == null) return true;
				fragment.presenter.deleteAccount();

				return true;
			})
			.build();
		registerDialog(popUp);
		popUp.show();
	}

	public void logOutDialog() {
		final WeakReference<SettingPageFragment> weakReference = new WeakReference<>(this);
		Dialog popUp = new PopupUtils.Builder(requireContext(), PopupUtils.DialogType.POPUP)
			.body(getString(R.string.log_out_pop_up))
			.button(getString(R.string.cancel))
			.button(PopupUtils.ButtonStyle.DANGER, getString(R.string.log_out), (view) -> {
				SettingPageFragment fragment = weakReference.get();
				if (fragment == null) return true;
				fragment.presenter.logOut();

				return true;
			})
			.build();
		registerDialog(popUp);
		popUp.show();
	}

	@Override
	public void deleteFeedDialog() {
		final WeakReference<SettingPageFragment> weakReference = new WeakReference<>(this);
		Dialog popUp = new PopupUtils.Builder(requireContext(), PopupUtils.DialogType.POPUP)
			.body(getString(R.string.delete_feed_message))
			.button(getString(R.string.cancel))
			.button(PopupUtils.ButtonStyle.DANGER, getString(R.string.delete), (view) -> {
				SettingPageFragment fragment = weakReference.get();
				if (fragment == null) return true;
				fragment.presenter.deleteGroup();

				return true;
			})
			.build();
		registerDialog(popUp);
		popUp.show();
	}

	@Override
	public void deleteGroupSuccessDialog() {
		// The success text comes from this fragment's resources and is shown through
		// BaseFragment's showSuccessDialog.
		showSuccessDialog(getString(R.string.delete_feed_success));
	}

	@Override
	public String returnNoFeedFound() {
		// Gives callers of the view contract the localized no-feed text, since string resources
		// are read through the fragment.
		return getString(R.string.no_feed_found);
	}
}
