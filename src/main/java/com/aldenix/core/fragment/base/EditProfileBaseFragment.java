/*
 * Runs a name-and-image editing screen for a stream profile and hands every decision to a
 * presenter that the subclass supplies through getBaseEditPresenter. onCreateView unpacks the
 * stream and channel type from the arguments, binds the widgets, creates and sets up the
 * presenter, and then replays any saved selection into it. Clicks, text changes and image-picker
 * results go to the presenter, which calls back into the view methods here to set texts, load
 * images and show the photo, wallpaper and confirmation dialogs. The chosen image, the skip flags
 * and the wallpaper upload are kept in fields when the view is destroyed and written to the Bundle
 * on state save, so they survive both back-stack returns and recreation.
 */
package com.aldenix.core.fragment.base;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.aldenix.core.Manager.MediaManager;
import com.aldenix.core.R;
import com.aldenix.core.base.BaseFragment;
import com.aldenix.core.helper.FrescoHelper;
import com.aldenix.core.helper.NestBuddyConstants;
import com.aldenix.core.helper.UiUtil;
import com.aldenix.core.managers.enums.ChannelType;
import com.aldenix.core.managers.utils.ChannelUtils;
import com.aldenix.core.model.base.StreamBase;
import com.aldenix.core.model.base.UploadSupportBase;
import com.aldenix.core.mvp.presenter.base.EditProfileBasePresenter;
import com.aldenix.core.mvp.view.contract.base.EditProfileBaseFragmentView;
import com.aldenix.core.ui.navigation.actions.ActionToCropImage;
import com.aldenix.core.ui.navigation.actions.ActionToSelectImage;
import com.aldenix.core.ui.navigation.actions.utils.CropMode;
import com.aldenix.core.ui.utils.LengthFilterDetect;
import com.aldenix.core.ui.utils.PopupUtils;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.lang.ref.WeakReference;

import org.parceler.Parcels;

/**
 * Abstract base for the edit screens; it implements LengthFilterDetect.OnLimitReachedListener so
 * the input filter set in setInputLimit can report overflow back to this fragment.
 */
public abstract class EditProfileBaseFragment extends BaseFragment implements EditProfileBaseFragmentView, LengthFilterDetect.OnLimitReachedListener {
    private static final String TAG = EditProfileBaseFragment.class.getSimpleName();

    /**
     * Request codes sent with the crop and select-image actions and read back from
     * "RESULT_REQUEST" in onPopBackResult; any value other than REQUEST_PROFILE is handled as a
     * wallpaper result.
     */
    private static final int REQUEST_PROFILE = 0;
    private static final int REQUEST_WALLPAPER = 1;

    /**
     * Bundle keys for the selection state written in onSaveInstanceState and read in
     * restoreSavedState.
     */
    private final static String SAVED_IMAGE_REMOVED = "SAVED_IMAGE_REMOVED";
    private static final String SAVED_SKIP_IMAGE = "SAVED_SKIP_IMAGE";
	private static final String SAVED_SKIP_WP = "SAVED_SKIP_WP";
	private static final String SAVED_URI = "SAVED_URI";
	private static final String SAVED_URI_TEMP = "SAVED_URI_TEMP";
	private static final String SAVED_WP = "SAVED_WP";

    protected EditText edName;
    protected Button tvNext;
    protected TextView subTitle;
    private SimpleDraweeView layoutImage;
    private TextView updatePhoto;
    private TextView tvTitle;
    protected ImageView llBack;

    protected StreamBase streamBase;
    protected ChannelType channelType;

    private EditProfileBasePresenter presenter;

    private int lastRequest = REQUEST_PROFILE;
    /**
     * Square edge in pixels for both image loads; it stays 0 until onCreateView reads it from
     * resources.
     */
    private int thumbnailSize = 0;
	/**
	 * Copies of presenter state held while no view or presenter exists, between onDestroyView and
	 * the next onCreateView, and also written to the Bundle; the Boolean ones are boxed and
	 * compared with equals.
	 */
	private Uri savedUri = null;
	private Boolean savedUriTemp = false;
	private UploadSupportBase.Upload savedWp = null;
	private Boolean skipImage = false;
	private Boolean skipWpImage = false;
	private Boolean savedImageRemoved = false;

