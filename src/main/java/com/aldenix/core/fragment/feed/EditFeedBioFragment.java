/*
 * Shows a single text field for a feed's description and forwards it to
 * EditFeedBioFragmentPresenter. onCreateView unpacks the feed and the create/edit flow from the
 * arguments, binds the widgets, then creates the presenter and hands it the feed, flow and extra
 * args. The view-contract methods below let the presenter set the button label, the length limit
 * and the initial text. Each keystroke asks the presenter whether Next may be enabled, and
 * pressing Next passes the current text to the presenter's nextStep.
 */
package com.aldenix.core.fragment.feed;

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

import com.aldenix.core.R;
import com.aldenix.core.base.BaseFragment;
import com.aldenix.core.helper.UiUtil;
import com.aldenix.core.managers.utils.ChannelUtils;
import com.aldenix.core.model.Feed;
import com.aldenix.core.mvp.presenter.feed.EditFeedBioFragmentPresenter;
import com.aldenix.core.mvp.view.contract.EditFeedBioFragmentView;
import com.aldenix.core.ui.navigation.NavigationAction;
import com.aldenix.core.ui.navigation.actions.ActionToEditFeedBio;
import com.aldenix.core.ui.navigation.actions.utils.CreateEditFlow;
import com.aldenix.core.ui.utils.LengthFilterDetect;

import java.lang.ref.WeakReference;

public class EditFeedBioFragment extends BaseFragment implements EditFeedBioFragmentView, LengthFilterDetect.OnLimitReachedListener {

    private static final String TAG = EditFeedBioFragment.class.getSimpleName();
    private static final String KEY_EDIT = "edit";

    private EditText feedBio;
    private Button tvNext;
    /**
     * Both stay null when the fragment has no arguments, and are passed to the presenter as they
     * are.
     */
    private Feed feed;
    private CreateEditFlow flow;

    private EditFeedBioFragmentPresenter presenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.create_feed_bio_fragment, container, false);

        Bundle args = getArguments();
        if (args != null) {
            feed = (Feed) ChannelUtils.unpack(args);
            flow = ActionToEditFeedBio.getFlow(args);
        }

        // Widgets are bound before the presenter exists, so any view-contract call made during
        // setup finds them non-null.
        bindWidgetView(view);

        setPresenterBase(new EditFeedBioFragmentPresenter(this));

        // The presenter must be assigned before setup, because if setup fills the text field, the
        // text watcher fires and calls presenter.checkNextEnable.
        presenter = (EditFeedBioFragmentPresenter) getPresenterBase();
        presenter.setup(feed, flow, NavigationAction.getExtraArgs(getArguments()));

        return view;
    }

    @Override
    public void setupNextButton(boolean isEdit) {
        tvNext.setText(getString(isEdit ? R.string.update : R.string.next));
    }

    public void bindWidgetView(View view) {
        // Listeners hold only a weak reference, so they keep no strong link to the fragment and do
        // nothing once it has been collected.
        final WeakReference<EditFeedBioFragment> weakSelf = new WeakReference<>(this);

        feedBio = (EditText) view.findViewById(R.id.et_feed_descr);
        feedBio.requestFocus();

        tvNext = (Button) view.findViewById(R.id.tvNext);

        ImageButton llBack = (ImageButton) view.findViewById(R.id.llBack);

        UiUtil.showKeyboard(getContext(), feedBio);

        llBack.setOnClickListener((View v) -> {
            EditFeedBioFragment self = weakSelf.get();
            if (self == null) {
                return;
            }
            self.hideKeyboard();
            self.popBack();
        });

        tvNext.setOnClickListener((View v) -> {
            EditFeedBioFragment self = weakSelf.get();
            if (self == null) {
                return;
            }
            self.presenter.nextStep(self.feedBio.getText().toString());
        });

        feedBio.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                EditFeedBioFragment self = weakSelf.get();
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
     * Enabled and selected are always set together from the presenter's verdict, so the button's
     * look matches whether it can be pressed.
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
        UiUtil.hideKeyboard(getLifecycleActivity(), feedBio);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The keyboard is reopened on every resume, not only on first display; the null check
        // covers a fragment with no bound field.
        if (feedBio != null) {
            UiUtil.showKeyboard(getLifecycleActivity(), feedBio);
        }
    }

    @Override
    public void editTextSetName(String name) {
        feedBio.setText(name);

        // The caret is moved to the end of the restored text; a null name skips the move.
        if (name != null) {
            feedBio.setSelection(name.length());
        }
    }

    @Override
    public void onLimitReached(int inputLimit) {
        hideKeyboard();
        showErrorDialog(getString(R.string.max_input_reached));
    }
    /**
     * A non-null count replaces all filters with one LengthFilterDetect that reports back through
     * onLimitReached; null sets an empty array, leaving no filter on the field.
     */
    @Override
    public void setInputLimit(Integer count) {
        if (count != null) {
            feedBio.setFilters(new InputFilter[] { new LengthFilterDetect(this, count) });
        } else {
            feedBio.setFilters(new InputFilter[0]);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Release view references
        feedBio = null;
        tvNext = null;
    }
}
