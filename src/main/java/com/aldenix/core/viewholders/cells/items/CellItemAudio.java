/*
 * Shows an audio message inside a cell, with a caption under a media player control, and
 * optionally an upload progress ring. attachToCell must run first: it stores slot, appearance and
 * context, inflates the layout and finds the views that updateMessage, updateColors and
 * setUploadProgress then use. The REPLY slot gets compact gray styling and no progress views;
 * every other slot gets the progress views and a larger caption. Colors are recomputed by
 * updateColors whenever the message or the stream palette changes. attach and detach start and
 * stop the shared MediaSessionPlayerController.
 */
package com.aldenix.core.viewholders.cells.items;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.aldenix.core.BuildConfig;
import com.aldenix.core.R;
import com.aldenix.core.helper.FontHelper;
import com.aldenix.core.helper.tagging.TextController;
import com.aldenix.core.model.Message;
import com.aldenix.core.model.base.StreamPalette;
import com.aldenix.core.mvp.presenter.cells.CellItemAudioPresenter;
import com.aldenix.core.mvp.presenter.cells.base.CellItemBasePresenter;
import com.aldenix.core.mvp.view.contract.cells.CellItemBaseView;
import com.aldenix.core.mvp.view.contract.cells.CellParentView;
import com.aldenix.core.service.AldenixMediaService;
import com.aldenix.core.ui.support.ShUiHelper;
import com.aldenix.core.ui.utils.MediaSessionPlayerController;
import com.aldenix.core.views.MediaPlayerControlView;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class CellItemAudio implements CellItemBaseView {
	/**
	 * One controller per cell: it is bound to the control view once in attachToCell, given a
	 * duration and media id on every updateMessage, and started and stopped by attach and detach.
	 */
	private final MediaSessionPlayerController playerController = new MediaSessionPlayerController();
	private CellParentView.Slot slot;
	private CellParentView.Appearance appearance;
	/**
	 * Held weakly so the cell does not keep the Context alive; updateColors returns early once it
	 * has been cleared.
	 */
	private WeakReference<Context> context;
	private MediaPlayerControlView audioView;
	private TextView tvCaption;
	/**
	 * These three stay null in the REPLY slot, which is why setUploadProgress checks each one
	 * before use.
	 */
	protected FrameLayout progressBarFrame;
	protected ProgressBar progressBar;
	protected TextView progressText;
	/**
	 * Kept apart from isSender because the REPLY slot colors its caption by the replied-to
	 * message's sender, while other slots use the message's own sender.
	 */
	private boolean isReplySender = false;
	private boolean isSender = false;
	private StreamPalette streamPalette = null;
	private final TextController textController = new TextController(true);
	private CellItemAudioPresenter presenter = new CellItemAudioPresenter(this);

	@Override
	public CellItemBasePresenter getPresenter() {
		return presenter;
	}

	@Override
	public CellParentView.Slot getSlot() {
		return slot;
	}

	@Override
	public CellParentView.Appearance getAppearance() {
		return appearance;
	}

	public CellItemAudio() {
	}

	@Override
	public void attachToCell(CellParentView parent, ViewGroup parentView, CellParentView.Appearance appearance, CellParentView.Slot slot) {
		this.slot = slot;
		this.appearance = appearance;
		context = new WeakReference<>(parentView.getContext());
		// With attachToRoot true, inflate returns parentView itself, so the lookups below search
		// the whole parent, not only the new layout.
		ViewGroup rootView = (ViewGroup) LayoutInflater.from(parentView.getContext())
				.inflate(R.layout.item_cell_audio_layout, parentView, true);

		audioView = (MediaPlayerControlView) rootView.findViewById(R.id.audio_play_view);
		ViewGroup audioFrame = (ViewGroup) rootView.findViewById(R.id.audioFrame);
		playerController.bindControlView(audioView);

		// A FEED cell on design version 2 or later uses the alternate caption view; every other
		// case uses the default one.
		if (BuildConfig.feedDesignVersion >= 2 && appearance == CellParentView.Appearance.FEED) {
			tvCaption = (TextView) rootView.findViewById(R.id.tvCaption_v2);
		} else {
			tvCaption = (TextView) rootView.findViewById(R.id.tvCaption);
		}
		tvCaption.setTypeface(FontHelper.getNormalTypeface());
		audioView.setTypeface(FontHelper.getNormalTypeface());

		// The same factor goes to every setPaddingsMul call below, so the padding numbers are
		// given in one unit for both branches.
		final float conversion = ShUiHelper.pxFromDp(context.get());

		// The reply preview gets a 10-size caption, tighter padding and gray controls; the
		// progress fields are nulled so that upload progress is never shown here.
		if (slot == CellParentView.Slot.REPLY) {
			progressBar = null;
			progressBarFrame = null;
			progressText = null;
			tvCaption.setTextSize(10);
			ShUiHelper.setPaddingsMul(tvCaption, 10f, 5f, 10f, 0f, conversion);
			ShUiHelper.setPaddingsMul(audioFrame, 25f, 10f, 15f, 5f, conversion);
			ContextCompat.getColor(context.get(), R.color.white);
			int grayColor = ContextCompat.getColor(context.get(), R.color.strong_gray);

			audioView.setSeekBarThumbDrawable(ContextCompat.getDrawable(context.get(), R.drawable.seek_bar_thumb));
			audioView.setSeekBarColor(grayColor);
			audioView.setPlayButtonColor(grayColor);
			audioView.setPauseButtonColor(grayColor);
			audioView.setTextColor(grayColor);
		} else {
			// Full-size cell: the progress views exist, custom play and pause icons are set, and
			// the caption is 14-size.
			progressBar = (ProgressBar) rootView.findViewById(R.id.circularProgressBar);
			progressBarFrame = (FrameLayout) rootView.findViewById(R.id.circularProgressFrame);
			progressText = (TextView) rootView.findViewById(R.id.circularProgressText);
			audioView.setPlayButtonDrawable(ContextCompat.getDrawable(context.get(), R.drawable.ic_chat_play_icon));
			audioView.setPauseButtonDrawable(ContextCompat.getDrawable(context.get(), R.drawable.ic_pause_icon));
			audioView.setSeekBarThumbDrawable(ContextCompat.getDrawable(context.get(), R.drawable.seek_bar_thumb));
			audioView.setSeekBarColor(ContextCompat.getColor(context.get(), R.color.strong_gray));
			tvCaption.setTextSize(14);
			ShUiHelper.setPaddingsMul(tvCaption, 10f, 5f, 10f, 5f, conversion);
			ShUiHelper.setPaddingsMul(audioFrame, 15f, 10f, 15f, 10f, conversion);
		}

		// Bound only after tvCaption has been chosen by appearance, so the controller drives the
		// caption that is actually used.
		textController.bindTo(tvCaption);
		textController.setDetector(parent.getDetector());
	}

	@Override
	public void updateMessage(Message message, Message replyMessage) {
		// The sender flag comes from replyMessage only in the REPLY slot when one is given; if
		// replyMessage is null there, the else branch sets isSender instead. Caption and media
		// always come from message.
		if (slot == CellParentView.Slot.REPLY && replyMessage != null) {
			isReplySender = replyMessage.isSender();
			tvCaption.setMaxLines(1);
		} else {
			isSender = message.isSender();
		}
		// updateColors ends with textController.update(), so colors are in place before the
		// caption text is set.
		updateColors();
		textController.setEnabled(true);
		textController.setText(message.getCaption());

		// The duration is set before the media id is bound.
		playerController.setupDuration(message.getDurationMs());
		playerController.bindMedia(AldenixMediaService.messageToMediaId(message));
	}

	@Override
	public int getBackgroundResource() {
		return android.R.color.transparent;
	}

	@Override
	public void setStreamPalette(StreamPalette streamPalette) {
		this.streamPalette = streamPalette;
		updateColors();
	}

	@Override
	public void unbind() {
		// Do nothing
	}

	/**
	 * Picks colors in this order: REPLY uses the reply color; FEED with no palette background uses
	 * a gray seek bar, black control text and the sender-based caption color; FEED with a
	 * background uses black or white for everything depending on isDarkText; other appearances
	 * only make the caption black.
	 */
	private void updateColors() {
		Context context = this.context.get();
		if (context == null) {
			return;
		}
		if (slot == CellParentView.Slot.REPLY) {
			tvCaption.setTextColor(ShUiHelper.getReplyColor(isReplySender));
		} else {
			final int textColor;
			if (appearance == CellParentView.Appearance.FEED) {
				// streamPalette starts as null and is passed in as it is until setStreamPalette is
				// called.
				if (!StreamPalette.hasBackground(streamPalette)) {
					int grayColor = ContextCompat.getColor(context, R.color.strong_gray);
					int colorPrimaryDark = ContextCompat.getColor(context, R.color.black);

					audioView.setSeekBarColor(grayColor);
					audioView.setSeekBarThumbDrawable(
							ContextCompat.getDrawable(this.context.get(), R.drawable.seek_bar_thumb));
					audioView.setTextColor(colorPrimaryDark);

					textColor = ShUiHelper.getTextColor(isSender, appearance);
				} else {
					if (StreamPalette.isDarkText(streamPalette)) {
						textColor = ContextCompat.getColor(context, R.color.black);
					} else {
						textColor = ContextCompat.getColor(context, R.color.white);
					}
					audioView.setSeekBarColor(textColor);
					audioView.setSeekBarThumbColor(textColor);
					audioView.setTextColor(textColor);
				}
				tvCaption.setTextColor(textColor);
			} else {
				textColor = ContextCompat.getColor(context, R.color.black);
				tvCaption.setTextColor(textColor);
			}
		}
		textController.update();
	}

	@Override
	public void attach() {
		playerController.start();
	}

	@Override
	public void setUploadProgress(boolean isUploading, float progress) {
		// Converts the 0-to-1 fraction to a whole percent by flooring. For example, 0.456 becomes
		// 45.6, then 45, which is shown as "45%".
		int progressInPercent = (int) Math.floor(progress * 100);

		if (progressBarFrame != null) {
			// The frame is hidden when not uploading, but the bar and text are still updated, so
			// they already hold the current value when it next appears.
			progressBarFrame.setVisibility(isUploading ? View.VISIBLE : View.GONE);
		}

		if (progressBar != null) {
			progressBar.setProgress(progressInPercent);
		}

		if (progressText != null) {
			progressText.setText(String.format(Locale.getDefault(), "%d%%", progressInPercent));
		}
	}

	public void pause() {

	}

	@Override
	public void detach() {
		// Stops playback tracking and collapses the caption, so a reused cell starts collapsed.
		playerController.stop();
		textController.collapse();
	}

	@Override
	public boolean handleDetails() {
		return false;
	}
}
