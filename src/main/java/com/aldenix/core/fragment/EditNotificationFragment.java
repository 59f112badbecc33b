/*
 * Lets the user move channels of one type (group, forum or feed, read from the arguments) between
 * a selected list and an unselected list, and reports each tap to
 * EditNotificationFragmentPresenter as a mute override for that stream's id. The presenter owns
 * both data proxies; two ChatSelectorAdapters show them, and the unselected list also gets sticky
 * letter headers plus an alphabet index whose letters scroll it. Search text goes to the presenter
 * on every change, the skip button asks it to save, and updateGroupDone navigates to the main
 * screen. Listeners reach the fragment through weak references, and the adapters' proxies are
 * started while the view is built and stopped in onDestroyView.
 */
package com.aldenix.core.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aldenix.core.R;
import com.aldenix.core.adapter.AlphaIndexAdapter;
import com.aldenix.core.adapter.ChatSelectorAdapter;
import com.aldenix.core.base.BaseFragment;
import com.aldenix.core.helper.UiUtil;
import com.aldenix.core.managers.enums.ChannelType;
import com.aldenix.core.managers.utils.ChannelUtils;
import com.aldenix.core.model.base.StreamBase;
import com.aldenix.core.mvp.presenter.EditNotificationFragmentPresenter;
import com.aldenix.core.mvp.view.contract.EditNotificationFragmentView;
import com.aldenix.core.ui.navigation.actions.ActionGoMain;
import com.aldenix.core.viewholders.ChatSelectorViewHolder;
import com.aldenix.core.views.StickyHeaderItemDecorator;

import java.lang.ref.WeakReference;

