/*
 * Runs a contact picker whose rules live in GroupMembersFragmentPresenter. onCreateView unpacks
 * the stream and the create/edit flow from the arguments, wires the lists, then calls setup with
 * any user ids kept across recreation. The presenter sends back user lists, header texts and the
 * switches for multi-selection and group mode through the view callbacks. Taps on the vertical
 * list select a user, taps on the horizontal strip deselect one, and each change to the search
 * text goes to the presenter. An alphabet index beside the list follows the adapter's letters and
 * scrolls to a letter's section.
 */
package com.aldenix.core.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aldenix.core.R;
import com.aldenix.core.adapter.AddUsersAdapter;
import com.aldenix.core.adapter.AlphaIndexAdapter;
import com.aldenix.core.adapter.SelectedUsersAdapter;
import com.aldenix.core.base.BaseFragment;
import com.aldenix.core.helper.UiUtil;
import com.aldenix.core.managers.enums.ChannelType;
import com.aldenix.core.managers.utils.ChannelUtils;
import com.aldenix.core.model.User;
import com.aldenix.core.model.base.StreamBase;
import com.aldenix.core.mvp.presenter.GroupMembersFragmentPresenter;
import com.aldenix.core.mvp.view.contract.GroupMembersFragmentView;
import com.aldenix.core.ui.navigation.actions.ActionToGroupMembers;
import com.aldenix.core.ui.navigation.actions.utils.CreateEditFlow;
import com.aldenix.core.views.StickyHeaderItemDecorator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Picks people from my contacts: one tap opens a 1:1 dialog, the group mode picks several for a
 * new group, and the edit flow adds or removes members of an existing group or forum.
 */
