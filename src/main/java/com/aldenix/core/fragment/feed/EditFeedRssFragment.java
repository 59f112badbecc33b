/*
 * Collects an RSS address for a feed and, before moving on, may offer to attach a wallpaper image.
 * Setup mirrors the other feed steps: the arguments give the feed and flow, the widgets are bound,
 * then the presenter is created and set up. askForWallpaper shows a popup once per creation of the
 * view. Picking an image option checks storage permission and navigates to the image picker. The
 * picker's result comes back through onPopBackResult, is stored on the feed as an upload, and runs
 * the presenter's nextStep again, with skipWallpaper set so that a later askForWallpaper returns
 * true without the popup.
 */
package com.aldenix.core.fragment.feed;

import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.aldenix.core.R;
import com.aldenix.core.base.BaseFragment;
import com.aldenix.core.helper.UiUtil;
import com.aldenix.core.managers.utils.ChannelUtils;
import com.aldenix.core.model.Feed;
import com.aldenix.core.mvp.presenter.feed.EditFeedRssFragmentPresenter;
import com.aldenix.core.mvp.view.contract.EditFeedRssFragmentView;
import com.aldenix.core.ui.navigation.NavigationAction;
import com.aldenix.core.ui.navigation.actions.ActionToEditFeedBio;
import com.aldenix.core.ui.navigation.actions.ActionToSelectImage;
import com.aldenix.core.ui.navigation.actions.utils.CreateEditFlow;
import com.aldenix.core.ui.navigation.actions.utils.CropMode;
import com.aldenix.core.ui.utils.LengthFilterDetect;
import com.aldenix.core.ui.utils.PopupUtils;
import com.aldenix.core.views.ImeEditText;

import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;

public class EditFeedRssFragment extends BaseFragment implements EditFeedRssFragmentView, LengthFilterDetect.OnLimitReachedListener {
    private static final String TAG = EditFeedUrlFragment.class.getSimpleName();

    /**
     * Request codes are carried by the image-selection action and read back from RESULT_REQUEST to
     * decide which upload slot receives the picked image.
     */
    private static final int WP_REQUEST = 1;
    private static final int WP_HEAD_REQUEST = 2;

    private Feed feed;
    private CreateEditFlow flow;
    private ImageButton llBack;
    private ImeEditText feedRss;
    private Button tvNext;
    private EditFeedRssFragmentPresenter presenter;

