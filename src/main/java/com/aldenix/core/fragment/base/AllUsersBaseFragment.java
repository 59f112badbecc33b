/*
 * Base for screens that list users of a stream or channel. It inflates a shared layout with a
 * title, a count line and a vertical list, and leaves the presenter and any extra setup to
 * subclasses. onCreateView binds the widgets, unpacks the stream and channel type from the
 * arguments, builds the presenter through getPresenter, and calls its setup with those values.
 * Only then does it call the subclass setup, so subclasses can rely on usersList, middleLayout and
 * presenter being ready. The presenter then drives the screen through the view callbacks, which
 * set the title and a pluralized count.
 */
package com.aldenix.core.fragment.base;

import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.aldenix.core.R;
import com.aldenix.core.base.BaseFragment;
import com.aldenix.core.helper.StringUtils;
import com.aldenix.core.managers.enums.ChannelType;
import com.aldenix.core.managers.utils.ChannelUtils;
import com.aldenix.core.model.User;
import com.aldenix.core.model.base.StreamBase;
import com.aldenix.core.mvp.presenter.base.AllUsersBaseFragmentPresenter;
import com.aldenix.core.mvp.view.contract.AllUsersFragmentView;

public abstract class AllUsersBaseFragment extends BaseFragment implements AllUsersFragmentView {
    private static final String TAG = "AllUsersBaseFragment";
    protected RecyclerView usersList;
    private TextView tv_name;
    private TextView numberOfMembers;
    public AllUsersBaseFragmentPresenter presenter;
    protected LinearLayout middleLayout;
    /**
     * Called once from onCreateView, after the widgets are bound and the arguments unpacked.
     */
    protected abstract AllUsersBaseFragmentPresenter getPresenter(AllUsersFragmentView view);
    /**
     * Runs after presenter.setup, at the end of onCreateView.
     */
    protected abstract void setup();

    private StreamBase streamBase;
    private ChannelType channelType;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.all_users_fragment, container, false);
        bindWidget(view);
        Bundle args = getArguments();
        // Without arguments, streamBase and channelType stay null and are passed to the presenter
        // that way.
        if (args != null)
            ChannelUtils.unpack(args, (sb, type) -> {
                channelType = type;
                streamBase = sb;
                return true;
            });
        setPresenterBase(getPresenter(this));
        presenter = (AllUsersBaseFragmentPresenter) getPresenterBase();
        presenter.setup(streamBase, channelType);
        setup();
        return view;
    }

    private void bindWidget(View view){

        usersList = view.findViewById(R.id.usersList);
        tv_name = view.findViewById(R.id.tv_name);
        numberOfMembers = view.findViewById(R.id.numberOfMembers);
        ImageButton backBtn = view.findViewById(R.id.llBack);
        SimpleDraweeView preferenceButton = view.findViewById(R.id.btSetting);
        middleLayout = view.findViewById(R.id.middleLayout);
        // The settings button is always hidden on this screen.
        preferenceButton.setVisibility(View.GONE);
        setRecyclerViewLayoutManager(usersList);

        backBtn.setOnClickListener(v -> {
            popBack();
        });

    }

    @Override
    public void setTitle(String title) {
        tv_name.setText(title);
    }

    public ChannelType getChannelType(){
        return channelType;
    }

    /**
     * Prefers the type that ChannelUtils.channelUserType derives from the stream and falls back to
     * the type from the arguments when that returns null.
     */
    public ChannelType getUserChannelType(){
        ChannelType ct = ChannelUtils.channelUserType(streamBase);
        if (ct == null) ct = channelType;
        return ct;
    }

    @Override
    public void setFollowers(int count) {
        // count picks the plural form and suffixedNumber formats the number shown. All five count
        // setters write the same numberOfMembers view, so the last call wins.
        numberOfMembers.setText(getResources().getQuantityString(R.plurals.followers, count, StringUtils.suffixedNumber(count)));
    }

    @Override
    public void setMembers(int count) {
        numberOfMembers.setText(getResources().getQuantityString(R.plurals.members, count, StringUtils.suffixedNumber(count)));
    }

    @Override
    public void setFollowing(int count) {
        numberOfMembers.setText(getResources().getQuantityString(R.plurals.following, count, StringUtils.suffixedNumber(count)));
    }

    @Override
    public void setLikes(int count) {
        numberOfMembers.setText(getResources().getQuantityString(R.plurals.likes, count, StringUtils.suffixedNumber(count)));
    }

    @Override
    public void setListeners(int count) {
        numberOfMembers.setText(getResources().getQuantityString(R.plurals.listeners, count, StringUtils.suffixedNumber(count)));
    }


    private void setRecyclerViewLayoutManager(RecyclerView usersList) {
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getLifecycleActivity());
        usersList.setLayoutManager(layoutManager);
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        // Detaches the adapter so the list no longer references it once the view is gone.
        usersList.setAdapter(null);
        usersList = null;
        numberOfMembers = null;
        middleLayout = null;
        tv_name = null;
    }

    @Override
    public void addToContacts(User user){
        // Opens the system insert-contact screen prefilled with the user's phone and first name,
        // each added only when non-null. startActivity throws ActivityNotFoundException if no app
        // handles the intent.
        Intent intent = new Intent(Intent.ACTION_INSERT);
        intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
        if (user.getPhone() != null)
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, user.getPhone());
        if (user.getFirstName() != null)
            intent.putExtra(ContactsContract.Intents.Insert.NAME, user.getFirstName());
        startActivity(intent);
    }


}
