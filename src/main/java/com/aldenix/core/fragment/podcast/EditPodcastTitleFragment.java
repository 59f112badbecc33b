/*
 * Lets the user type a podcast title and passes it to EditPodcastTitleFragmentPresenter when Next
 * is tapped. onCreateView reads the flow, message and gallery from the arguments and binds the
 * widgets before it creates the presenter and calls setup. The contract overrides let the
 * presenter set the button label, the initial text and a length limit. The Next button's enabled
 * state follows the presenter's check on each edit.
 */
package com.aldenix.core.fragment.podcast;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.annotation.Nullable;

import com.aldenix.core.R;
import com.aldenix.core.base.BaseFragment;
import com.aldenix.core.helper.UiUtil;
import com.aldenix.core.model.Gallery;
import com.aldenix.core.model.Message;
import com.aldenix.core.mvp.presenter.podcast.EditPodcastTitleFragmentPresenter;
import com.aldenix.core.mvp.view.contract.EditPodcastTitleFragmentView;
import com.aldenix.core.ui.navigation.NavigationAction;
import com.aldenix.core.ui.navigation.actions.ActionToEditPodcastTitle;
import com.aldenix.core.ui.navigation.actions.extra.ActionExtraMediaSend;
import com.aldenix.core.ui.navigation.actions.utils.CreateEditFlow;
import com.aldenix.core.ui.utils.LengthFilterDetect;

import java.lang.ref.WeakReference;

public class EditPodcastTitleFragment extends BaseFragment implements EditPodcastTitleFragmentView, LengthFilterDetect.OnLimitReachedListener {

    private static final String TAG = EditPodcastTitleFragment.class.getSimpleName();
    private static final String KEY_EDIT = "edit";

    private EditText feedBio;
    private Button tvNext;

    /**
     * flow, message and gallery come from the arguments and are handed to the presenter's setup;
     * they stay null without arguments.
     */
    private CreateEditFlow flow;
    private EditPodcastTitleFragmentPresenter presenter;
    private Message message;
    private Gallery gallery;


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.create_podcast_name_fragment, container, false);
        Bundle args = getArguments();
        if (args != null) {
            flow = ActionToEditPodcastTitle.getFlow(args);
            message = ActionToEditPodcastTitle.getMessage(args);
            // Without a direct message argument, the message is taken from the media-send extras
            // in the same bundle.
            if (message == null) {
                message = ActionExtraMediaSend.getMessage(NavigationAction.getExtraArgs(args));
            }

            gallery = ActionToEditPodcastTitle.getGallery(args);
        }

        // feedBio and tvNext must exist before setup, since the contract methods use them.
        bindWidgetView(view);
        setPresenterBase(new EditPodcastTitleFragmentPresenter(this));
        presenter = (EditPodcastTitleFragmentPresenter) getPresenterBase();
        presenter.setup(message, gallery, flow);
        return view;
    }

    @Override
    public void setupNextButton(boolean isEdit) {
        tvNext.setText(getString(isEdit ? R.string.update : R.string.next));
    }

    public void bindWidgetView(View view) {
        // Listeners reach the fragment through this weak reference and stop once it is gone.
        final WeakReference<EditPodcastTitleFragment> wSelf = new WeakReference<>(this);
        feedBio = view.findViewById(R.id.et_feed_descr);
        feedBio.requestFocus();
        tvNext = view.findViewById(R.id.tvNext);
        ImageButton searchButton = view.findViewById(R.id.llBack);

        UiUtil.showKeyboard(getContext(), feedBio);

        searchButton.setOnClickListener(v -> {
            EditPodcastTitleFragment self = wSelf.get();
            if (self == null) return;
            self.hideKeyboard();
            self.popBack();
        });
        tvNext.setOnClickListener(v -> {
            EditPodcastTitleFragment self = wSelf.get();
            if (self == null) return;
            // Only the raw title text is passed on; this screen collects no tags.
            self.presenter.nextStep(self.feedBio.getText().toString());
        });

        feedBio.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                EditPodcastTitleFragment self = wSelf.get();
                if (self == null) return;
                // Each keystroke re-runs the presenter's check for Next.
                self.checkNextEnable(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void setEditText(String editText) {
        feedBio.setText(editText);
        if (editText != null) {
            // Places the cursor after the last character; for "Episode 1" the selection is 9.
            feedBio.setSelection(editText.length());
        }
    }

    /**
     * Only the enabled path calls setEnabled(true); the else branch disables Next and clears its
     * selected state.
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

    @Override
    public void hideKeyboard() {
        UiUtil.hideKeyboard(getLifecycleActivity(), feedBio);
    }

    @Override
    public void onResume() {
        super.onResume();
        // feedBio is null after onDestroyView, so the keyboard is only reopened while the view
        // exists.
        if (feedBio != null)
            UiUtil.showKeyboard(getLifecycleActivity(), feedBio);
    }

    @Override
    public void onLimitReached(int maxLength) {
        // Called by the LengthFilterDetect set in setInputLimit when input would pass the limit.
        hideKeyboard();
        showErrorDialog(getString(R.string.max_input_reached));
    }

    @Override
    public void setInputLimit(@Nullable Integer limit) {
        if (limit != null) {
            // A non-null limit replaces every filter with one LengthFilterDetect; a limit of 60
            // makes the 61st character trigger onLimitReached.
            feedBio.setFilters(new InputFilter[]{new LengthFilterDetect(this, limit)});
        } else {
            // A null limit removes all filters, so the title length is unbounded.
            feedBio.setFilters(new InputFilter[0]);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The views are released once the view hierarchy is destroyed, which is why onResume
        // checks feedBio for null.
        this.feedBio = null;
        this.tvNext = null;
    }

    @Override
    public String getPleaseEnterYourNameString() {
        // Supplies the podcast-title prompt for the contract's getPleaseEnterYourNameString.
        return getString(R.string.please_enter_podcast_title);
    }
}
