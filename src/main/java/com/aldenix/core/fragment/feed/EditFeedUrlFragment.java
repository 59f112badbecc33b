/*
 * Collects a feed URL and hands it to EditFeedUrlFragmentPresenter. onCreateView unpacks the feed
 * and the create/edit flow from the arguments, binds the widgets, then creates and sets up the
 * presenter. The presenter drives this screen through the view contract: the button label, the
 * input limit, the initial text and the success dialog shown once a feed is created. Each text
 * change asks the presenter whether Next may be enabled. Next passes the current text to nextStep,
 * and back hides the keyboard and pops the screen.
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
import android.widget.ImageButton;

import com.aldenix.core.R;
import com.aldenix.core.base.BaseFragment;
import com.aldenix.core.helper.UiUtil;
import com.aldenix.core.managers.utils.ChannelUtils;
import com.aldenix.core.model.Feed;
import com.aldenix.core.mvp.presenter.feed.EditFeedUrlFragmentPresenter;
import com.aldenix.core.mvp.view.contract.EditFeedUrlFragmentView;
import com.aldenix.core.ui.navigation.NavigationAction;
import com.aldenix.core.ui.navigation.actions.ActionToEditFeedBio;
import com.aldenix.core.ui.navigation.actions.utils.CreateEditFlow;
import com.aldenix.core.ui.utils.LengthFilterDetect;
import com.aldenix.core.views.ImeEditText;

import java.lang.ref.WeakReference;

public class EditFeedUrlFragment extends BaseFragment implements EditFeedUrlFragmentView, LengthFilterDetect.OnLimitReachedListener {

    private static final String TAG = EditFeedUrlFragment.class.getSimpleName();

    private Feed feed;
    /**
     * Both are null when the fragment has no arguments; the flow is read with the bio step's
     * ActionToEditFeedBio reader.
     */
    private CreateEditFlow flow;
    private ImageButton llBack;
    private ImeEditText feedUrl;
    private Button tvNext;
    private EditFeedUrlFragmentPresenter presenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.create_feed_url_fragment, container, false);

        Bundle args = getArguments();
        if (args != null) {
            feed = (Feed) ChannelUtils.unpack(args);
            flow = ActionToEditFeedBio.getFlow(args);
        }

        // Widgets must exist before the presenter is set up, since every view-contract method
        // dereferences them.
        bindWidgetView(view);

        setPresenterBase(new EditFeedUrlFragmentPresenter(this));

        // Assigned before setup so that a text change caused during setup finds a presenter for
        // checkNextEnable.
        presenter = (EditFeedUrlFragmentPresenter) getPresenterBase();
        presenter.setup(feed, flow, NavigationAction.getExtraArgs(getArguments()));

        return view;
    }

    public void bindWidgetView(View view) {

        // Listeners reach the fragment only through this weak reference and return early once it
        // is gone.
        final WeakReference<EditFeedUrlFragment> weakSelf = new WeakReference<>(this);

        // The field is looked up under the id et_phone_number in this layout.
        feedUrl = (ImeEditText) view.findViewById(R.id.et_phone_number);
        feedUrl.requestFocus();
        tvNext = (Button) view.findViewById(R.id.tvNext);

        llBack = (ImageButton) view.findViewById(R.id.llBack);

        llBack.setOnClickListener((View v) -> {
            EditFeedUrlFragment self = weakSelf.get();
            if (self == null) {
                return;
            }

            self.hideKeyboard();
            self.popBack();
        });

        tvNext.setOnClickListener((View v) -> {
            EditFeedUrlFragment self = weakSelf.get();
            if (self == null) {
                return;
            }

            self.presenter.nextStep(self.feedUrl.getText().toString());
        });

        feedUrl.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                EditFeedUrlFragment self = weakSelf.get();
                if (self == null) {
                    return;
                }

                self.checkNextEnable(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });
    }

    /**
     * Keeps enabled and selected equal, both taken from the presenter's check on the full text.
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
        UiUtil.hideKeyboard(getLifecycleActivity(), feedUrl);
    }

    @Override
    public void setInputLimit(Integer count) {
        // A non-null count installs one LengthFilterDetect that calls onLimitReached; null sets an
        // empty filter array, removing all limits.
        if (count != null) {
            feedUrl.setFilters(new InputFilter[] { new LengthFilterDetect(this, count) });
        } else {
            feedUrl.setFilters(new InputFilter[0]);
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

        // The keyboard is reopened on each resume; the guard skips this when no field is bound.
        if (feedUrl != null) {
            UiUtil.showKeyboard(getLifecycleActivity(), feedUrl);
        }
    }

    @Override
    public void editTextSetName(String name) {
        feedUrl.setText(name);

        // The caret goes to the end of the text just set; this is skipped if getText returns null.
        if (feedUrl.getText() == null) {
            return;
        }

        feedUrl.setSelection(feedUrl.getText().length());

    }

    @Override
    public void successFeedCreatedDialog() {
        showSuccessDialog(getString(R.string.feed_created));
    }
}
