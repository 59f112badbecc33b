/*
 * Adds audio playback to a photo cell by extending CellItemPhoto, whose inherited fields such as
 * slot and view are used here. getRootView chooses a simpler layout for the MERGE slot, and
 * attachToCell looks up the audio views in the inherited view after the superclass has attached.
 * Tapping the sound container tells the presenter that the user acted, then activates the player
 * controller. The controller reports back through the Listener callbacks, which swap the playing
 * and stopped frames and pass long presses to the presenter.
 */
package com.aldenix.core.viewholders.cells.items;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldenix.core.R;
import com.aldenix.core.helper.DateUtils;
import com.aldenix.core.helper.FontHelper;
import com.aldenix.core.model.Message;
import com.aldenix.core.mvp.presenter.cells.CellItemAudioPhotoPresenter;
import com.aldenix.core.mvp.presenter.cells.base.CellItemBasePresenter;
import com.aldenix.core.mvp.view.contract.cells.CellItemPhotoView;
import com.aldenix.core.mvp.view.contract.cells.CellParentView;
import com.aldenix.core.service.AldenixMediaService;
import com.aldenix.core.ui.utils.MediaSessionPlayerController;
import com.aldenix.core.views.MediaPlayerControlView;

import java.lang.ref.WeakReference;

public class CellItemAudioPhoto extends CellItemPhoto implements CellItemPhotoView, MediaSessionPlayerController.Listener {
	private final MediaSessionPlayerController playerController = new MediaSessionPlayerController();
	protected MediaPlayerControlView playerControlView;
	protected TextView durationView;
	protected ViewGroup playingFrame;
	protected ViewGroup stopFrame;
	protected ViewGroup soundContainer;
	protected CellItemAudioPhotoPresenter presenter = new CellItemAudioPhotoPresenter(this);

	@Override
	public CellItemBasePresenter getPresenter() {
		return presenter;
	}

	public CellItemAudioPhoto() {
	}

	/**
	 * A MERGE slot gets the simple layout and every other slot the full one; both are attached to
	 * parent right away.
	 */
	@Override
	protected View getRootView(ViewGroup parent) {
		if (slot == CellParentView.Slot.MERGE) {
			return LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cell_photo_audio_simple_layout, parent, true);
		}
		return LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cell_photo_audio_layout, parent, true);
	}

	@Override
	public void attachToCell(CellParentView parent, ViewGroup parentView, CellParentView.Appearance appearance, CellParentView.Slot slot) {
		super.attachToCell(parent, parentView,appearance,slot);
		CellItemAudioPhotoPresenter cellItemAudioPhotoPresenter = (CellItemAudioPhotoPresenter) getPresenter();

		// The click listener holds this cell only weakly, so a view that outlives the cell does
		// not keep it alive; a tap after collection does nothing.
		final WeakReference<CellItemAudioPhoto> ptrPhotoBind = new WeakReference<>(this);
		// durationView and playerControlView are null-checked because a layout may lack them,
		// while soundContainer, playingFrame and stopFrame are used unchecked, so both layouts
		// must contain those three.
		durationView = (TextView) this.view.findViewById(R.id.time_duration_sender);
		playingFrame = (ViewGroup) view.findViewById(R.id.audio_play_view_frame);
		stopFrame = (ViewGroup) view.findViewById(R.id.audio_stop_view_frame);
		soundContainer = (ViewGroup) view.findViewById(R.id.flSoundContainer);

		playerControlView = (MediaPlayerControlView) view.findViewById(R.id.audio_play_view);

		if (durationView != null) {
			durationView.setTypeface(FontHelper.getNormalTypeface());
		}

		if (playerControlView != null) {
			playerControlView.setTypeface(FontHelper.getNormalTypeface());
		}

		soundContainer.setOnClickListener((v) -> {
			final CellItemAudioPhoto ptr = ptrPhotoBind.get();
			if (ptr == null) {
				return;
			}

			// The presenter is told about the user action before playback is activated.
			ptr.presenter.userMoved();

			ptr.playerController.activate();
		});

		playerController.bindControlView(playerControlView);
		// Registering as listener routes onActiveStateChanged and onPlayerLongPress back to this
		// cell.
		playerController.setListener(this);
	}

	@Override
	public void updateMessage(Message message, Message replyMessage) {
		// The media is bound and the duration text set before super.updateMessage runs at the end.
		playerController.setupDuration(message.getDurationMs());
		playerController.bindMedia(AldenixMediaService.messageToMediaId(message));
		if (durationView != null) {
			durationView.setText(DateUtils.getTimeString(message.getDurationMs()));
		}
		// Taps are blocked while the message is still uploading and allowed again once it is not.
		if (message.isUploading()) {
			soundContainer.setEnabled(false);
		} else {
			soundContainer.setEnabled(true);
		}

		super.updateMessage(message, replyMessage);

	}

	public void pause() {

	}

	@Override
	public boolean handleDetails() {
		return false;
	}

	@Override
	public void detach() {
		playerController.stop();
	}

	@Override
	public void attach() {
		playerController.start();
	}

	@Override
	public void onActiveStateChanged(MediaSessionPlayerController controller, boolean active) {
		// Exactly one of the two frames is visible at any time: playingFrame while active,
		// stopFrame otherwise.
		if (active) {
			playingFrame.setVisibility(View.VISIBLE);
			stopFrame.setVisibility(View.GONE);
		}else{
			playingFrame.setVisibility(View.GONE);
			stopFrame.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onPlayerLongPress(MediaSessionPlayerController controller) {
		presenter.handleLong();
		return true;
	}
}
