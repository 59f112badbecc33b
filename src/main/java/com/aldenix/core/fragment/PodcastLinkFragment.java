/*
 * A screen for linking podcasts to a forum unpacked from the arguments. It shows a linked list and
 * an available list, each a PodcastLinkAdapter fed by a presenter proxy, plus a search bar whose
 * text goes to the presenter. Tapping a linked podcast asks to unlink it. Tapping an available one
 * either links it at once or first asks for confirmation when the forum already has a link or the
 * podcast's message points to another forum. The presenter reports back through the view methods,
 * and the success dialog returns to the chat.
 */
package com.aldenix.core.fragment;

import android.app.Dialog;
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
import com.aldenix.core.adapter.PodcastLinkAdapter;
import com.aldenix.core.base.BaseFragment;
import com.aldenix.core.helper.UiUtil;
import com.aldenix.core.managers.utils.ChannelUtils;
import com.aldenix.core.model.Forum;
import com.aldenix.core.model.Message;
import com.aldenix.core.model.Podcast;
import com.aldenix.core.mvp.presenter.PodcastLinkFragmentPresenter;
import com.aldenix.core.mvp.view.contract.PodcastLinkFragmentView;
import com.aldenix.core.ui.navigation.actions.ActionBackChat;
import com.aldenix.core.ui.navigation.actions.ActionGoMain;
import com.aldenix.core.ui.utils.PopupUtils;

import java.lang.ref.WeakReference;
import java.util.Objects;

public class PodcastLinkFragment extends BaseFragment implements PodcastLinkAdapter.Listener, PodcastLinkFragmentView {
    private static final String TAG = "PodcastLinkFragment";

    private Forum forum = null;

    private PodcastLinkFragmentPresenter presenter;
    private EditText searchBar;
    private ImageView ivClear;

    private Group searchSpacer;
    private TextView tvContacts, tvSelected;
    private RecyclerView selectedList, unselectedList;
    private ListView unselectedListAlpha;
    private PodcastLinkAdapter selectedAdapter, unselectedAdapter;
    private ImageView btBack, ivSelectedArrow;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The header texts of this layout are replaced with podcast wording in bindWidget.
        View root = inflater.inflate(R.layout.edit_notification_fragment, container, false);

        // See if forum embedded
        Bundle args = getArguments();

        if (args != null) {
            // Without arguments forum stays null, and then taps on available podcasts do nothing,
            // because onPodcastLink requires a forum.
            forum = (Forum) ChannelUtils.unpack(args);
        }

        // presenter setup
        setPresenterBase(new PodcastLinkFragmentPresenter(this));
        // The presenter must exist before bindWidget, because both adapters are built from its
        // proxies.
        presenter = (PodcastLinkFragmentPresenter) getPresenterBase();

        // default logic
        bindWidget(root);

        // mvp setup
        presenter.setup(forum);

        // Both adapters get the forum id only when a forum was unpacked.
        if (forum != null) {
            selectedAdapter.setForumId(forum.getId());
            unselectedAdapter.setForumId(forum.getId());
        }

