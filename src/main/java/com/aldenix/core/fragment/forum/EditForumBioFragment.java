/*
 * Edits a forum's description during a create or edit flow and lets the user add a wallpaper image
 * before moving on. onCreateView unpacks the forum and flow and gives them to the presenter's
 * setup, which can fill the text and set an input limit. Each edit asks the presenter whether Next
 * is allowed, and Next sends the forum and the current text to the presenter's nextStep. When the
 * presenter calls askForWallpaper, the first call shows a yes/no dialog and returns false. A
 * picked image returns through onPopBackResult, is stored on the forum, and nextStep runs again.
 */
package com.aldenix.core.fragment.forum;

import android.Manifest;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.aldenix.core.R;
import com.aldenix.core.base.BaseFragment;
import com.aldenix.core.helper.UiUtil;
import com.aldenix.core.managers.utils.ChannelUtils;
import com.aldenix.core.model.Forum;
import com.aldenix.core.mvp.presenter.forum.EditForumBioFragmentPresenter;
import com.aldenix.core.mvp.view.contract.EditForumFragmentView;
import com.aldenix.core.ui.navigation.actions.ActionToEditForumBio;
import com.aldenix.core.ui.navigation.actions.ActionToSelectImage;
import com.aldenix.core.ui.navigation.actions.utils.CreateEditFlow;
import com.aldenix.core.ui.navigation.actions.utils.CropMode;
import com.aldenix.core.ui.utils.LengthFilterDetect;
import com.aldenix.core.ui.utils.PopupUtils;

import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;

public class EditForumBioFragment extends BaseFragment implements EditForumFragmentView, LengthFilterDetect.OnLimitReachedListener {

    private static final String TAG = EditForumBioFragment.class.getSimpleName();
    private Forum forum;

    private EditForumBioFragmentPresenter presenter;
    private EditText etBio;
    private Button tvNext;
    private CreateEditFlow flow;

    /**
     * Set once the wallpaper dialog has been shown or an image has come back, so later
     * askForWallpaper calls return true without showing the dialog again.
     */
    private boolean skipWallpaper = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.create_forum_bio_fragment, container, false);
        bindWidgetView(v);

        Bundle b = getArguments();
        if (b != null) {
            forum = (Forum) ChannelUtils.unpack(b);
            flow = ActionToEditForumBio.getFlow(b);
        }

        setPresenterBase(new EditForumBioFragmentPresenter(this));

        presenter = (EditForumBioFragmentPresenter) getPresenterBase();
        presenter.setup(forum, flow);

        // Reset on every view creation, so a recreated view asks about the wallpaper again.
        skipWallpaper = false;

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        etBio = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The keyboard is raised on each resume, but only while the view exists; etBio already
        // requested focus when it was bound.
        if (etBio != null) {
            UiUtil.showKeyboard(getLifecycleActivity(), etBio);
        }
    }

    public void bindWidgetView(View v) {

        WeakReference<EditForumBioFragment> wSelf = new WeakReference<>(this);

        etBio = v.findViewById(R.id.tvForumDesc);
        tvNext = v.findViewById(R.id.tvNext);
        ImageView llBack = v.findViewById(R.id.llBack);

        etBio.requestFocus();

        etBio.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                EditForumBioFragment frag = wSelf.get();
                if (frag == null) {
                    return;
                }

                // Every edit rechecks the text with the presenter, so Next follows the current
                // content.
                frag.checkNextEnable(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        tvNext.setOnClickListener(view -> {
            EditForumBioFragment frag = wSelf.get();
            if (frag == null) {
                return;
            }

            frag.nextStep();
        });

        llBack.setOnClickListener(view -> {
            EditForumBioFragment frag = wSelf.get();
            if (frag == null) {
                return;
            }

            frag.hideKeyboard();
            frag.popBack();
        });

    }

    private void checkNextEnable(String text) {
        // The presenter alone decides whether the text allows moving on; the enabled and selected
        // states are always set together.
        if (presenter.checkNextEnable(text)) {
            tvNext.setEnabled(true);
            tvNext.setSelected(true);
        } else {
            tvNext.setEnabled(false);
            tvNext.setSelected(false);
        }
    }

    @Override
    public void onPopBackResult(Bundle result) {

        // These keys hold the picked image and whether it is temporary. Without a uri nothing is
        // stored and no step is taken, but the base class still receives the result.
        Uri uri = result.getParcelable("RESULT_VALUE");
        boolean temporary = result.getBoolean("RESULT_VALUE_TEMP");
        if (uri != null) {
            skipWallpaper = true;
            // The image is stored as the wallpaper upload before nextStep runs, and skipWallpaper
            // is already true so the dialog is not shown again.
            forum.putUpload("UPLOAD_GROUP_WALLPAPER", uri, temporary);
            nextStep();
        }
        super.onPopBackResult(result);
    }

    @Override
    public boolean askForWallpaper() {
        if (skipWallpaper) {
            return true;
        }

        // Set before the dialog appears, so the nextStep called by either button, or after an
        // image returns, finds askForWallpaper returning true.
        skipWallpaper = true;

        WeakReference<EditForumBioFragment> wSelf = new WeakReference<>(this);

        registerDialog(new PopupUtils.Builder(requireContext(), PopupUtils.DialogType.POPUP)
                .title(requireContext().getString(R.string.ask_for_wallpaper))
                .button(PopupUtils.ButtonStyle.OTHER,
                        requireContext().getString(R.string.yes),
                        R.drawable.ic_popup_full,
                        dialogInterface -> {
                            EditForumBioFragment self = wSelf.get();
                            if (self == null) {
                                return true;
                            }

                            // On "yes", read-storage permission is requested; only a granted
                            // result opens the image picker in screen crop mode, and a refusal
                            // takes no further step. The subscription is added to the permission
                            // helper so its lifetime is tied to that helper.
                            Disposable sub =
                                    self.getPermissionRx()
                                            .checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE, self)
                                            .subscribe(aBoolean -> {
                                                if (aBoolean) {
                                                    self.navigate(new ActionToSelectImage(CropMode.SCREEN));
                                                }
                                            });

                            self.getPermissionRx().add(sub);
                            return true;
                        })
                .button(PopupUtils.ButtonStyle.OTHER,
                        requireContext().getString(R.string.no),
                        dialogInterface -> {
                            EditForumBioFragment self = wSelf.get();
                            if (self == null) {
                                return true;
                            }

                            // On "no", the flow continues without a wallpaper.
                            self.nextStep();
                            return true;
                        })
                .build()).show();
        return false;
    }

    private void nextStep() {
        // Reads the live text field, so it needs the view to still exist.
        presenter.nextStep(forum, etBio.getText().toString());
    }

    @Override
    public void hideKeyboard() {
        UiUtil.hideKeyboard(getLifecycleActivity(), etBio);
    }

    @Override
    public void setUpBioForuForum(String bioText) {
        etBio.setText(bioText);
    }

    @Override
    public void onLimitReached(int limit) {
        // The keyboard is hidden first so the error dialog is not covered by the keyboard.
        hideKeyboard();
        showErrorDialog(getString(R.string.max_input_reached));
    }

    @Override
    public void setInputLimit(Integer limit) {

        // Any existing filters are replaced. A null limit clears all filters, leaving no length
        // cap; otherwise the filter reports reaching the limit through onLimitReached.
        if (limit != null) {
            etBio.setFilters(new InputFilter[]{
                    new LengthFilterDetect(this, limit)
            });
        } else {
            etBio.setFilters(new InputFilter[]{});
        }

    }
}