    /**
     * True once any image-picker result has come back and false again after the photo is removed;
     * isImageChange reports it to the presenter.
     */
    private Boolean imageUpdate = false;
    private boolean firstTime = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored here as well, so a state save before any view is created writes them again.
        restoreSavedState(savedInstanceState);
    }

    /** Reads the selection and flags from a saved Bundle, when there is one. */
    private void restoreSavedState(Bundle savedInstanceState) {
        // On a first creation the Bundle is null, so the fields keep either their defaults or the
        // values onDestroyView left in them.
        if (savedInstanceState != null) {
            savedImageRemoved = savedInstanceState.getBoolean(SAVED_IMAGE_REMOVED, false);
            // The wallpaper upload was wrapped with Parceler on save, so it is unwrapped and cast
            // back to the Upload type here.
            savedWp = (UploadSupportBase.Upload) Parcels.unwrap(savedInstanceState.getParcelable(SAVED_WP));
			skipImage = savedInstanceState.getBoolean(SAVED_SKIP_IMAGE, false);
			skipWpImage = savedInstanceState.getBoolean(SAVED_SKIP_WP, false);
			savedUri = savedInstanceState.getParcelable(SAVED_URI);
			savedUriTemp = savedInstanceState.getBoolean(SAVED_URI_TEMP, false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read before any image load, because both updateImageView overloads resize to this value.
        this.thumbnailSize = requireContext().getResources().getDimensionPixelSize(R.dimen.profile_temp_size);

        View view = inflater.inflate(R.layout.edit_profile_page_fragment, container, false);

        // The callback fills streamBase and channelType from the arguments; this must run before
        // presenter.setup, which receives both.
        ChannelUtils.unpack(getArguments(), (StreamBase streamBase, ChannelType type) -> {
            this.streamBase = streamBase;
            this.channelType = type;

            return true;
        });

        // Widgets are bound before the presenter exists; their listeners only dereference
        // presenter when they fire, and by then it is set.
        bindWidgetView(view);

        // The subclass factory builds the presenter with this fragment as its view; the typed
        // field is the same object cast down from the base presenter.
        setPresenterBase(getBaseEditPresenter(this));
        presenter = (EditProfileBasePresenter)getPresenterBase();
        presenter.setup(streamBase, channelType);

        // Restored again because onCreate is not called when the view is rebuilt from the back
        // stack; with a null Bundle this does nothing and the values from onDestroyView are kept.
        restoreSavedState(savedInstanceState);

		// The saved state is replayed only after setup, so the presenter already knows the stream
		// and channel type when the image, removed flag and skip flags arrive.
		if (savedUri != null) {
			presenter.updateSelectedImage(savedUri, savedUriTemp);
		}

		if (savedImageRemoved.equals(true)) {
            presenter.setImageRemoved();
        }

		presenter.setSkipNoImage(skipImage.equals(Boolean.valueOf(true)));
		presenter.setSkipNoWallpaper(skipWpImage.equals(Boolean.valueOf(true)));

		// onDestroyView took the wallpaper upload off the stream, so it is put back here for the
		// new view to use.
		if (savedWp != null) {
			streamBase.putUpload(savedWp);
		}

        return view;
    }

    @Override
    public void onDestroyView() {
        // Presenter state is copied into fields before the presenter is released below; takeUpload
        // removes the wallpaper upload from the stream, and onCreateView puts it back later.
        if (presenter != null) {
            savedImageRemoved = presenter.isImageRemoved();
            skipImage = presenter.isSkipNoImage();
            skipWpImage = presenter.isSkipNoWallpaper();
			savedUri = presenter.getSelectedImage();
			savedUriTemp = presenter.isSelectedImageTemp();

			if (streamBase != null) {
				savedWp = streamBase.takeUpload("UPLOAD_GROUP_WALLPAPER");
			}
        }

        super.onDestroyView();
        // Widget and presenter references are dropped so nothing holds the destroyed view
        // hierarchy; onResume checks edName for null because of this.
        edName = null;
        tvNext = null;
        subTitle = null;
        layoutImage = null;
        updatePhoto = null;
        tvTitle = null;
        llBack = null;
        presenter = null;
    }

    @Override
    public void onSaveInstanceState( Bundle outState) {
        super.onSaveInstanceState(outState);

        // The same values are collected as in onDestroyView. When there is no presenter, the
        // values kept in fields by onDestroyView are written.
        if (presenter != null) {
            savedImageRemoved = presenter.isImageRemoved();
            skipImage = presenter.isSkipNoImage();
            skipWpImage = presenter.isSkipNoWallpaper();
            savedUri = presenter.getSelectedImage();
            savedUriTemp = presenter.isSelectedImageTemp();

            if (streamBase != null) {
                savedWp = streamBase.takeUpload("UPLOAD_GROUP_WALLPAPER");

                // The view is still alive, so the upload stays on the stream as well.
                if (savedWp != null) {
                    streamBase.putUpload(savedWp);
                }
            }
        }

			// These writes happen whether or not a presenter exists, so a save made while the view
			// is destroyed still stores the values kept in the fields.
			outState.putParcelable(SAVED_URI, savedUri);
			outState.putBoolean(SAVED_URI_TEMP, savedUriTemp);
			outState.putParcelable(SAVED_WP, Parcels.wrap(savedWp));
            outState.putBoolean(SAVED_IMAGE_REMOVED, savedImageRemoved);
			outState.putBoolean(SAVED_SKIP_IMAGE, skipImage);
			outState.putBoolean(SAVED_SKIP_WP, skipWpImage);

    }

    @Override
    public void hideKeyboard() {
        // Hides the keyboard for the name field in the current activity.
        UiUtil.hideKeyboard(getLifecycleActivity(), edName);
    }

    /**
     * Looks up all widgets in the inflated layout and attaches listeners; focus goes to the name
     * field so the keyboard that onResume shows is tied to it.
     */
    public void bindWidgetView(View view) {
        edName = view.findViewById(R.id.et_name);
        tvNext = view.findViewById(R.id.tvNext);
        llBack = view.findViewById(R.id.llBack);
        tvTitle = view.findViewById(R.id.tvTitle);
        subTitle = view.findViewById(R.id.sub_title);
        updatePhoto = view.findViewById(R.id.update_photo);
        layoutImage = view.findViewById(R.id.layout_image);

        edName.requestFocus();

        // Each listener reaches the fragment through this weak reference and does nothing once the
        // fragment has been collected.
        WeakReference<EditProfileBaseFragment> weakReference = new WeakReference<>(this);
        TextWatcherListener listener = new TextWatcherListener(this);

        edName.addTextChangedListener(listener);

        // Both the image and the update-photo label open the same photo selection in the
        // presenter.
        UiUtil.setOnClickListener(view1 -> {
            EditProfileBaseFragment fragment = weakReference.get();

            if (fragment == null) {
                return;
            }

            fragment.presenter.showPhotoSelection();
        }, layoutImage, updatePhoto);

        // Next hands the current name text to the presenter, which chooses the next step.
        tvNext.setOnClickListener(view1 -> {
            EditProfileBaseFragment fragment = weakReference.get();

            if (fragment == null) {
                return;
            }

			fragment.presenter.handleClick(fragment.edName.getText().toString());
        });

        // The keyboard is hidden before the presenter handles the back action with the current
        // name.
        llBack.setOnClickListener(view1 -> {
            EditProfileBaseFragment fragment = weakReference.get();

            if (fragment == null) {
                return;
            }

            fragment.hideKeyboard();

			fragment.presenter.onBackButtonClick(fragment.edName.getText().toString());
        });

    }

    @Override
    public void onCancelClick() {
        WeakReference<EditProfileBaseFragment> weakReference = new WeakReference<>(this);

        EditProfileBaseFragment fragment = weakReference.get();

        if (fragment == null) {
            return;
        }

        fragment.presenter.updateSelectedImage(null, false);

        if (fragment.streamBase != null) {
			UploadSupportBase.Upload upload = fragment.streamBase.takeUpload("UPLOAD_GROUP_WALLPAPER");

			if (upload != null) {
				upload.cleanup();
			}
		}

        fragment.backAction();

    }


    /**
     * Pops this fragment off the back stack; onCancelClick ends with this call.
     */
    public void backAction() {
        popBack();
    }

    @Override
    public void updateImageView(Uri uri) {
        FrescoHelper.loadInto(layoutImage)
                .resize(ResizeOptions.forDimensions(thumbnailSize, thumbnailSize))
                .uri(uri)
                .load();
    }

    @Override
    public void setButtonText(String text) {
        tvNext.setText(text);
    }

    @Override
    public void setSubTitle(String text) {
        subTitle.setText(text);
    }

    @Override
    public void updateImageView(String fullSize, String thumb) {
        FrescoHelper.loadInto(layoutImage)
                .cache(ImageRequest.CacheChoice.SMALL)
                .resize(ResizeOptions.forDimensions(thumbnailSize, thumbnailSize))
                .uri(fullSize)
                .thumbnail(thumb)
                .load();
    }

    @Override
    public void setTitleProfilePage(String title) {
        tvTitle.setText(title);
    }

    @Override
    public void editTextSetName(String name) {
        // The cursor is moved to the end of the set text; a null name skips this step.
        edName.setText(name);

        if (name != null) {
            edName.setSelection(name.length());
        }
    }

    @Override
    public void onLimitReached(int max) {
        hideKeyboard();
        showErrorDialog(getString(R.string.max_input_reached));
    }

    @Override
    public void setInputLimit(Integer maxLength) {
        if (maxLength != null) {
            edName.setFilters(new InputFilter[]{new LengthFilterDetect(this, maxLength)});
        } else {
            edName.setFilters(new InputFilter[] {});
        }
    }

    @Override
    public void editTextSetHintName(String hintName) {
        edName.setHint(hintName);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        // Only a successful camera result is handled here; the taken photo goes to a circular crop
        // under REQUEST_PROFILE, and the cropped image comes back through onPopBackResult.
        Log.d(TAG, "requestCode  " + requestCode + "resultCode   " + resultCode);

        // 15: photo taken with the camera
        if (requestCode == NestBuddyConstants.CAMERA_REQUEST && resultCode == Activity.RESULT_OK) {
            File file = MediaManager.getInstance().getCurrentImageFile();

            // With no current image file there is nothing to crop, and the result is dropped.
            if (file != null) {
                navigate(new ActionToCropImage(REQUEST_PROFILE, CropMode.CIRCULAR,
                        Uri.fromFile(file), true));
            }
        } else {
            super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        }
    }

    @Override
    public void onPopBackResult(Bundle args) {
        // Reads the picker result; without "RESULT_REQUEST" it is treated as a profile result.
        int request = args.getInt("RESULT_REQUEST", REQUEST_PROFILE);
        Uri uri = args.getParcelable("RESULT_VALUE");
        boolean temp = args.getBoolean("RESULT_VALUE_TEMP");

        // Set for every returned result, even one without a uri.
        imageUpdate = true;

        if (uri != null) {

            // Example: request 0 with a uri updates the presenter image and rechecks Next; request
            // 1 stores the uri on the stream as "UPLOAD_GROUP_WALLPAPER", marks the wallpaper
            // question as answered and submits the name at once.
            if (request == REQUEST_PROFILE) {
                presenter.updateSelectedImage(uri, temp);
                checkNextEnable(edName.getText().toString());
            } else {
                streamBase.putUpload("UPLOAD_GROUP_WALLPAPER", uri, temp);
                presenter.setSkipNoWallpaper(true);
                presenter.updateInformation(edName.getText().toString());
            }
        }

        // The base class is called only after the result has been applied here.
        super.onPopBackResult(args);
    }

    @Override
    public void setTempImageVisibility(boolean isTempImage) {
        // INVISIBLE rather than GONE, so the label keeps its space and the layout does not shift.
        updatePhoto.setVisibility(isTempImage ? View.VISIBLE : View.INVISIBLE);
    }

    public void imageUploadFailed(String uri) {
        // Shows the given text as a short toast.
        Toast.makeText(getLifecycleActivity(), uri, Toast.LENGTH_SHORT).show();
    }

    private void checkNextEnable(String text) {
        // Enabled and selected always change together, so the button's look follows whether it can
        // be pressed.
        if (presenter.checkNextEnable(text)) {
            tvNext.setEnabled(true);
            tvNext.setSelected(true);
        } else {
            tvNext.setEnabled(false);
            tvNext.setSelected(false);
        }
    }

    @Override
    public void confirmUpdateDialog() {
        WeakReference<EditProfileBaseFragment>  weakReference = new WeakReference<>(this);

        registerDialog( new PopupUtils.Builder(requireContext(), PopupUtils.DialogType.POPUP)
                .body(requireContext().getString(R.string.update_confirmation))
                .button(requireContext().getString(R.string.yes), dialog -> {
                    EditProfileBaseFragment fragment = weakReference.get();

                    if (fragment == null) {
                        return false;
                    }

                    fragment.presenter.updateInformation(fragment.edName.getText().toString());
                    return true;
                })
                .button(PopupUtils.ButtonStyle.DANGER, getString(R.string.no), dialog -> {
                    onCancelClick();
                    return true;
                })
                .build())
                .show();
    }

    @Override
    public void showPhotoQuestion() {
        WeakReference<EditProfileBaseFragment>  weakReference = new WeakReference<>(this);

        registerDialog( new PopupUtils.Builder(requireContext(), PopupUtils.DialogType.POPUP)
                .title(getString(R.string.want_select_photo))
                .button(PopupUtils.ButtonStyle.OTHER, getString(R.string.yes), R.drawable.ic_default_icon_grey, dialog -> {
                    EditProfileBaseFragment fragment = weakReference.get();

                    if (fragment == null) {
                        return false;
                    }

                    fragment.openProfileImageUpdateDialog(false);
                    return true;
                })
                .button(PopupUtils.ButtonStyle.OTHER, getString(R.string.no), dialog -> {
                    EditProfileBaseFragment fragment = weakReference.get();

                    if (fragment == null) {
                        return false;
                    }

                    fragment.presenter.setSkipNoImage(true);
                    fragment.presenter.updateInformation(fragment.edName.getText().toString());

                    return true;
                })
                .build())
                .show();
    }

    @Override
    public void showWallpaperQuestion() {
        WeakReference<EditProfileBaseFragment> weakReference = new WeakReference<>(this);

        registerDialog( new PopupUtils.Builder(requireContext(), PopupUtils.DialogType.POPUP)
                .title(requireContext().getString(R.string.ask_for_wallpaper))
                .button(PopupUtils.ButtonStyle.OTHER, requireContext().getString(R.string.yes), R.drawable.ic_popup_full, dialog -> {
                    EditProfileBaseFragment fragment = weakReference.get();

                    if (fragment == null) {
                        return false;
                    }

                    Disposable disposable = fragment.getPermissionRx().checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE, fragment)
                            .subscribe(hasPermission -> {
                                if (hasPermission) {
                                    fragment.navigate(new ActionToSelectImage(REQUEST_WALLPAPER,
                                            CropMode.SCREEN));
                                }
                            });

                    // The subscription is handed to the permission helper, which keeps it.
                    fragment.getPermissionRx().add(disposable);

                    return true;
                })
                .button(PopupUtils.ButtonStyle.OTHER, requireContext().getString(R.string.no), dialog -> {
                    EditProfileBaseFragment fragment = weakReference.get();

                    if (fragment == null) {
                        return false;
                    }

                    // The skip-wallpaper flag is set before submitting, so updateInformation sees
                    // it.
                    fragment.presenter.setSkipNoWallpaper(true);
					fragment.presenter.updateInformation(fragment.edName.getText().toString());


                    return true;
                })
                .build())
                .show();
    }

    @Override
    public void openProfileImageUpdateDialog(boolean isDeleteOption) {
        WeakReference<EditProfileBaseFragment>  weakReference = new WeakReference<>(this);

        PopupUtils.Builder builder = new PopupUtils.Builder(requireContext(), PopupUtils.DialogType.SHEET)
                .title(getString(R.string.add_photo));

        if (isDeleteOption) {
            builder.button(PopupUtils.ButtonStyle.DANGER, requireContext().getString(R.string.remove_photo), dialog -> {
                EditProfileBaseFragment fragment = weakReference.get();

                if (fragment == null) {
                    return false;
                }

                // Removing the photo rechecks Next and clears imageUpdate, so isImageChange
                // reports false.
                fragment.presenter.setImageRemoved();
                fragment.checkNextEnable(fragment.edName.getText().toString());
                fragment.imageUpdate = false;
                return true;
            });
        }

        builder.button(PopupUtils.ButtonStyle.NORMAL, requireContext().getString(R.string.photo_library), dialog -> {
            EditProfileBaseFragment fragment = weakReference.get();

            if (fragment == null) {
                return false;
            }

            // The library path needs storage permission and returns through onPopBackResult as a
            // profile image with circular crop.
            Disposable disposable = fragment.getPermissionRx().checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE, fragment)
                    .subscribe(hasPermission -> {
                        if (hasPermission) {
                            fragment.navigate(new ActionToSelectImage(REQUEST_PROFILE, CropMode.CIRCULAR));
                        }
                    });

            fragment.getPermissionRx().add(disposable);

            return true;
        }).button(PopupUtils.ButtonStyle.NORMAL, requireContext().getString(R.string.camera), dialog -> {
            EditProfileBaseFragment fragment = weakReference.get();

            if (fragment == null) {
                return false;
            }

            // The camera path needs camera permission; the photo comes back through
            // onActivityResult and is cropped there.
            Disposable disposable = fragment.getPermissionRx().checkPermission(Manifest.permission.CAMERA, fragment)
                    .subscribe(hasPermission -> {
                        if (hasPermission) {
                            fragment.openCamera();
                        }
                    });

            fragment.getPermissionRx().add(disposable);

            return true;
        }).button(getString(R.string.cancel));

        registerDialog(builder.build()).show();
    }

    @Override
    public void onResume() {
        super.onResume();

        // edName is null between onDestroyView and the next onCreateView, and then no keyboard is
        // shown.
        if (edName != null) {
            UiUtil.showKeyboard(getLifecycleActivity(), edName);
        }
    }

    @Override
    public String getTextPleaseEnterName() {
        return getString(R.string.please_enter_the_name);
    }

    @Override
    public String getTextFinish() {
        return getString(R.string.finish);
    }

    @Override
    public String getTextNext() {
        return getString(R.string.next);
    }

    @Override
    public String getTextUpdate() {
        return getString(R.string.update);
    }

    @Override
    public String getTextAllFeedProfilesPublic() {
        return getString(R.string.all_feed_profiles_public);
    }

    @Override
    public String getTextEnterFeedProfileName() {
        return getString(R.string.enter_feed_profile_name);
    }

    @Override
    public String getTextFirstName() {
        return getString(R.string.first_name);
    }

    @Override
    public String getTextGroupProfileName() {
        return getString(R.string.enter_group_profile_name);
    }

    @Override
    public String getTextUserName() {
        return getString(R.string.user_name);
    }

    @Override
    public String getTextForumProfileName() {
        return getString(R.string.enter_forum_profile_name);
    }

    @Override
    public String getTextPleaseEnterTheName() {
        return getString(R.string.please_enter_the_name);
    }

    @Override
    public String getTextGroupName() {
        return getString(R.string.group_name);
    }

    @Override
    public String getTextForumName() {
        return getString(R.string.enter_forum_name);
    }

    @Override
    public boolean isImageChange() {
        return imageUpdate;
    }

    /**
     * Supplied by each subclass; it is called once for each onCreateView, with this fragment as
     * the view.
     */
    protected abstract EditProfileBasePresenter getBaseEditPresenter(EditProfileBaseFragmentView fragment);


    /**
     * Static, and it holds the fragment only weakly, so the EditText's listener list does not keep
     * a destroyed fragment alive.
     */
    private static class TextWatcherListener implements TextWatcher {
        private final WeakReference<EditProfileBaseFragment>  weakReference;

        TextWatcherListener(EditProfileBaseFragment fragment) {
            weakReference = new WeakReference<>(fragment);
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            EditProfileBaseFragment fragment = weakReference.get();

            if (fragment == null) {
                return;
            }

            // Each change rechecks Next against the new text, which is passed in rather than read
            // back from edName.
            fragment.checkNextEnable(charSequence.toString());
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

}