    /**
     * Guards askForWallpaper: false means the popup has not been shown yet.
     */
    private boolean skipWallpaper = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.create_feed_rss_fragment, container, false);

        Bundle args = getArguments();
        if (args != null) {
            feed = (Feed) ChannelUtils.unpack(args);
            flow = ActionToEditFeedBio.getFlow(args);
        }

        bindWidgetView(view);

        setPresenterBase(new EditFeedRssFragmentPresenter(this));

        presenter = (EditFeedRssFragmentPresenter) getPresenterBase();
        presenter.setup(feed, flow, NavigationAction.getExtraArgs(getArguments()));

        // Reset here so that a recreated view offers the wallpaper popup again.
        skipWallpaper = false;

        return view;
    }

    @Override
    public boolean askForWallpaper() {
        // Returns true when the popup was already shown or an image was already chosen. The first
        // call flips the flag, shows the popup and returns false, so a repeat call gets true
        // without a second popup.
        if (skipWallpaper) {
            return true;
        } else {
            skipWallpaper = true;
        }
        final WeakReference<EditFeedRssFragment> weakSelf = new WeakReference<>(this);

        PopupUtils.Builder editGroupWpDialog = new PopupUtils.Builder(requireContext(), PopupUtils.DialogType.POPUP)
                .title(requireContext().getString(R.string.ask_for_wallpaper))
                .button(PopupUtils.ButtonStyle.OTHER, requireContext().getString(R.string.full), R.drawable.ic_popup_full, (d) -> {
                    EditFeedRssFragment self = weakSelf.get();
                    if (self == null) {
                        return true;
                    }

                    // Picking only starts once the storage-read permission is granted; a refusal
                    // does nothing further here.
                    Disposable disposable = self.getPermissionRx().checkPermission("android.permission.READ_EXTERNAL_STORAGE", self)
                            .subscribe(hasPermission -> {
                                if (hasPermission) {
                                    self.navigate(new ActionToSelectImage(WP_REQUEST, CropMode.SCREEN));
                                }
                            });
                    // The subscription is registered with the permission helper rather than kept
                    // on the fragment.
                    self.getPermissionRx().add(disposable);

                    return true;
                }).group()
                .button(PopupUtils.ButtonStyle.OTHER, requireContext().getString(R.string.header), R.drawable.ic_popup_header, (d) -> {
                    EditFeedRssFragment self = weakSelf.get();
                    if (self == null) {
                        return true;
                    }

                    Disposable disposable = self.getPermissionRx().checkPermission("android.permission.READ_EXTERNAL_STORAGE", self)
                            .subscribe(hasPermission -> {
                                if (hasPermission) {
                                    // Same flow as the full option, but tagged WP_HEAD_REQUEST and
                                    // cropped with SCREEN_4H, so the result lands in the header
                                    // slot.
                                    self.navigate(new ActionToSelectImage(WP_HEAD_REQUEST, CropMode.SCREEN_4H));
                                }
                            });
                    self.getPermissionRx().add(disposable);

                    return true;
                }).group()
                .button(PopupUtils.ButtonStyle.OTHER, requireContext().getString(R.string.no), (d) -> {
                    EditFeedRssFragment self = weakSelf.get();
                    if (self == null) {
                        return true;
                    }

                    // Declining goes straight on with the current text; skipWallpaper is already
                    // true, so a further askForWallpaper returns true.
                    self.presenter.nextStep(self.feedRss.getText().toString());
                    return true;
                });

        registerDialog(editGroupWpDialog.build()).show();
        return false;
    }

    @Override
    public void onPopBackResult(Bundle result) {
        // Only a non-null Uri counts as a picked image; other results just reach the superclass.
        Uri value = (Uri) result.getParcelable("RESULT_VALUE");
        boolean isTemp = result.getBoolean("RESULT_VALUE_TEMP");

        if (value != null) {
            skipWallpaper = true;
            // A missing request code falls back to WP_REQUEST, and any code other than WP_REQUEST
            // is treated as the header. For example, 2 stores under UPLOAD_GROUP_HEADER_WALLPAPER,
            // while 1 or an absent code stores under UPLOAD_GROUP_WALLPAPER.
            int request = result.getInt("RESULT_REQUEST", WP_REQUEST);
            if (request == WP_REQUEST) {
                feed.putUpload("UPLOAD_GROUP_WALLPAPER", value, isTemp);
            } else { // WP_HEAD_REQUEST
                feed.putUpload("UPLOAD_GROUP_HEADER_WALLPAPER", value, isTemp);
            }

            // After the upload is stored, the step continues with the current field text, and the
            // skipWallpaper flag set above stops the popup from reappearing.
            presenter.nextStep(feedRss.getText().toString());
        }
        super.onPopBackResult(result);
    }

    public void bindWidgetView(View view) {
        // Weak references let the listeners do nothing once the fragment has been collected,
        // without keeping it alive.
        final WeakReference<EditFeedRssFragment> weakSelf = new WeakReference<>(this);

        feedRss = (ImeEditText) view.findViewById(R.id.et_rss);
        feedRss.requestFocus();
        tvNext = (Button) view.findViewById(R.id.tvNext);
        llBack = (ImageButton) view.findViewById(R.id.llBack);
        llBack.setOnClickListener((View v) -> {
            EditFeedRssFragment self = weakSelf.get();
            if (self == null) {
                return;
            }

            self.hideKeyboard();
            self.popBack();
        });

        tvNext.setOnClickListener((View v) -> {
            EditFeedRssFragment self = weakSelf.get();
            if (self == null) {
                return;
            }

            self.presenter.nextStep(self.feedRss.getText().toString());
        });

        feedRss.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                EditFeedRssFragment self = weakSelf.get();
                if (self == null) {
                    return;
                }

                self.checkNextEnable(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // no impl
            }

            @Override
            public void afterTextChanged(Editable s) {
                // no impl
            }

        });
    }

    /**
     * Enabled and selected follow the presenter's verdict together on every keystroke.
     */
    private void checkNextEnable(String text) {
        if (presenter.checkNextEnable(text)) {
            tvNext.setEnabled(true);
            tvNext.setSelected(true);
        } else {
            tvNext.setEnabled(false);
            tvNext.setSelected(false);
        }
    }


    public void hideKeyboard() {
        UiUtil.hideKeyboard(getLifecycleActivity(), feedRss);
    }

    @Override
    public void setInputLimit(Integer count) {
        // A count installs one LengthFilterDetect that reports to onLimitReached, replacing any
        // existing filters; null removes all filters.
        if (count != null) {
            feedRss.setFilters(new InputFilter[] { new LengthFilterDetect(this, count) });
        } else {
            feedRss.setFilters(new InputFilter[0]);
        }
    }

    @Override
    public void onLimitReached(int inputLimit) {
        hideKeyboard();
        showErrorDialog(getString(R.string.max_input_reached));
    }

    @Override
    public void setupNextButton(boolean isEdit) {
        tvNext.setText(getString(isEdit ? R.string.update : R.string.next));
    }

    @Override
    public void onResume() {
        super.onResume();

        if (feedRss != null) {
            UiUtil.showKeyboard(getLifecycleActivity(), feedRss);
        }
    }

    @Override
    public void editTextSetName(String name) {
        feedRss.setText(name);

        // The selection is placed at the end of whatever the field now holds; the null check
        // covers getText returning null.
        if (feedRss.getText() == null) {
            return;
        }

        feedRss.setSelection(feedRss.getText().length());

    }

    @Override
    public void showRssInfoMessage() {
        showSuccessDialog(getString(R.string.feed_rss_message));
    }

    @Override
    public String getTextPleaseEnterValidUrl() {
        return getString(R.string.please_enter_valid_url);
    }

}
