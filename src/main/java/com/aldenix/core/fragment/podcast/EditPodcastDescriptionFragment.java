/*
 * Lets the user write a podcast description, picks up user tags while typing, and sends the text
 * and tag map to EditPodcastDescriptionFragmentPresenter on Next. onCreateView reads the flow,
 * message and gallery from the arguments and binds the widgets before it creates the presenter and
 * calls setup. The contract overrides then let the presenter set the button label, the initial
 * text and the input limit. The tagging selector watches feedBio, and its controller calls back to
 * toggle the suggestion frame and loader and to fetch a search provider. The controller starts in
 * onStart, stops in onStop and is cleaned up in onDestroyView.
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
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.aldenix.core.R;
import com.aldenix.core.base.BaseFragment;
import com.aldenix.core.helper.UiUtil;
import com.aldenix.core.helper.tagging.TaggingSelector;
import com.aldenix.core.helper.tagging.TaggingSelectorController;
import com.aldenix.core.managers.utils.SHSearchManager;
import com.aldenix.core.model.Gallery;
import com.aldenix.core.model.Message;
import com.aldenix.core.mvp.presenter.podcast.EditPodcastDescriptionFragmentPresenter;
import com.aldenix.core.mvp.view.contract.EditPodcastDescriptionFragmentView;
import com.aldenix.core.ui.navigation.NavigationAction;
import com.aldenix.core.ui.navigation.actions.ActionToEditPodcastDescription;
import com.aldenix.core.ui.navigation.actions.extra.ActionExtraMediaSend;
import com.aldenix.core.ui.navigation.actions.utils.CreateEditFlow;
import com.aldenix.core.ui.utils.LengthFilterDetect;
import com.aldenix.core.views.BetterRecyclerView;
import com.aldenix.core.views.FlowerProgress;

import java.lang.ref.WeakReference;

import kotlin.Pair;

public class EditPodcastDescriptionFragment extends BaseFragment implements EditPodcastDescriptionFragmentView, LengthFilterDetect.OnLimitReachedListener, TaggingSelectorController.Listener {

    private static final String TAG = EditPodcastDescriptionFragment.class.getSimpleName();
    private static final String KEY_EDIT = "edit";

    private EditText feedBio;
    private Button tvNext;

    /**
     * flow, message and gallery come from the arguments in onCreateView and go straight to the
     * presenter's setup; without arguments each stays null.
     */
    private CreateEditFlow flow;
    private EditPodcastDescriptionFragmentPresenter presenter;
    private Message message;
    private Gallery gallery;

    /**
     * Tracks tag input in feedBio and supplies the user-tag map sent with Next; it receives the
     * controller before being attached.
     */
    private final TaggingSelector taggingCaptionSelector = new TaggingSelector();
    /**
     * Owns the suggestion list in chatSearchRecyclerView and reports to this fragment as its
     * Listener.
     */
    protected TaggingSelectorController taggingSelectorController = new TaggingSelectorController();

    // chat tags
    private FrameLayout chatSearchFrame;
    private FlowerProgress chatSearchLoader;
    private BetterRecyclerView chatSearchRecyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.create_podcast_description_fragment, container, false);
        Bundle args = getArguments();
        if (args != null) {
            flow = ActionToEditPodcastDescription.getFlow(args);
            message = ActionToEditPodcastDescription.getMessage(args);
            // Falls back to the message carried in the media-send extras of the same bundle.
            if (message == null) {
                message = ActionExtraMediaSend.getMessage(NavigationAction.getExtraArgs(args));
            }

            gallery = ActionToEditPodcastDescription.getGallery(args);
        }

        // Binding first means feedBio and tvNext are set before setup runs, as setEditText,
        // setupNextButton and setInputLimit use them.
        bindWidgetView(view);
        setPresenterBase(new EditPodcastDescriptionFragmentPresenter(this));
        presenter = (EditPodcastDescriptionFragmentPresenter) getPresenterBase();
        presenter.setup(message, gallery, flow);
        return view;
    }

    @Override
    public void setupNextButton(boolean isEdit) {
        tvNext.setText(getString(isEdit ? R.string.update : R.string.next));
    }

    public void bindWidgetView(View view) {
        // Listeners hold the fragment only through this weak reference and return early once it
        // has been cleared.
        final WeakReference<EditPodcastDescriptionFragment> wSelf = new WeakReference<>(this);
        chatSearchFrame = view.findViewById(R.id.chat_search_picker_frame);
        chatSearchRecyclerView = view.findViewById(R.id.chat_search_picker_list);
        chatSearchLoader = view.findViewById(R.id.chat_search_picker_loader);

        // A vertical layout manager is set before the list is given to the controller.
        this.chatSearchRecyclerView.setLayoutManager(new LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false));

        this.taggingSelectorController.setRecyclerView(this.chatSearchRecyclerView);
        this.taggingSelectorController.setListener(this);

        this.taggingCaptionSelector.setController(this.taggingSelectorController);

        feedBio = view.findViewById(R.id.et_feed_descr);
        feedBio.requestFocus();
        tvNext = view.findViewById(R.id.tvNext);
        ImageButton searchButton = view.findViewById(R.id.llBack);

        UiUtil.showKeyboard(getContext(), feedBio);

        searchButton.setOnClickListener(v -> {
            EditPodcastDescriptionFragment self = wSelf.get();
            if (self == null) return;
            self.hideKeyboard();
            self.popBack();
        });
        tvNext.setOnClickListener(v -> {
            EditPodcastDescriptionFragment self = wSelf.get();
            if (self == null) return;
            // Both the text and the selector's collected tags go to the presenter.
            self.presenter.nextStep(self.feedBio.getText().toString(), this.taggingCaptionSelector.getUserTagsMap());
        });

        feedBio.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                EditPodcastDescriptionFragment self = wSelf.get();
                if (self == null) return;
                // Every edit re-runs the presenter's check for Next.
                self.checkNextEnable(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        feedBio.setOnFocusChangeListener((v, hasFocus) -> {
            EditPodcastDescriptionFragment self = wSelf.get();
            if (self == null) return;
            if (!hasFocus) {
                // When the field loses focus, any running suggestion lookup is cancelled.
                self.taggingCaptionSelector.cancelActiveRequest();
            }
        });
        this.taggingCaptionSelector.attach(feedBio);
    }

    @Override
    public void setEditText(String editText) {
        feedBio.setText(editText);
        if (message != null && message.getUserTags() != null) {
            // Rebuilds tag spans from the message's tag map after replacing the text; tags with no
            // id in the map map to null, and the others pair their id with the controller's tag
            // appearance.
            TaggingSelector.setUserTags(feedBio.getEditableText(), (tag) -> {
                String id = message.getUserTags().get(tag);
                if (id == null) return null;
                return new Pair<>(id, this.taggingSelectorController.getUserTagAppearance());
            });
        }

        if (editText != null) {
            // Moves the cursor to the end; a 12-character text gets selection 12.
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
        // Cancels a pending tag lookup before hiding the keyboard.
        this.taggingCaptionSelector.cancelActiveRequest();
        UiUtil.hideKeyboard(getLifecycleActivity(), feedBio);
    }

    @Override
    public void onResume() {
        super.onResume();
        // feedBio is nulled in onDestroyView, so this only runs while the view is alive.
        if (feedBio != null)
            UiUtil.showKeyboard(getLifecycleActivity(), feedBio);
    }

    @Override
    public void onLimitReached(int maxLength) {
        // Invoked by the LengthFilterDetect from setInputLimit once input would exceed the limit.
        hideKeyboard();
        showErrorDialog(getString(R.string.max_input_reached));
    }

    @Override
    public void setInputLimit(@Nullable Integer limit) {
        if (limit != null) {
            // Replaces all existing filters with a single LengthFilterDetect; with a limit of 500,
            // the 501st character fires onLimitReached.
            feedBio.setFilters(new InputFilter[]{new LengthFilterDetect(this, limit)});
        } else {
            // No limit means an empty filter array and unbounded input.
            feedBio.setFilters(new InputFilter[0]);
        }
    }

    @Override
    public void onTaggingWantsVisibility(TaggingSelectorController controller, boolean visible) {
        // Guards against controller callbacks after onDestroyView has nulled the frame.
        if (this.chatSearchFrame == null) return;
        this.chatSearchFrame.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onTaggingWantsLoading(TaggingSelectorController controller, boolean loading) {
        if (this.chatSearchLoader == null) return;
        this.chatSearchLoader.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    @Override
    public SHSearchManager.Provider onTaggingGetSearchProvider(TaggingSelectorController controller, TaggingSelector.Request request) {
        // The presenter chooses the search provider for each tag request.
        return this.presenter.getSearchProvider(request);
    }

    @Override
    public void onTaggingUpdated(TaggingSelectorController controller) {
        if (this.feedBio == null || this.tvNext == null) return;
        // Tags can change whether the content passes, so Next is re-checked with the current text.
        this.checkNextEnable(feedBio.getText().toString());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        this.feedBio = null;
        this.tvNext = null;

        // Cancelling the lookup and cleaning up the controller stops callbacks into the destroyed
        // view; the list's adapter is detached before its reference is dropped.
        this.taggingCaptionSelector.cancelActiveRequest();

        this.taggingSelectorController.cleanUp();

        this.chatSearchLoader = null;
        this.chatSearchFrame = null;
        this.chatSearchRecyclerView.setAdapter(null);
        this.chatSearchRecyclerView = null;
    }

    @Override
    public void onStart() {
        super.onStart();

        this.taggingSelectorController.start();
    }

    @Override
    public void onStop() {
        super.onStop();

        this.taggingSelectorController.stop();
    }

}
