/*
 * Builds the shared search screen: a search bar, a horizontal selector of named tabs, a result
 * list and a progress indicator, all driven by a presenter that subclasses supply. onCreateView
 * binds the widgets, resets the bar to its idle state, then asks the subclass for a presenter and
 * only afterwards lets it configure that presenter. Typing flows from the TextWatcher to
 * presenter.search, and the presenter calls back through the view methods (setNames, selectName,
 * setAdapter, progress setters). onDestroyView drops every view and the presenter, so callbacks
 * arriving later must tolerate null fields.
 */
package com.aldenix.core.fragment.search;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.aldenix.core.R;
import com.aldenix.core.adapter.SelectorAdapter;
import com.aldenix.core.base.BaseFragment;
import com.aldenix.core.helper.UiUtil;
import com.aldenix.core.mvp.presenter.search.SearchBaseFragmentPresenter;
import com.aldenix.core.mvp.view.contract.search.SearchBaseFragmentView;
import com.aldenix.core.views.FlowerProgress;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Base for the feed, forum and group search screens; subclasses only provide the presenter and
 * configure it once it exists.
 */
public abstract class SearchBaseFragment extends BaseFragment implements SearchBaseFragmentView, SelectorAdapter.OnSelectListener {

    private static final String TAG = SearchForumFragment.class.getSimpleName();

    @SuppressWarnings("WeakerAccess")
    protected EditText searchBar;
    private SelectorAdapter selectorAdapter;
    private FlowerProgress flowerProgress;
    private ImageView ivClear;

