/*
 * Drives the wallpaper picker for either a stream or, when no stream is given, the cached user's
 * own wallpaper of a given channel type. setup must run first: it stores base and type, tells the
 * view which option to highlight and fixes which option index means white, black or image.
 * selectWpOption maps a tapped index to removal, black, an image request or a header image
 * request. Each change runs as an Rx request with a timeout, observed on the main thread, wrapped
 * by the view's operation helper and held in baseCompositeSubscription. Success navigates to the
 * chat for a stream or to main for the user, and failure shows a connection or global error
 * dialog.
 */
package com.aldenix.core.mvp.presenter.settings;

import android.net.Uri;

import com.aldenix.core.base.PresenterBase;
import com.aldenix.core.config.Configs;
import com.aldenix.core.managers.SHChannelManager;
import com.aldenix.core.managers.SHUserManager;
import com.aldenix.core.managers.enums.ChannelType;
import com.aldenix.core.managers.utils.MediaUtils;
import com.aldenix.core.managers.utils.UserUtils;
import com.aldenix.core.model.Feed;
import com.aldenix.core.model.User;
import com.aldenix.core.model.base.StreamBase;
import com.aldenix.core.model.base.StreamPalette;
import com.aldenix.core.model.base.UploadSupportBase;
import com.aldenix.core.mvp.view.contract.WallpaperEditFragmentView;
import com.aldenix.core.ui.navigation.actions.ActionGoChat;
import com.aldenix.core.ui.navigation.actions.ActionGoMain;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class WallpaperEditPresenter extends PresenterBase
{
	/**
	 * Option indices for the image, black and white choices, overwritten by setup. A Feed ends
	 * with white 0, black 1, header image 2 and background image 3, and any other case ends with
	 * white 0, black 1 and image 2.
	 */
	private int bgId = 2;
	private int blackId = 1;
	private int whiteId = 0;

	private StreamBase base;
	private ChannelType type;

	public WallpaperEditPresenter(WallpaperEditFragmentView view)
	{
		super(view);
	}

	/**
	 * Returns before storing anything when no view is attached, so base and type keep their
	 * earlier values.
	 */
	public void setup(StreamBase base, ChannelType type)
	{
		WallpaperEditFragmentView view = (WallpaperEditFragmentView) getViewAs();

		if (view == null)
			return;

		this.base = base;
		this.type = type;

		whiteId = 0;
		boolean hasSelected = false;

		if (base instanceof Feed)
		{
			// Feeds get four options, so the background image sits at index 3 and index 2 is the
			// header image.
			view.setupWpSelector(true, true);

			if (base.getPalette() != null && base.getPalette().getBackgroundType() == StreamPalette.BackgroundType.BLACK)
			{
				view.selectWpItem(1);
				hasSelected = true;
			}
			else
			{
				if (base.getHeaderBackgroundImage() != null && !base.getHeaderBackgroundImage().isEmpty())
				{
					view.selectWpItem(2);
					hasSelected = true;
				}

				// This is not an else-if, so a Feed with both images set gets selectWpItem(2) and
				// then selectWpItem(3).
				if (base.getBackgroundImage() != null && !base.getBackgroundImage().isEmpty())
				{
					view.selectWpItem(3);
					hasSelected = true;
				}
			}

			blackId = 1;
			bgId = 3;
		}
		else
		{
			view.setupWpSelector(false, true);

			// With no stream, the selection comes from the cached user's background data for this
			// channel type; with no cached user nothing is selected here and white is used below.
			if (base == null)
			{
				User user = SHUserManager.getInstance().getCachedUser();

				if (user != null)
				{
					UserUtils.UserBackgroundData data = UserUtils.getUserBackgroundData(user, type);

					if (data.getType() == StreamPalette.BackgroundType.BLACK)
					{
						hasSelected = true;
						view.selectWpItem(1);
					}
					else if (data.getBackground() != null && !data.getBackground().isEmpty())
					{
						hasSelected = true;
						view.selectWpItem(2);
					}
				}

				whiteId = 0;
				blackId = 1;
				bgId = 2;
			}
			else
			{
				if (base.getPalette() != null && base.getPalette().getBackgroundType() == StreamPalette.BackgroundType.BLACK)
				{
					view.selectWpItem(1);
					hasSelected = true;
				}
				else if (base.getBackgroundImage() != null && !base.getBackgroundImage().isEmpty())
				{
					view.selectWpItem(2);
					hasSelected = true;
				}

				blackId = 1;
				bgId = 2;
			}
		}

		// Falls back to the white option when no palette or image matched.
		if (!hasSelected)
			view.selectWpItem(whiteId);
	}

	/**
	 * For a stream, 0 always removes the wallpaper, and any index other than 0, bgId and blackId
	 * requests a header image. For example, a Feed with option 2 reaches requestHeaderBackground
	 * and option 3 reaches requestBackground. Without a stream, an unmatched index does nothing.
	 */
	public void selectWpOption(int option)
	{
		WallpaperEditFragmentView view = (WallpaperEditFragmentView) getViewAs();

		if (view == null)
			return;

		if (base == null)
		{
			if (option == bgId)
				view.requestBackground();
			else if (option == whiteId)
				removeWallpaper();
			else if (option == blackId)
				blackWallpaper();
		}
		else
		{
			if (option == 0)
				removeWallpaper();
			else if (option == bgId)
				view.requestBackground();
			else if (option == blackId)
				blackWallpaper();
			else
				view.requestHeaderBackground();
		}
	}

	/**
	 * For a stream, a single request uploads the black placeholder under "SET_PLACEHOLDER_IMAGE"
	 * and removes the header wallpaper, with the long timeout. For the user, it stores the black
	 * URI through updateWallpaper with the shorter timeout.
	 */
	private void blackWallpaper()
	{
		WallpaperEditFragmentView view = (WallpaperEditFragmentView) getViewAs();

		if (view == null)
			return;

		if (base != null)
		{
			Disposable d;
			baseCompositeSubscription.add(d = SHChannelManager.getInstance().uploadsForChannel(base,
							UploadSupportBase.Upload.create("SET_PLACEHOLDER_IMAGE", StreamPalette.blackBackgroundUri, false),
							UploadSupportBase.Upload.remove("UPLOAD_GROUP_HEADER_WALLPAPER"))
							.timeout(Configs.LONG_OPERATION_TIMEOUT, TimeUnit.SECONDS)
							.observeOn(AndroidSchedulers.mainThread())
							.compose(view.getOperationHelper().getComposeCompletable())
							.subscribe(() -> getView().navigate(new ActionGoChat(base, ActionGoChat.Type.CLEAR_CHAT)),
										e -> {
											// A TimeoutException here comes from the timeout
											// operator above, so it is shown as a connection
											// problem; any other error gets the global dialog.
											if (e instanceof TimeoutException)
												getView().showInternetConnectionErrorDialog();
											else
												getView().showGlobalErrorDialog();
										})
			);
		}
		else
		{
			final User user = SHUserManager.getInstance().getCachedUser();

			// Without a cached user the call returns silently, with no dialog or navigation.
			if (user == null)
				return;

			Disposable d;
			baseCompositeSubscription.add(d = SHUserManager.getInstance().updateWallpaper(user, type,
							StreamPalette.blackBackgroundUri)
								.timeout(Configs.OPERATION_TIMEOUT, TimeUnit.SECONDS)
								.observeOn(AndroidSchedulers.mainThread())
								.compose(view.getOperationHelper().getComposeSingle())
								.subscribe(
											result -> getView().navigate(new ActionGoMain()),
											e -> {
												if (e instanceof TimeoutException)
													getView().showInternetConnectionErrorDialog();
												else
													getView().showGlobalErrorDialog();
											}
								)
			);
		}
	}

	/**
	 * Clears the wallpaper. For a stream, both the main and header wallpaper upload groups are
	 * removed. For the user, null is passed as the wallpaper URI.
	 */
	private void removeWallpaper()
	{
		WallpaperEditFragmentView view = (WallpaperEditFragmentView) getViewAs();

		if (view == null)
			return;

		if (base != null)
		{
			Disposable d;
			baseCompositeSubscription.add(d = SHChannelManager.getInstance().removeChannelUploads(base, "UPLOAD_GROUP_WALLPAPER", "UPLOAD_GROUP_HEADER_WALLPAPER")
									.timeout(Configs.OPERATION_TIMEOUT, TimeUnit.SECONDS)
									.observeOn(AndroidSchedulers.mainThread())
									.compose(view.getOperationHelper().getComposeCompletable())
									.subscribe(() -> getView().navigate(new ActionGoChat(base, ActionGoChat.Type.CLEAR_CHAT)
											.hint(ActionGoChat.Hint.AFTER_CLEAR_WALLPAPER)),
												e -> {
													if (e instanceof TimeoutException)
														getView().showInternetConnectionErrorDialog();
													else
														getView().showGlobalErrorDialog();
												})
			);
		}
		else
		{
			final User user = SHUserManager.getInstance().getCachedUser();

			if (user == null)
				return;

			Disposable d;
			baseCompositeSubscription.add(d = SHUserManager.getInstance().updateWallpaper(user, type, null)
								.timeout(Configs.OPERATION_TIMEOUT, TimeUnit.SECONDS)
								.observeOn(AndroidSchedulers.mainThread())
								.compose(view.getOperationHelper().getComposeSingle())
								.subscribe(
										result -> getView().navigate(new ActionGoMain().hint(ActionGoMain.Hint.AFTER_CLEAR_GROUP_WALLPAPER)),
										e -> {
											if (e instanceof TimeoutException)
												getView().showInternetConnectionErrorDialog();
											else
												getView().showGlobalErrorDialog();
										}
							)
		);
		}
	}

	/**
	 * Sets an image wallpaper. For a stream, the main wallpaper upload is created and the header
	 * wallpaper is removed in the same request, so only one image kind remains; removeSource is
	 * handed to the upload. For the user, updateWallpaper is called with the URI.
	 */
	public void updateBackground(Uri uri, boolean removeSource)
	{
		WallpaperEditFragmentView view = (WallpaperEditFragmentView) getViewAs();

		if (view == null)
			return;

		if (base != null)
		{
			Disposable d;
			baseCompositeSubscription.add(d = SHChannelManager.getInstance().uploadsForChannel(base,
							UploadSupportBase.Upload.create("UPLOAD_GROUP_WALLPAPER", uri, removeSource),
							UploadSupportBase.Upload.remove("UPLOAD_GROUP_HEADER_WALLPAPER"))
							.timeout(Configs.LONG_OPERATION_TIMEOUT, TimeUnit.SECONDS)
							.observeOn(AndroidSchedulers.mainThread())
							.compose(view.getOperationHelper().getComposeCompletable())
							.subscribe(() -> getView().navigate(new ActionGoChat(base, ActionGoChat.Type.CLEAR_CHAT)
												.hint(ActionGoChat.Hint.AFTER_SET_WALLPAPER)),
										e -> {
											if (e instanceof TimeoutException)
												getView().showInternetConnectionErrorDialog();
											else
												getView().showGlobalErrorDialog();
										})
			);
		}
		else
		{
			final User user = SHUserManager.getInstance().getCachedUser();

			if (user == null)
				return;

			Disposable d;
			baseCompositeSubscription.add(d = SHUserManager.getInstance().updateWallpaper(user, type, uri)
								.timeout(Configs.LONG_OPERATION_TIMEOUT, TimeUnit.SECONDS)
								.observeOn(AndroidSchedulers.mainThread())
								.compose(view.getOperationHelper().getComposeSingle())
								.subscribe(
											result -> {
												// The local file is deleted only after the update
												// succeeds, so a failed or timed-out request leaves
												// it in place.
												if (removeSource)
													MediaUtils.getInstance().deleteMedia(uri);

												getView().navigate(new ActionGoMain().hint(ActionGoMain.Hint.AFTER_SET_GROUP_WALLPAPER));
											},
											e -> {
												if (e instanceof TimeoutException)
													getView().showInternetConnectionErrorDialog();
												else
													getView().showGlobalErrorDialog();
											}
							)
			);
		}
	}

	/**
	 * Mirrors updateBackground with the groups swapped: it sets the header wallpaper and removes
	 * the main one. There is only a stream branch, so with base null the call does nothing.
	 */
	public void updateHeaderBackground(Uri uri, boolean removeSource)
	{
		WallpaperEditFragmentView view = (WallpaperEditFragmentView) getViewAs();

		if (view == null)
			return;

		if (base != null)
		{
			Disposable d;
			baseCompositeSubscription.add(d = SHChannelManager.getInstance().uploadsForChannel(base,
							UploadSupportBase.Upload.create("UPLOAD_GROUP_HEADER_WALLPAPER", uri, removeSource),
							UploadSupportBase.Upload.remove("UPLOAD_GROUP_WALLPAPER"))
							.timeout(Configs.LONG_OPERATION_TIMEOUT, TimeUnit.SECONDS)
							.observeOn(AndroidSchedulers.mainThread())
							.compose(view.getOperationHelper().getComposeCompletable())
							.subscribe(() -> getView().navigate(new ActionGoChat(base, ActionGoChat.Type.CLEAR_CHAT)
											.hint(ActionGoChat.Hint.AFTER_SET_WALLPAPER)),
										e -> {
											if (e instanceof TimeoutException)
												getView().showInternetConnectionErrorDialog();
											else
												getView().showGlobalErrorDialog();
										})
			);
		}
	}
}
