/*
 * Shows the info-settings screen for one forum. It unpacks the Forum from the arguments (null when
 * there are none), binds the edit-name row, the edit-description row and the back button, and
 * passes the forum to its presenter. Each click goes through a WeakReference and is ignored once
 * the fragment is gone. The presenter can relabel the edit title through setFeedForumMode.
 */
package com.aldenix.core.fragment.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.aldenix.core.R;
import com.aldenix.core.base.BaseFragment;
import com.aldenix.core.managers.utils.ChannelUtils;
import com.aldenix.core.model.Forum;
import com.aldenix.core.mvp.presenter.ForumSettingGroupInfoFragmentPresenter;
import com.aldenix.core.mvp.view.contract.ForumSettingGroupInfoFragmentView;

import java.lang.ref.WeakReference;

public class ForumSettingGroupInfoFragment extends BaseFragment implements ForumSettingGroupInfoFragmentView {
    private final static String TAG = "ForumSettingGroupInfoFragment";

    private ForumSettingGroupInfoFragmentPresenter presenter;
    private TextView editTextView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.forum_setting_group_info_fragment, container, false);
        Bundle args = getArguments();
        Forum forum = args != null ? (Forum) ChannelUtils.unpack(args) : null;
        // Widgets are bound before setup, so a view callback made during setup, such as
        // setFeedForumMode, finds editTextView assigned.
        bindWidget(view);

        setPresenterBase(new ForumSettingGroupInfoFragmentPresenter(this));
        presenter = (ForumSettingGroupInfoFragmentPresenter)getPresenterBase();
        presenter.setup(forum);
        return  view;
    }

    @Override
    public void onDestroyView(){
        // Cleared before calling super so the destroyed title view is not retained. The rows are
        // locals and need no clearing.
        editTextView = null;
        super.onDestroyView();
    }

    private void bindWidget(View view) {
        final WeakReference<ForumSettingGroupInfoFragment> weakThis = new WeakReference<>(this);

        // Only editTextView is kept as a field, since it alone is changed after binding.
        ConstraintLayout llEditGroup = view.findViewById(R.id.ll_edit_group);
        ConstraintLayout llEditDesc = view.findViewById(R.id.ll_edit_desc);
        editTextView = view.findViewById(R.id.forum_edit_title);
        final ImageView back = view.findViewById(R.id.llBack);


        llEditGroup.setOnClickListener(v -> {
            ForumSettingGroupInfoFragment frag = weakThis.get();
            if (frag == null) return;
            frag.presenter.openEditForumPage();
        });

        llEditDesc.setOnClickListener(view1 -> {
            ForumSettingGroupInfoFragment frag = weakThis.get();
            if (frag == null) return;
            frag.presenter.OpenEditDescription();
        });

        back.setOnClickListener(v -> {
            ForumSettingGroupInfoFragment frag = weakThis.get();
            if (frag == null) return;
            frag.popBack();
        });
    }

    @Override
    public void setFeedForumMode(){
        // Needs the view bound, between onCreateView and onDestroyView, or editTextView is null.
        editTextView.setText(getString(R.string.edit_forum));
    }
}
