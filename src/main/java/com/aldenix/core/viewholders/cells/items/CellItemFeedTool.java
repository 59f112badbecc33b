/*
 * Draws the feed action bar under a message: comment, like, share, optional forward and delete
 * buttons with comment and like counters. attachToCell inflates one of two layouts by
 * BuildConfig.feedDesignVersion and wires every button to the presenter. updateMessage sets
 * counters, delete visibility and comment state, and setLike sets like state. Both flags feed
 * updateColors, which on design version 2 and later tints icons and text from the stream palette
 * and leaves active icons in their own colors.
 */
package com.aldenix.core.viewholders.cells.items;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import com.aldenix.core.BuildConfig;
import com.aldenix.core.R;
import com.aldenix.core.helper.FontHelper;
import com.aldenix.core.helper.StringUtils;
import com.aldenix.core.helper.UiUtil;
import com.aldenix.core.model.Message;
import com.aldenix.core.model.base.StreamPalette;
import com.aldenix.core.mvp.presenter.cells.CellItemFeedToolPresenter;
import com.aldenix.core.mvp.presenter.cells.base.CellItemBasePresenter;
import com.aldenix.core.mvp.view.contract.cells.CellItemBaseView;
import com.aldenix.core.mvp.view.contract.cells.CellParentView;

import java.lang.ref.WeakReference;

public class CellItemFeedTool implements CellItemBaseView {
	private ImageButton ivComment;
	private ImageButton ivDelete;
	private ImageButton ivLike;
	private ImageButton ivForward;
	private ImageButton ivShare;
	private TextView tv_date;
	private TextView tv_likes;
	private TextView tv_comments;
	private WeakReference<Context> context;
	private CellParentView.Slot slot;
	private CellParentView.Appearance appearance;
	/**
	 * Read by updateColors: while true the matching icon keeps its own active drawable colors
	 * instead of taking the palette tint.
	 */
	private boolean likeActive = false;
	private boolean commentActive = false;
	private boolean isToolShaded;
	private StreamPalette streamPalette;
	private final CellItemFeedToolPresenter presenter;

	@Override
	public CellItemBasePresenter getPresenter() {
		return presenter;
	}

	/**
	 * The presenter is created here and is final, so it exists before attachToCell wires listeners
	 * to it.
	 */
	public CellItemFeedTool() {
		presenter = new CellItemFeedToolPresenter(this);
	}

	@Override
	public CellParentView.Slot getSlot() {
		return slot;
	}

	@Override
	public CellParentView.Appearance getAppearance() {
		return appearance;
	}

	@Override
	public void attachToCell(CellParentView parent, ViewGroup parentView, CellParentView.Appearance appearance, CellParentView.Slot slot) {
		this.appearance = appearance;
		this.slot = slot;
		context = new WeakReference<>(parentView.getContext());

		ViewGroup rootView;

		// Design version 2 and later uses the v2 toolbar layout, whose ids must match the ones
		// looked up below.
		if (BuildConfig.feedDesignVersion >= 2) {
			rootView = (ViewGroup) LayoutInflater.from(parentView.getContext())
					.inflate(R.layout.tweet_social_layout_v2, parentView, true);
		} else {
			rootView = (ViewGroup) LayoutInflater.from(parentView.getContext())
					.inflate(R.layout.tweet_social_layout, parentView, true);
		}

		ivComment = (ImageButton) rootView.findViewById(R.id.ivComment);
		ivDelete = (ImageButton) rootView.findViewById(R.id.ivDelete);
		ivLike = (ImageButton) rootView.findViewById(R.id.ivLike);
		ivForward = (ImageButton) rootView.findViewById(R.id.ivForward);
		ivShare = (ImageButton) rootView.findViewById(R.id.ivShare);

		tv_comments = (TextView) rootView.findViewById(R.id.tv_comments);
		tv_likes = (TextView) rootView.findViewById(R.id.tv_likes);

		tv_comments.setTypeface(FontHelper.getNormalTypeface());
		tv_likes.setTypeface(FontHelper.getNormalTypeface());

		// Most listeners reach the presenter through this weak reference and skip the call once it
		// has been collected.
		final WeakReference<CellItemFeedToolPresenter> presenterWeakRef = new WeakReference<>(
				(CellItemFeedToolPresenter) getPresenter());

		ivComment.setOnClickListener((view) -> {
			CellItemFeedToolPresenter presenter = presenterWeakRef.get();
			if (presenter != null) {
				presenter.comment();
			}
		});

		ivShare.setOnClickListener((view) -> {
			// On design version 2 and later a tap calls share_multi, otherwise share.
			if (BuildConfig.feedDesignVersion >= 2) {
				CellItemFeedToolPresenter presenter = presenterWeakRef.get();
				if (presenter != null) {
					presenter.share_multi();
				}
			} else {
				presenter.share();
			}
		});

		// Forward is optional: it is only wired when the inflated layout has an ivForward view.
		if (ivForward != null) {
			ivForward.setOnClickListener((view) -> {
				CellItemFeedToolPresenter presenter = presenterWeakRef.get();
				if (presenter != null) {
					presenter.forward();
				}
			});
		}

		ivLike.setOnClickListener((v) -> {
			CellItemFeedToolPresenter presenter = presenterWeakRef.get();
			if (presenter != null) {
				presenter.like();
			}
		});

		// Returning true consumes the long press, so a normal like click does not also fire.
		ivLike.setOnLongClickListener((v) -> {
			CellItemFeedToolPresenter presenter = presenterWeakRef.get();
			if (presenter != null) {
				presenter.likes();
			}
			return true;
		});

		ivDelete.setOnClickListener((v) -> presenter.delete());
	}