public class EditNotificationFragment extends BaseFragment implements ChatSelectorViewHolder.ChatSelectorItemListener,
                                                                      AlphaIndexAdapter.Listener, EditNotificationFragmentView {
    private static final String TAG = "EditNotificationFragment";

    private ImageView btBack;
    private TextView btSkip;
    private EditText searchBar;
    private ImageView ivClear;
    private ImageView ivSelectedArrow;
    private Group searchSpacer;
    private TextView tvContacts;
    private TextView tvSelected;
    private RecyclerView selectedList;
    private RecyclerView unselectedList;
    private ListView unselectedListAlpha;
    private AlphaIndexAdapter alphaIndexAdapter;

    private ChatSelectorAdapter selectedAdapter;
    private ChatSelectorAdapter unselectedAdapter;

    private EditNotificationFragmentPresenter presenter;
    /**
     * Decides the header texts and the type given to the presenter; it stays GROUP if the unpack
     * callback in onCreateView is never invoked.
     */
    private ChannelType type = ChannelType.GROUP;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.edit_notification_fragment, container, false);

        // The type must be read before the presenter is built and before bindWidget, since both
        // depend on it.
        ChannelUtils.unpack(getArguments(), (args, channelType) -> {
            type = channelType;
            return true;
        });

        // The presenter must exist before bindWidget, because building the adapters asks it for
        // the selected and unselected proxies.
        setPresenterBase(new EditNotificationFragmentPresenter(this, type));
        presenter = (EditNotificationFragmentPresenter) getPresenterBase();

        bindWidget(view);

        // Setup runs last, once both adapters have been created and their proxies started.
        presenter.setup();

        return view;
    }

    private void bindWidget(View view) {
        // Listeners reach the fragment through this weak reference and do nothing once it has been
        // collected.
        WeakReference<EditNotificationFragment> weakSelf = new WeakReference<>(this);
        TextWatcherListener watcherListener = new TextWatcherListener(this);

        searchBar = view.findViewById(R.id.searchBar);
        ivClear = view.findViewById(R.id.iv_clear);
        searchSpacer = view.findViewById(R.id.search_bar_spacer);
        ivSelectedArrow = view.findViewById(R.id.iv_selected_arrow);
        tvContacts = view.findViewById(R.id.tvContacts);
        tvSelected = view.findViewById(R.id.tvSelected);

        // Any other channel type keeps the header texts set in the layout.
        switch (type) {
            case GROUP: {
                tvContacts.setText(getString(R.string.add_groups));
                tvSelected.setText(getString(R.string.selected_groups));
            } break;
            case FORUM: {
                tvContacts.setText(getString(R.string.add_forums));
                tvSelected.setText(getString(R.string.selected_forums));
            } break;
            case FEED: {
                tvContacts.setText(getString(R.string.add_feeds));
                tvSelected.setText(getString(R.string.selected_feeds));
            } break;
            default:
                break;
        }

        selectedList = view.findViewById(R.id.selectedList);
        unselectedList = view.findViewById(R.id.unselectedList);
        unselectedListAlpha = view.findViewById(R.id.unselectedListAlpha);

        // With no item animator, changes to either list are applied without animation.
        selectedList.setItemAnimator(null);
        unselectedList.setItemAnimator(null);

        setRecyclerViewLayoutManagerUnselected();
        setRecyclerViewLayoutManagerSelected();

        btBack = view.findViewById(R.id.btBack);
        btSkip = view.findViewById(R.id.btSkip);

        btBack.setOnClickListener((v) -> {
            EditNotificationFragment self = weakSelf.get();
            if (self == null)
                return;

            self.popBack();
        });

        // The skip button saves through the presenter rather than leaving the screen directly.
        btSkip.setOnClickListener((v) -> {
            EditNotificationFragment self = weakSelf.get();
            if (self == null)
                return;

            self.presenter.performSave();
        });

        // In this listener only gaining focus enters search mode; losing focus leaves the search
        // layout unchanged.
        searchBar.setOnFocusChangeListener((v, hasFocus) -> {
            EditNotificationFragment self = weakSelf.get();
            if (self == null)
                return;

            if (hasFocus)
                self.setSearchModeVisible();

        });
        // Clearing empties the text, which the text watcher then forwards to the presenter as an
        // empty search.
        ivClear.setOnClickListener((v) -> {
            EditNotificationFragment self = weakSelf.get();
            if (self == null)
                return;

            self.setSearchModeHidden();
        });

        searchBar.addTextChangedListener(watcherListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Proxies are stopped and adapters detached before the view goes; the adapter objects are
        // replaced by new ones in the next onCreateView.
        selectedAdapter.stopProxy();
        unselectedAdapter.stopProxy();

        selectedList.setAdapter(null);
        unselectedList.setAdapter(null);
        unselectedListAlpha.setAdapter(null);

        // View fields are cleared here and reassigned only by the next bindWidget.
        selectedList = null;
        unselectedList = null;

        btBack = null;
        btSkip = null;
        searchBar = null;
        ivClear = null;
        ivSelectedArrow = null;
        searchSpacer = null;
        tvContacts = null;
        tvSelected = null;
        unselectedListAlpha = null;
    }

    private void setRecyclerViewLayoutManagerUnselected() {
        // Rows of this adapter report taps with the UNSELECTED mode, which onSelected turns into a
        // false override.
        unselectedAdapter = new ChatSelectorAdapter(
                presenter.getUnselectedProxy(),
                this,
                ChatSelectorViewHolder.SelectorMode.UNSELECTED);

        setRecyclerViewLayoutManager(unselectedList);
        unselectedList.setAdapter(unselectedAdapter);

        WeakReference<EditNotificationFragment> wSelf = new WeakReference<>(this);

        // Sticky headers are drawn for positions the adapter marks as letter rows; once the
        // fragment is collected, no position counts as a header.
        unselectedList.addItemDecoration(new StickyHeaderItemDecorator(unselectedList,
                false,
                position -> {
                    EditNotificationFragment self = wSelf.get();
                    if (self == null)
                        return false;

                    return self.unselectedAdapter.isPositionLetter(position);
                }));

        alphaIndexAdapter = new AlphaIndexAdapter();

        unselectedListAlpha.setAdapter(alphaIndexAdapter);
        alphaIndexAdapter.setListener(this);

        // Only onChanged is overridden, so the index refreshes on whole-data change notifications;
        // item-range notifications reach the observer's default methods, which do nothing.
        unselectedAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                EditNotificationFragment self = wSelf.get();
                if (self == null)
                    return;

                // The index is hidden below five rows, counting letter rows too: 4 rows gives
                // GONE, 5 gives VISIBLE.
                int atTop = 5;
                self.unselectedListAlpha.setVisibility(self.unselectedAdapter.getItemCount() < atTop ? View.GONE : View.VISIBLE);

                // The alphabet is rebuilt from the letters currently present, passed through
                // extendAlphabet.
                self.alphaIndexAdapter.setAlphabet(AlphaIndexAdapter.extendAlphabet(self.unselectedAdapter.getLetters()));
            }
        });

        // Started after the observer is registered, so any change the proxy reports once running
        // reaches the observer.
        unselectedAdapter.startProxy();
    }

    private void setRecyclerViewLayoutManagerSelected() {

        // Rows of this adapter report taps with the SELECTED mode, which onSelected turns into a
        // true override; this list has no alphabet index or sticky headers.
        selectedAdapter = new ChatSelectorAdapter(
                presenter.getSelectedProxy(),
                this,
                ChatSelectorViewHolder.SelectorMode.SELECTED);

        setRecyclerViewLayoutManager(selectedList);
        selectedList.setAdapter(selectedAdapter);
        selectedAdapter.startProxy();
    }

    private void setRecyclerViewLayoutManager(RecyclerView listView) {
        // Each list gets its own vertical LinearLayoutManager; onLetterSelected casts the
        // unselected list's manager to this type.
        listView.setLayoutManager(new LinearLayoutManager(getLifecycleActivity()));
    }

    @Override
    public void setSearchModeVisible() {
        // Both search modes leave the spacer visible; they differ in the clear icon, the text, the
        // bar width and the keyboard.
        ivClear.setVisibility(View.VISIBLE);
        searchSpacer.setVisibility(View.VISIBLE);

        searchBar.requestFocus();

        // Passes false here and true in setSearchModeHidden, switching the bar between its two
        // width settings.
        UiUtil.wrapUnwrapWidth(searchBar, false);
        UiUtil.showKeyboard(getLifecycleActivity(), searchBar);
    }

    @Override
    public void setSearchModeHidden() {
        ivClear.setVisibility(View.GONE);
        searchSpacer.setVisibility(View.VISIBLE);

        // Setting empty text fires onTextChanged, so the presenter receives an empty search
        // string.
        searchBar.setText("");

        UiUtil.wrapUnwrapWidth(searchBar, true);
        UiUtil.hideKeyboard(getLifecycleActivity(), searchBar);
    }

    @Override
    public void scrollToTop() {
        // Both lists are reset to their first row.
        selectedList.scrollToPosition(0);
        unselectedList.scrollToPosition(0);
    }

    @Override
    public void setArrowVisibility(boolean visible) {
        ivSelectedArrow.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setSelectedVisibility(boolean visible) {
        tvSelected.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setUnselectedVisibility(boolean visible) {
        tvContacts.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void updateGroupDone() {
        // The keyboard is hidden before navigating away from this screen.
        UiUtil.hideKeyboard(getLifecycleActivity(), searchBar);
        navigate(new ActionGoMain());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Returns true for every item, so all menu selections are consumed here, not only the home
        // button.
        if (item.getItemId() == android.R.id.home) {
            UiUtil.hideKeyboard(getLifecycleActivity(), searchBar);
            popBack();
        }

        return true;
    }

    @Override
    public void onSelected(Object item, ChatSelectorViewHolder.SelectorMode mode) {
        // The cast throws unless the proxies' items are StreamBase instances.
        StreamBase stream = (StreamBase) item;

        // The mode is that of the adapter the tap came from: SELECTED sets the override for the
        // stream's id to true, UNSELECTED sets it to false.
        if (mode == ChatSelectorViewHolder.SelectorMode.SELECTED)
            presenter.setOverrideMute(stream.getId(), true);
        else
            presenter.setOverrideMute(stream.getId(), false);
    }

    /**
     * Static, holding only a weak reference, so the EditText's listener list does not keep the
     * fragment reachable.
     */
    private static class TextWatcherListener implements TextWatcher {
        private final WeakReference<EditNotificationFragment> weakReference;

        TextWatcherListener(EditNotificationFragment editNotificationFragment) {
            weakReference = new WeakReference<>(editNotificationFragment);
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            EditNotificationFragment self = weakReference.get();
            if (self == null)
                return;

            // Forwards the whole current text on each change; typing "ab" sends "a" and then "ab".
            self.presenter.setSearchText(charSequence.toString());
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }

    @Override
    public void onLetterSelected(char letter) {
        // A negative position means the letter has no row in the list, so the tap is ignored.
        int position = unselectedAdapter.getLetterPosition(letter);

        if (position < 0)
            return;

        LinearLayoutManager layoutManager = (LinearLayoutManager) unselectedList.getLayoutManager();

        if (layoutManager == null)
            return;

        // An offset of 0 places the letter's row at the top edge of the list.
        layoutManager.scrollToPositionWithOffset(position, 0);
    }
}