        return root;
    }

    // Binding

    private void bindWidget(View root) {
        final WeakReference<PodcastLinkFragment> wSelf = new WeakReference<>(this);
        // The watcher holds the fragment weakly, like the lambda listeners below.
        TextWatcherListener tsListener = new TextWatcherListener(this);

        searchBar = root.findViewById(R.id.searchBar);
        ivClear = root.findViewById(R.id.iv_clear);
        searchSpacer = root.findViewById(R.id.search_bar_spacer);
        ivSelectedArrow = root.findViewById(R.id.iv_selected_arrow);

        tvContacts = root.findViewById(R.id.tvContacts);
        tvSelected = root.findViewById(R.id.tvSelected);

        tvContacts.setText(getString(R.string.select_podcast_to_link));
        tvSelected.setText(getString(R.string.linked_podcast));
        selectedList = root.findViewById(R.id.selectedList);
        unselectedList = root.findViewById(R.id.unselectedList);
        unselectedListAlpha = root.findViewById(R.id.unselectedListAlpha);
        selectedList.setItemAnimator(null);
        unselectedList.setItemAnimator(null);

        setRecyclerViewLayoutManagerUnselected();
        setRecyclerViewLayoutManagerSelected();

        btBack = root.findViewById(R.id.btBack);

        TextView btSkip = root.findViewById(R.id.btSkip);

        // INVISIBLE keeps the skip button's space in the layout while hiding it.
        btSkip.setVisibility(View.INVISIBLE);

        btBack.setOnClickListener(v -> {
            PodcastLinkFragment self = wSelf.get();
            if (self == null) {return;}
            self.popBack();
        });

        // Gaining focus switches the search bar into search mode; losing focus does not leave it.
        searchBar.setOnFocusChangeListener((v, hasFocus) -> {
            PodcastLinkFragment self = wSelf.get();
            if (self == null) {return;}
            if (hasFocus) {
                self.setSearchModeVisible();
            }
        });
        ivClear.setOnClickListener(v -> {
            PodcastLinkFragment self = wSelf.get();
            if (self == null) {return;}
            self.setSearchModeHidden();
        });
        searchBar.addTextChangedListener(tsListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Stops the proxies started when the adapters were built, pairing each startProxy call,
        // before the lists are detached.
        selectedAdapter.stopProxy();
        unselectedAdapter.stopProxy();
        selectedList.setAdapter(null);
        unselectedList.setAdapter(null);
        unselectedListAlpha.setAdapter(null);

        btBack = null;
        searchBar = null;
        ivClear = null;
        ivSelectedArrow = null;
        searchSpacer = null;
        tvContacts = null;
        tvSelected = null;
        selectedList = null;
        unselectedList = null;
        unselectedListAlpha = null;
    }

    // Internal

    private void setRecyclerViewLayoutManagerUnselected() {
        this.unselectedAdapter = new PodcastLinkAdapter(this.presenter.getUnselectedProxy(), PodcastLinkAdapter.SelectorMode.UNSELECTED);
        setRecyclerViewLayoutManager(unselectedList);
        unselectedList.setAdapter(this.unselectedAdapter);
        this.unselectedAdapter.setListener(this);

        final WeakReference<PodcastLinkFragment> wSelf = new WeakReference<>(this);
        // Shows the alphabetic side list only for long lists: 4 items hide it and 5 show it. It
        // reacts only to whole-data change notifications.
        this.unselectedAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                PodcastLinkFragment self = wSelf.get();
                if (self == null) {return;}
                self.unselectedListAlpha.setVisibility(self.unselectedAdapter.getItemCount() >= 5 ? View.VISIBLE : View.GONE);
            }
        });

        // The proxy starts after the listener and observer are registered, so the first data
        // change is already observed.
        this.unselectedAdapter.startProxy();
    }

    private void setRecyclerViewLayoutManagerSelected() {
        this.selectedAdapter = new PodcastLinkAdapter(this.presenter.getSelectedProxy(), PodcastLinkAdapter.SelectorMode.SELECTED);
        setRecyclerViewLayoutManager(selectedList);
        selectedList.setAdapter(this.selectedAdapter);
        this.selectedAdapter.setListener(this);
        this.selectedAdapter.startProxy();
    }

    private void setRecyclerViewLayoutManager(RecyclerView recyclerView) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getLifecycleActivity());
        recyclerView.setLayoutManager(layoutManager);
    }

    // PodcastLinkFragmentView

    @Override
    public void setSearchModeVisible() {
        ivClear.setVisibility(View.VISIBLE);
        searchSpacer.setVisibility(View.VISIBLE);

        searchBar.requestFocus();
        // Widens the search bar while searching; setSearchModeHidden wraps it back and clears the
        // text.
        UiUtil.wrapUnwrapWidth(searchBar, false);
        UiUtil.showKeyboard(getLifecycleActivity(), searchBar);
    }

    @Override
    public void setSearchModeHidden() {
        ivClear.setVisibility(View.GONE);
        // The spacer stays visible in both modes.
        searchSpacer.setVisibility(View.VISIBLE);
        searchBar.setText("");
        UiUtil.wrapUnwrapWidth(searchBar, true);
        UiUtil.hideKeyboard(getLifecycleActivity(), searchBar);
    }

    @Override
    public void scrollToTop() {
        selectedList.scrollToPosition(0);
        unselectedList.scrollToPosition(0);
    }

    @Override
    public void setArrowVisibility(boolean hidden) {
        this.ivSelectedArrow.setVisibility(hidden ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setSelectedVisibility(boolean hidden) {
        this.tvSelected.setVisibility(hidden ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setUnselectedVisibility(boolean hidden) {
        this.tvContacts.setVisibility(hidden ? View.VISIBLE : View.GONE);
    }

    // Success handling

    @Override
    public void updateGroupDone() {
        // The keyboard is hidden before leaving the screen.
        UiUtil.hideKeyboard(getLifecycleActivity(), searchBar);
        navigate(new ActionGoMain());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            UiUtil.hideKeyboard(getLifecycleActivity(), searchBar);
            popBack();
        }
        // Reports every menu item as handled, though only Home acts.
        return true;
    }

    // PodcastLinkAdapter.Listener

    @Override
    public void onPodcastLink(PodcastLinkAdapter podcastLinkAdapter, Podcast item, PodcastLinkAdapter.SelectorMode selectorMode) {
        // The mode comes from which adapter called, so a tap in the linked list always asks to
        // unlink.
        if (podcastLinkAdapter == this.selectedAdapter) {
            changePodcastLink(item, true);
        } else {
            Message message = item.getAttachedMessage();

            if(message != null && forum != null) {
                // True when the forum already has any linked podcast.
                boolean hasPodcastAlready = !this.presenter.getSelectedProxy().isEmpty();
                // True when the message is linked to a non-empty forum id that differs from this
                // forum's id. For example, a message linked to G while forum F is open.
                boolean isDifferentLink = message.getLinkedForumId() != null && !message.getLinkedForumId().isEmpty() && !Objects.equals(message.getLinkedForumId(), forum.getId());
                // Both flags are evaluated; either one sends the tap through the confirmation
                // dialog, and otherwise the podcast is linked immediately.
                if (hasPodcastAlready | isDifferentLink) {
                    changePodcastLink(item, false);
                } else {
                    this.presenter.linkPodcastToForum(item);
                }
            }
        }
    }

    // Alert

    @Override
    public void showForumSuccessUpdateDialog(boolean isUnlink) {
        final WeakReference<PodcastLinkFragment> wSelf = new WeakReference<>(this);

        Dialog dialog = new PopupUtils.Builder(requireContext(),PopupUtils.DialogType.POPUP)
                .title(getString(R.string.success))
                .body(getString( isUnlink ? R.string.podcast_unlinked_success : R.string.podcast_linked_success))
                .button(getString(R.string.ok), dl -> {
                    PodcastLinkFragment self = wSelf.get();
                    if (self == null) {
                        return false;
                    }

                    self.navigate(new ActionBackChat());
                    return true;
                })
                .build();
        // Registering the dialog with the base fragment lets it track the dialog with this screen.
        registerDialog((dialog));
        dialog.show();

    }

    /**
     * Shows a confirmation dialog whose wording depends on unlink or swap. Cancel only closes it,
     * and Yes calls the presenter to unlink or link the podcast.
     */
    public void changePodcastLink(Podcast podcast, boolean isUnlink) {
        final WeakReference<PodcastLinkFragment> wSelf = new WeakReference<>(this);

        Dialog dialog = new PopupUtils.Builder(this.requireContext(), PopupUtils.DialogType.POPUP)
                .body(getString(isUnlink ? R.string.podcast_unlink_dialog : R.string.podcast_swap_link_dialog))
                .button(getString(R.string.cancel))
                .button(PopupUtils.ButtonStyle.DANGER, getString(R.string.yes), dialog1 -> {
                    PodcastLinkFragment self = wSelf.get();
                    if (self == null) { return true; }

                    if (isUnlink) {
                        this.presenter.unlinkPodcastToForum(podcast);
                    } else {
                        this.presenter.linkPodcastToForum(podcast);
                    }
                    return true;
                }).build();
        registerDialog(dialog);
        dialog.show();
    }

    // ========================================================================
    // ========================================================================
    // =============================================================== NESTED ==
    // ========================================================================
    // ========================================================================

    // TextWatcher

    private static class TextWatcherListener implements TextWatcher {
        /**
         * A weak reference, so a watcher left on the EditText cannot keep the fragment alive.
         */
        private final WeakReference<PodcastLinkFragment> weakReference;

        TextWatcherListener(PodcastLinkFragment fragment) {
            weakReference = new WeakReference<>(fragment);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Each edit forwards the full current text to the presenter, which does the filtering.
            PodcastLinkFragment fragment = weakReference.get();
            if (fragment == null) {return;}
            fragment.presenter.setSearchText(s.toString());
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}