    private RecyclerView selectorRecyclerView;
    private RecyclerView chatList;
    private Group searchSpacer;
    private SearchBaseFragmentPresenter presenter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.search_base_fragment, container, false);
        bindWidget(view);
        // Must run after bindWidget because it touches ivClear, searchSpacer and searchBar; its
        // setText("") fires the TextWatcher while presenter is still null, so no search is sent
        // yet.
        setSearchModeHidden(); //init search bar

        // The subclass presenter is stored both in the base class and here as the search-specific
        // type; onPresenterCreated is called only after both are set, so subclasses can call setup
        // on it.
        setPresenterBase(createPresenter());
        presenter = (SearchBaseFragmentPresenter) getPresenterBase();
        onPresenterCreated(savedInstanceState);
        return view;
    }

    /**
     * Creates the presenter for this screen
     */
    abstract SearchBaseFragmentPresenter createPresenter();

    /**
     * Called once the presenter has been created and attached
     */
    abstract void onPresenterCreated(@Nullable Bundle savedInstanceState);

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        chatList.setAdapter(adapter);
    }

    @Override
    protected void onUpdateVisibleRect(Rect screenAroundRect, Rect screenRect) {
        super.onUpdateVisibleRect(screenAroundRect, screenRect);
        updateSelectorSpacing();
    }

    /**
     * Pads the selector so that two 130 dp items plus one 20 dp gap sit centred in the visible
     * width; it runs on visible-rect changes and after new names arrive.
     */
    private void updateSelectorSpacing() {
        if (selectorRecyclerView == null) {
            return;
        }

        int itemSize = (int) UiUtil.convertDpToPixel(130.0F, requireContext());
        int itemSpacing = (int) UiUtil.convertDpToPixel(20.0F, requireContext());
        int rvWidth = getVisibleRect().width();

        // Example: if 130 dp is 390 px and 20 dp is 60 px, a 1080 px wide visible rect gives (1080
        // - 780 - 60) / 2 = 120 px padding on each side.
        int spacing = (rvWidth - itemSize * 2 - itemSpacing) / 2;
        selectorRecyclerView.setPadding(spacing, 0, spacing, 0);
    }

    /**
     * Detaches adapters and scroll listeners and nulls view fields and the presenter; hideKeyboard
     * and the TextWatcher check for null, so late callbacks do nothing.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (chatList != null) {
            chatList.clearOnScrollListeners();
            chatList.setAdapter(null);
        }

        if (selectorRecyclerView != null) {
            selectorRecyclerView.setAdapter(null);
        }

        selectorAdapter = null;

        selectorRecyclerView = null;
        chatList = null;
        searchBar = null;
        ivClear = null;
        flowerProgress = null;
        presenter = null;
    }

    /**
     * Finds and wires every widget; the focus, clear, scroll, editor-action and text listeners
     * reach the fragment through weak references and return early if it is gone.
     */
    private void bindWidget(View root) {
        final WeakReference<SearchBaseFragment> weakFragment = new WeakReference<>(this);
        TextWatcherListener textWatcherListener = new TextWatcherListener(this);

        ImageView btBack = root.findViewById(R.id.btBack);
        selectorRecyclerView = root.findViewById(R.id.selectorRv);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false);
        selectorRecyclerView.setLayoutManager(layoutManager);
        selectorAdapter = new SelectorAdapter();
        selectorAdapter.setOnSelectListener(this);
        selectorRecyclerView.setAdapter(selectorAdapter);
        flowerProgress = root.findViewById(R.id.progressBar);
        searchBar = root.findViewById(R.id.searchBar);
        searchSpacer = root.findViewById(R.id.search_bar_spacer);
        TextView btSkip = root.findViewById(R.id.btSkip);
        btSkip.setVisibility(View.INVISIBLE);
        chatList = root.findViewById(R.id.chatList);
        ConstraintLayout topLayout = root.findViewById(R.id.ll_top_layout);
        ivClear = root.findViewById(R.id.iv_clear);

        // Without an item animator, list updates are drawn at once instead of animating.
        chatList.setItemAnimator(null);

        setRecyclerViewLayoutManager();

        /*
         * Listeners
         */
        //Recyclerview
        chatList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                SearchBaseFragment fragment = weakFragment.get();

                if (fragment == null) {
                    return;
                }

                // Any scroll state change on the result list, including the start of a drag,
                // closes the keyboard.
                fragment.hideKeyboard();
            }
        });

        //SearchBar
        searchBar.setOnFocusChangeListener((view, hasFocus) -> {
            SearchBaseFragment fragment = weakFragment.get();
            if (fragment == null) {
                return;
            }

            if (hasFocus) {
                // Gaining focus enters search mode; losing focus does not leave it, only the clear
                // button does.
                fragment.setSearchModeVisible();
            }
        });
        ivClear.setOnClickListener(view -> {
            SearchBaseFragment fragment = weakFragment.get();
            if (fragment == null) {
                return;
            }

            fragment.setSearchModeHidden();
        });
        searchBar.addTextChangedListener(textWatcherListener);

        topLayout.setOnClickListener((view) -> hideKeyboard());
        // presenter is read at click time, so it is set by then even though bindWidget runs before
        // the presenter exists.
        btBack.setOnClickListener((view) -> presenter.onBackClick());

        searchBar.setOnEditorActionListener((textView, actionId, keyEvent) -> {
            SearchBaseFragment fragment = weakFragment.get();
            if (fragment == null) {
                return false;
            }

            // Only the Done action closes the keyboard; returning false still lets the system
            // apply its default handling for every action.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                UiUtil.hideKeyboard(fragment.getLifecycleActivity(), fragment.searchBar);
            }

            return false;
        });
    }

    private void setRecyclerViewLayoutManager() {
        LinearLayoutManager chatListLayoutManager = new LinearLayoutManager(getLifecycleActivity());
        chatList.setLayoutManager(chatListLayoutManager);
    }

    @Override
    public void onItemSelected(SelectorAdapter adapter, int position) {
        presenter.selectName(position);
    }

    @Override
    public void onStop() {
        // Closes the keyboard before the fragment stops so it is not left open over the next
        // screen.
        hideKeyboard();
        super.onStop();
    }

    @Override
    public void setSearchText(String text) {
        // Going through setText also fires the TextWatcher, so the presenter receives this text as
        // a new search.
        searchBar.setText(text);
    }

    /**
     * Enters search mode: shows the clear button and the keyboard
     */
    public void setSearchModeVisible() {
        ivClear.setVisibility(View.VISIBLE);
        searchSpacer.setVisibility(View.VISIBLE);

        searchBar.requestFocus();

        UiUtil.wrapUnwrapWidth(searchBar, false);
        UiUtil.showKeyboard(getLifecycleActivity(), searchBar);
    }

    /**
     * Leaves search mode: clears the text and hides the keyboard
     */
    public void setSearchModeHidden() {
        ivClear.setVisibility(View.GONE);
        searchSpacer.setVisibility(View.VISIBLE);
        // Clearing the text triggers a search with an empty string through the TextWatcher when a
        // presenter is present.
        searchBar.setText("");

        UiUtil.wrapUnwrapWidth(searchBar, true);
        UiUtil.hideKeyboard(getLifecycleActivity(), searchBar);
    }

    @Override
    public void setProgressVisibility(boolean visible) {
        flowerProgress.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setProgressPosition(boolean inList) {
        // Pins the progress indicator to the parent top when shown in the list, otherwise removes
        // that top constraint.
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) flowerProgress.getLayoutParams();
        int oldValue = params.topToTop;

        if (inList) {
            params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;

        } else {
            params.topToTop = ConstraintLayout.LayoutParams.UNSET;
        }

        // Layout params are reapplied only when the constraint actually changed, avoiding a
        // needless relayout.
        if (oldValue != params.topToTop) {
            flowerProgress.setLayoutParams(params);
        }
    }

    @Override
    public void setNames(List<String> names) {
        selectorAdapter.setItems(names);
        // With zero or one name there is nothing to choose between, so the selector is hidden.
        selectorRecyclerView.setVisibility(names.size() <= 1 ? View.GONE : View.VISIBLE);
        updateSelectorSpacing();
    }

    @Override
    public void selectName(int position, boolean animated) {
        selectorAdapter.setSelectedItem(position);
        centerToolbox(position, animated);
    }

    /**
     * Scrolls the selector so the item at position ends up centred; non-animated calls jump there
     * first and then finish with a near-instant smooth scroll.
     */
    private void centerToolbox(int position, boolean animated) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) selectorRecyclerView.getLayoutManager();

        if (layoutManager == null) {
            return;
        }

        if (!animated) {
            layoutManager.scrollToPosition(position);
        }

        RecyclerView.SmoothScroller smoothScrolling =
                new LinearSmoothScroller(requireContext()) {
                    @Override
                    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                        // The value is milliseconds per pixel: at 480 dpi animated scrolling takes
                        // about 0.21 ms per pixel, non-animated about 0.002 ms.
                        return (!animated ? 1F : 100F) / displayMetrics.densityDpi;
                    }

                    @Override
                    public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
                        int boxCenter = boxStart + (boxEnd - boxStart) / 2;
                        int viewCenter = viewStart + (viewEnd - viewStart) / 2;
                        return boxCenter - viewCenter;
                    }
                };

        smoothScrolling.setTargetPosition(position);
        layoutManager.startSmoothScroll(smoothScrolling);
    }

    @Override
    public void hideKeyboard() {
        if (searchBar != null) {
            UiUtil.hideKeyboard(getContext(), searchBar);
        }
    }

    /**
     * Holds the fragment weakly and forwards only onTextChanged, sending the whole current text to
     * the presenter on every change, whether typed or set in code.
     */
    private static class TextWatcherListener implements TextWatcher {
        private final WeakReference<SearchBaseFragment> weakReference;

        TextWatcherListener(SearchBaseFragment fragment) {
            this.weakReference = new WeakReference<>(fragment);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // do nothing
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            SearchBaseFragment fragment = weakReference.get();

            if (fragment == null) {
                return;
            }

            // presenter is null before creation and after onDestroyView, so text changes in those
            // windows start no search.
            if (fragment.presenter != null) {
                fragment.presenter.search(s.toString());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // do nothing
        }
    }
}