	@Override
	public void updateMessage(Message message, Message replyMessage) {

		// Delete is shown only to the sender, and only below design version 2; on version 2 and
		// later it is always hidden.
		if (message.isSender() && BuildConfig.feedDesignVersion < 2) {
			ivDelete.setVisibility(View.VISIBLE);
		} else {
			ivDelete.setVisibility(View.GONE);
		}

		// Any positive count marks comments active; on version 2 and later this swaps the icon,
		// and updateColors stops tinting it.
		commentActive = message.getCommentsCount() > 0;
		if (commentActive) {
			tv_comments.setText(StringUtils.suffixedNumber(message.getCommentsCount()));
			tv_comments.setVisibility(View.VISIBLE);
			if (BuildConfig.feedDesignVersion < 2) {
				ImageViewCompat.setImageTintList(ivComment, ColorStateList
						.valueOf(UiUtil.getColor(context.get(), R.color.white)));
			} else {
				ivComment.setImageResource(R.drawable.ic_comment_active);
			}

		} else {
			tv_comments.setText("");
			tv_comments.setVisibility(View.GONE);
			
			if (BuildConfig.feedDesignVersion < 2) {
				ImageViewCompat.setImageTintList(ivComment, ColorStateList
						.valueOf(UiUtil.getColor(context.get(), R.color.white)));
			} else {
				ivComment.setImageResource(R.drawable.ic_tweet_comment);
			}
		}

		// The likes counter is hidden when the count is zero or less, with its text cleared.
		if (message.getLikesCount() > 0) {
			tv_likes.setText(StringUtils.suffixedNumber(message.getLikesCount()));
			tv_likes.setVisibility(View.VISIBLE);
		} else {
			tv_likes.setText("");
			tv_likes.setVisibility(View.GONE);
		}
		// Run last so the tint uses the commentActive value just computed and the current palette.
		updateColors();
	}

	@Override
	public int getBackgroundResource() {
		return android.R.color.transparent;
	}

	@Override
	public void setStreamPalette(StreamPalette Pallet) {
		streamPalette = Pallet;
		updateColors();
	}

	@Override
	public void unbind() {
		// Do nothing
	}

	/**
	 * On version 2 and later this swaps the like drawable and recolors through updateColors; below
	 * it, only a theme_color or white tint is applied, without updateColors.
	 */
	public void setLike(boolean isFav) {
		likeActive = isFav;
		if (BuildConfig.feedDesignVersion >= 2) {
			if (likeActive) {
				ivLike.setImageResource(R.drawable.ic_like_active);
			} else {
				ivLike.setImageResource(R.drawable.ic_tweet_like);
			}
			updateColors();
		}else {
			if (isFav) {
				ImageViewCompat.setImageTintList(ivLike, ColorStateList
						.valueOf(UiUtil.getColor(context.get(), R.color.theme_color)));
			} else {
				ImageViewCompat.setImageTintList(ivLike, ColorStateList
						.valueOf(UiUtil.getColor(context.get(), R.color.white)));
			}
		}
	}

	/**
	 * Text color is black unless the palette has a background with light text, then white. For
	 * example, a palette with a background where isDarkText is false tints share, delete, inactive
	 * icons and counters white.
	 */
	private void updateColors() {
		if (BuildConfig.feedDesignVersion < 2) {
			return;
		}
		// The context comes from the like button, not the weak reference, so it cannot be null
		// here.
		Context context = ivLike.getContext();
		int white = ContextCompat.getColor(context, R.color.white);
		int colorPrimaryDark = ContextCompat.getColor(context, R.color.black);
		int textColor;

		if (!StreamPalette.hasBackground(streamPalette) || StreamPalette.isDarkText(streamPalette)) {
			textColor = colorPrimaryDark;
		} else {
			textColor = white;
		}

		ivDelete.setColorFilter(textColor);
		ivShare.setColorFilter(textColor);

		if (likeActive) {
			// A null filter lets the active drawable keep its own colors.
			ivLike.setColorFilter(null);
		} else {
			ivLike.setColorFilter(textColor);
		}

		if (commentActive) {
			ivComment.setColorFilter(null);
		} else {
			ivComment.setColorFilter(textColor);
		}

		tv_comments.setTextColor(textColor);
		tv_likes.setTextColor(textColor);
	}

	@Override
	public void attach() {
		//do nothing
	}

	@Override
	public void detach() {
		//do nothing
	}

	@Override
	public boolean handleDetails() {
		return false;
	}

	@Override
	public void setUploadProgress(boolean isUploading, float progress) {
		// Do nothing
	}
}
