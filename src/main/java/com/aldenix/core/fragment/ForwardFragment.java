/*
 * Lets the user pick where to forward a message or share text and media, showing either channels
 * or users in one RecyclerView. onCreateView creates the presenter first, then binds the widgets,
 * then picks forward or share mode from the fragment arguments and asks the presenter to load
 * contacts. The presenter drives the screen through the ForwardFragmentView callbacks, which swap
 * adapters and highlight the active tab. Selections from either adapter come back to the
 * presenter. Listeners reach the fragment only through weak references, and the channel adapter's
 * proxy runs from onResume until onStop.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aldenix.core.R;
import com.aldenix.core.adapter.ChatListAdapter;
import com.aldenix.core.adapter.ForwardAdapter;
import com.aldenix.core.base.BaseFragment;
import com.aldenix.core.helper.UiUtil;
import com.aldenix.core.managers.utils.ChannelUtils;
import com.aldenix.core.managers.utils.MediaUtils;
import com.aldenix.core.model.Channel;
import com.aldenix.core.model.Message;
import com.aldenix.core.model.User;
import com.aldenix.core.model.base.StreamBase;
import com.aldenix.core.mvp.presenter.ForwardFragmentPresenter;
import com.aldenix.core.mvp.view.contract.ForwardFragmentView;
import com.aldenix.core.ui.navigation.actions.ActionToForward;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the presenter's view and as the listener for both list adapters, so taps on channels and
 * users arrive here.
 */
public class ForwardFragment extends BaseFragment implements ForwardFragmentView, ChatListAdapter.ChatListItemListener, ForwardAdapter.ForwardItemListener {

    private final static String TAG = "ForwardFragment";