public class GroupMembersFragment extends BaseFragment
        implements GroupMembersFragmentView, AlphaIndexAdapter.Listener {

    /**
     * Bundle key for the user ids kept across recreation.
     */
    private static final String SAVED_USERS = "SAVED_USERS";

    private ImageView btBack;
    private TextView btSkip;
    private EditText searchBar;
    private ImageView ivClear;
    private Group searchSpacer;
    private TextView tvContacts;
    private TextView tvSelected;
    private RecyclerView selectedList;
    private RecyclerView unselectedList;
    private ListView unselectedListAlpha;
    private AlphaIndexAdapter alphaIndexAdapter;
    private AddUsersAdapter usersAdapter;
    private SelectedUsersAdapter selectedAdapter;

    private GroupMembersFragmentPresenter presenter;
    /**
     * Ids the presenter hands over through setSavedUsers. They are saved only when non-null and
     * passed back into setup after recreation.
     */
    private ArrayList<String> savedUsers = null;
    /**
     * Set by setGroupActionsVisible. It decides what a tap on btSkip does.
     */
    private boolean groupActionsVisible = false;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.edit_notification_fragment, container, false);

        Bundle args = getArguments();
        StreamBase base = ChannelUtils.unpack(args);
        CreateEditFlow flow = ActionToGroupMembers.getFlow(args);
        // The adapters get the user channel type, which falls back to GROUP when it can't be
        // worked out. setup gets the result of the separate channelType helper.
        ChannelType type = ChannelUtils.channelUserType(base);
        if (type == null) {
            type = ChannelType.GROUP;
        }
        if (savedInstanceState != null) {
            savedUsers = savedInstanceState.getStringArrayList(SAVED_USERS);
        }

        // The presenter is created before bindWidget, and setup runs last, because the view
        // callbacks the presenter makes use the widgets and adapters bindWidget sets up.
        setPresenterBase(new GroupMembersFragmentPresenter(this));
        presenter = (GroupMembersFragmentPresenter) getPresenterBase();

        bindWidget(view, type);

        presenter.setup(flow, base, ChannelUtils.channelType(base), false, savedUsers);
        return view;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Ids are written only after setSavedUsers has supplied them.
        if (savedUsers != null) {
            outState.putStringArrayList(SAVED_USERS, savedUsers);
        }
        super.onSaveInstanceState(outState);
    }

    private void bindWidget(View view, ChannelType type) {
        WeakReference<GroupMembersFragment> wSelf = new WeakReference<>(this);

        searchBar = view.findViewById(R.id.searchBar);
        ivClear = view.findViewById(R.id.iv_clear);
        searchSpacer = view.findViewById(R.id.search_bar_spacer);
        tvContacts = view.findViewById(R.id.tvContacts);
        tvSelected = view.findViewById(R.id.tvSelected);
        selectedList = view.findViewById(R.id.selectedList);
        unselectedList = view.findViewById(R.id.unselectedList);
        unselectedListAlpha = view.findViewById(R.id.unselectedListAlpha);
        btBack = view.findViewById(R.id.btBack);
        btSkip = view.findViewById(R.id.btSkip);
        // Sets the header text before any presenter callback can change it.
        setContactsText();

        selectedList.setItemAnimator(null);
        unselectedList.setItemAnimator(null);

        // A tap on a contact row selects that user. The row position is not used.
        usersAdapter = new AddUsersAdapter(type, (user, position) -> {
            GroupMembersFragment self = wSelf.get();
            if (self != null) self.presenter.selectUser(user);
        });
        unselectedList.setLayoutManager(new LinearLayoutManager(getLifecycleActivity()));
        unselectedList.setAdapter(usersAdapter);
        // Rows the adapter marks as letter rows act as sticky headers. Once the fragment is gone,
        // no row counts as one.
        unselectedList.addItemDecoration(new StickyHeaderItemDecorator(unselectedList, false,
                position -> {
                    GroupMembersFragment self = wSelf.get();
                    return self != null && self.usersAdapter.isPositionLetter(position);
                }));

        alphaIndexAdapter = new AlphaIndexAdapter();
        unselectedListAlpha.setAdapter(alphaIndexAdapter);
        alphaIndexAdapter.setListener(this);
        // Only full data-set changes (onChanged) refresh the index, not range notifications.
        usersAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                GroupMembersFragment self = wSelf.get();
                if (self == null || self.unselectedListAlpha == null) return;
                // The alphabet index shows from 5 rows on.
                self.unselectedListAlpha.setVisibility(self.usersAdapter.getItemCount() < 5 ? View.GONE : View.VISIBLE);
                if (self.usersAdapter.getLetters() != null)
                    self.alphaIndexAdapter.setAlphabet(AlphaIndexAdapter.extendAlphabet(self.usersAdapter.getLetters()));
            }
        });

        // A tap on a chip in the selected strip deselects that user.
        selectedAdapter = new SelectedUsersAdapter(type, (user, index) -> {
            GroupMembersFragment self = wSelf.get();
            if (self != null) self.presenter.deselectUser(user);
        });
        selectedList.setLayoutManager(new LinearLayoutManager(getLifecycleActivity(), RecyclerView.HORIZONTAL, false));
        selectedList.setAdapter(selectedAdapter);

        btBack.setOnClickListener(v -> {
            GroupMembersFragment self = wSelf.get();
            // Pops only when readyToLeave allows it.
            if (self != null && self.readyToLeave()) self.popBack();
        });
        // The top button starts the group mode while single picks open dialogs, and goes on to
        // the next step otherwise.
        btSkip.setOnClickListener(v -> {
            GroupMembersFragment self = wSelf.get();
            if (self == null) return;
            if (self.groupActionsVisible) {
                // In group mode the button asks the presenter to start multi-selection. Otherwise
                // it closes the keyboard and moves on to the next step.
                self.presenter.createGroupMode();
            } else {
                UiUtil.hideKeyboard(self.getLifecycleActivity(), self.searchBar);
                self.presenter.nextStep();
            }
        });

        searchBar.setOnFocusChangeListener((v, hasFocus) -> {
            GroupMembersFragment self = wSelf.get();
            // Focusing the search field enters search mode. Losing focus does nothing here.
            if (self != null && hasFocus) self.setSearchModeVisible();
        });
        ivClear.setOnClickListener(v -> {
            GroupMembersFragment self = wSelf.get();
            // Leaving search mode empties the field, and the TextWatcher below then sends "" to
            // the presenter.
            if (self != null) self.setSearchModeHidden();
        });
        searchBar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                GroupMembersFragment self = wSelf.get();
                // Each keystroke sends the full current text to the presenter.
                if (self != null && self.presenter != null) self.presenter.onEditSearchText(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Runs the same presenter check as the back button, closing the keyboard when that check
        // allows leaving.
        readyToLeave();
    }

    /** Leaves the group mode first when it is on; otherwise hides the keyboard and answers true. */
    private boolean readyToLeave() {
        // A null presenter, as after onDestroyView, counts as ready to leave.
        if (presenter == null || presenter.checkPopBack()) {
            UiUtil.hideKeyboard(getLifecycleActivity(), searchBar);
            return true;
        }
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the three adapters before the view references are dropped.
        if (selectedList != null) selectedList.setAdapter(null);
        if (unselectedList != null) unselectedList.setAdapter(null);
        if (unselectedListAlpha != null) unselectedListAlpha.setAdapter(null);
        btBack = null;
        btSkip = null;
        searchBar = null;
        ivClear = null;
        searchSpacer = null;
        tvContacts = null;
        tvSelected = null;
        selectedList = null;
        unselectedList = null;
        unselectedListAlpha = null;
        alphaIndexAdapter = null;
        usersAdapter = null;
        selectedAdapter = null;
        presenter = null;
    }

    @Override
    public void onLetterSelected(char letter) {
        // A letter with no section (a position below 0) is ignored. Otherwise its first row is
        // scrolled to the top with no offset.
        int position = usersAdapter.getLetterPosition(letter);
        if (position < 0) return;
        LinearLayoutManager layoutManager = (LinearLayoutManager) unselectedList.getLayoutManager();
        if (layoutManager != null) layoutManager.scrollToPositionWithOffset(position, 0);
    }

    @Override
    public void newUserAdded() {
        // Scrolls to the last chip so the user just added is in view. An empty strip is left
        // alone.
        if (selectedList != null && selectedAdapter.getItemCount() > 0)
            selectedList.scrollToPosition(selectedAdapter.getItemCount() - 1);
    }

    @Override
    public void updateUsersList(List<User> users, List<User> pending, Set<String> userIds, Set<String> admins, Set<String> disabledUserIds) {
        // Returns after onDestroyView. The selected adapter is cleared at the same time, so the
        // one check covers both.
        if (usersAdapter == null) return;
        usersAdapter.updateUserList(users, userIds, admins);
        // The full contact list and the pending selection go to separate adapters. Disabled ids
        // apply only to the selected strip.
        selectedAdapter.updateSelectedUserList(pending, disabledUserIds, admins);
    }

    @Override
    public void setSearchModeVisible() {
        ivClear.setVisibility(View.VISIBLE);
        searchSpacer.setVisibility(View.VISIBLE);
        searchBar.requestFocus();
        // Widens the search field for typing, and unwraps again when search mode is hidden.
        UiUtil.wrapUnwrapWidth(searchBar, false);
        UiUtil.showKeyboard(getLifecycleActivity(), searchBar);
    }

    @Override
    public void setSearchModeHidden() {
        ivClear.setVisibility(View.GONE);
        searchSpacer.setVisibility(View.VISIBLE);
        searchBar.setText("");
        UiUtil.wrapUnwrapWidth(searchBar, true);
        UiUtil.hideKeyboard(getLifecycleActivity(), searchBar);
    }

    @Override
    public void setContactsText() {
        tvContacts.setText(getString(R.string.add_contacts));
    }

    @Override
    public void setContactsTextVisibility(boolean visible) {
        tvContacts.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setContactsTextType(ChannelType type) {
        setContactsText();
    }

    @Override
    public void setSelectedTextVisibility(boolean visible) {
        tvSelected.setVisibility(visible ? View.VISIBLE : View.GONE);
        selectedList.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setSelectContactsText() {
        tvContacts.setText(getString(R.string.add_contacts));
        tvSelected.setText(getString(R.string.selected_groups));
    }

    @Override
    public void setGroupMultiSelection(boolean enabled) {
        // Enabling multi-selection sets the button text to "next". Disabling leaves the text as it
        // was.
        usersAdapter.setSelectionMode(enabled);
        if (enabled) btSkip.setText(getString(R.string.next));
    }

    @Override
    public void setGroupActionsVisible(boolean visible) {
        groupActionsVisible = visible;
        // Showing group actions sets the button text to "groups". Hiding them leaves the text as
        // it was.
        if (visible) btSkip.setText(getString(R.string.groups));
    }

    @Override
    public void setInviteVisibility(boolean visible) {
        // This screen has no invite row; invites go through the stream's deep link.
    }

    @Override
    public void setSavedUsers(ArrayList<String> initialUsersIds) {
        // Kept so onSaveInstanceState can store the ids.
        savedUsers = initialUsersIds;
    }

    @Override
    public boolean askForWallpaper() {
        return true;
    }
}