    private ChatListAdapter chatListAdapter;
    private ForwardAdapter adapter;
    private EditText searchBar;
    private ImageView ivClear;
    private Group searchSpacer;
    private RecyclerView chatList;
    private ForwardFragmentPresenter presenter;
    private ViewGroup tvContactFrame;
    private ViewGroup tvChatFrame;
    private TextView tvContacts;
    private TextView tvChat;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.forward_fragment, container, false);
        // The presenter must exist before bindWidget, because the chat list adapter is built from
        // presenter.getProxy().
        setPresenterBase(new ForwardFragmentPresenter(this));
        presenter = (ForwardFragmentPresenter) getPresenterBase();
        bindWidget(view);

        final StreamBase streamBase = ChannelUtils.unpack(getArguments());
        Message forwardMessage = ActionToForward.getMessage(getArguments());

        String str = ActionToForward.getText(getArguments());
        ArrayList<MediaUtils.MediaData> medias = ActionToForward.getMedias(getArguments());

        // Forward mode needs both the source stream and the message in the arguments; if either is
        // missing, the screen shares the argument text and media instead.
        if (streamBase != null && forwardMessage != null) {
            presenter.setupForward(streamBase, forwardMessage);
        } else {
            presenter.setupShare(str, medias);
        }

        // Contacts are loaded in both forward and share mode.
        presenter.setupContacts();

        return view;
    }


    @Override
    public void onSelected(final StreamBase streamBase) {
        // Called by ChatListAdapter when a channel row is tapped; the choice goes straight to the
        // presenter.
        presenter.sendToChannel(streamBase);
    }


    private void bindWidget(final View view) {
        // Each click lambda checks this reference and does nothing once the fragment has been
        // collected.
        final WeakReference<ForwardFragment> weakReference = new WeakReference<>(this);
        final TextWatcherListener textWatcher = new TextWatcherListener(this);

        searchBar = view.findViewById(R.id.searchBar);
        ivClear = view.findViewById(R.id.iv_clear);
        searchSpacer = view.findViewById(R.id.search_bar_spacer);
        chatList = view.findViewById(R.id.chatList);
        tvContacts = view.findViewById(R.id.tv_contacts);
        tvChatFrame = view.findViewById(R.id.tv_chat_frame);
        tvContactFrame = view.findViewById(R.id.tv_contact_frame);
        tvChat = view.findViewById(R.id.tv_chat);
        ImageButton btBack = view.findViewById(R.id.btBack);
        TextView btSkip = view.findViewById(R.id.btSkip);

        adapter = new ForwardAdapter(this);
        chatListAdapter = new ChatListAdapter(presenter.getProxy(), true, this);
        chatListAdapter.setAppearance(ChatListAdapter.Appearance.SIMPLE);

        chatList.setItemAnimator(null);
        setRecyclerViewLayoutManager(chatList);
        // INVISIBLE hides the skip button but keeps its space in the layout.
        btSkip.setVisibility(View.INVISIBLE);
        searchBar.addTextChangedListener(textWatcher);
        btBack.setOnClickListener(v -> {
            final ForwardFragment oThis = weakReference.get();
            if (oThis == null) return;
            oThis.popBack();
        });

        // The tab frames only tell the presenter which list to show; adapter swaps and tab colours
        // come back through setChannelAdapter, setUsersAdapter and the setSelected callbacks.
        tvChatFrame.setOnClickListener(v -> {
            final ForwardFragment oThis = weakReference.get();
            if (oThis == null) return;
            oThis.presenter.setChannels();
        });

        tvContactFrame.setOnClickListener(v -> {
            final ForwardFragment oThis = weakReference.get();
            if (oThis == null) return;
            oThis.presenter.setUsers();
        });


        // Gaining focus enters search mode, but losing it does not leave; only the clear icon does
        // that.
        searchBar.setOnFocusChangeListener((v, hasFocus) -> {
            final ForwardFragment oThis = weakReference.get();
            if (oThis == null) return;
            if (hasFocus) oThis.setSearchModeVisible();
        });

        ivClear.setOnClickListener(v -> {
            final ForwardFragment oThis = weakReference.get();
            if (oThis == null) return;
            oThis.setSearchModeHidden();
        });
    }

    /**
     * Highlights the chat tab and dims the contacts tab; setContactsSelected applies the same four
     * changes mirrored.
     */
    @Override
    public void setChannelsSelected() {
        tvChat.setTextColor(ContextCompat.getColor(requireContext(), R.color.white));
        tvContacts.setTextColor(ContextCompat.getColor(requireContext(), R.color.gray_botton));
        tvContactFrame.setBackgroundResource(R.color.trans);
        tvChatFrame.setBackgroundResource(R.drawable.ic_gradient_rectangle_left);
    }
    @Override
    public void setContactsSelected() {
        tvChat.setTextColor(ContextCompat.getColor(requireContext(), R.color.gray_botton));
        tvContacts.setTextColor(ContextCompat.getColor(requireContext(), R.color.white));
        tvContactFrame.setBackgroundResource(R.drawable.ic_gradient_rectangle_left);
        tvChatFrame.setBackgroundResource(R.color.trans);
    }


    @Override
    public void onResume() {
        super.onResume();
        // The channel adapter's proxy runs from resume until onStop.
        chatListAdapter.startProxy();
    }


    @Override
    public void onStop() {
        super.onStop();
        chatListAdapter.stopProxy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the adapter and drops the view references, because the fragment can outlive its
        // destroyed view.
        chatList.setAdapter(null);
        chatList = null;
        adapter = null;
        tvContacts = null;
        tvChat = null;
        searchBar = null;
        ivClear = null;
        searchSpacer = null;
        tvChatFrame = null;
        tvContactFrame = null;
    }

    @Override
    public void updateUserList(final List<User> users) {
        // Updates the user adapter even while the channel adapter is the one attached, so the data
        // is ready when the contacts tab is shown.
        adapter.updateUserList(users);
    }

    @Override
    public void setUsersAdapter() {
        chatList.setAdapter(adapter);
    }

    @Override
    public void setChannelAdapter() {
        chatList.setAdapter(chatListAdapter);
    }

    private void setRecyclerViewLayoutManager(final RecyclerView recyclerView) {
        final LinearLayoutManager linearLayoutManager
                = new LinearLayoutManager(getLifecycleActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home item pops back, yet true is returned for every item, so all menu clicks
        // count as handled here.
        if (item.getItemId() == android.R.id.home) {
            popBack();
        }
        return true;
    }

    @Override
    public void setSearchModeVisible() {
        ivClear.setVisibility(View.VISIBLE);
        searchSpacer.setVisibility(View.VISIBLE);
        // Focus is requested before the keyboard is shown so that input goes to the search bar.
        searchBar.requestFocus();

        UiUtil.wrapUnwrapWidth(searchBar, false);
        UiUtil.showKeyboard(getLifecycleActivity(), searchBar);
    }

    @Override
    public void setSearchModeHidden() {
        ivClear.setVisibility(View.GONE);
        searchSpacer.setVisibility(View.VISIBLE);
        // Clearing the text fires onTextChanged, so the presenter gets an empty search string and
        // can reset its filter.
        searchBar.setText("");

        UiUtil.wrapUnwrapWidth(searchBar, true);
        UiUtil.hideKeyboard(getLifecycleActivity(), searchBar);
    }

    @Override
    public void shareUser(User selectedItem) {
        presenter.shareToUser(selectedItem);
    }

    @Override
    public void onSuccess(Channel channel, String first) {
        // do nothing
    }

    @Override
    public void popBack() {
        // The keyboard is hidden while searchBar is still attached, before the back navigation
        // runs.
        UiUtil.hideKeyboard(getLifecycleActivity(), searchBar);
        super.popBack();
    }

    @Override
    public void returnToTheMain() {
        // Only hides the keyboard; any navigation is left to the caller.
        UiUtil.hideKeyboard(getLifecycleActivity(), searchBar);
    }




    /**
     * A static class with a weak reference, so the EditText's listener list holds no strong
     * reference to the fragment.
     */
    private static class TextWatcherListener implements TextWatcher {

        private final WeakReference<ForwardFragment> weakReference;

        TextWatcherListener(final ForwardFragment fragment) {
            this.weakReference = new WeakReference<>(fragment);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            final ForwardFragment fragment = weakReference.get();
            if (fragment == null)
                return;
            // Each text change sends the whole current text to the presenter, for example typing
            // "ab" sends "a" and then "ab".
            fragment.presenter.onEditSearchText(s.toString());
        }

        @Override
        public void afterTextChanged(Editable s) { }
    }
}
