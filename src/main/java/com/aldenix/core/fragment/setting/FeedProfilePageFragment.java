/*
 * A settings menu for a feed's profile, with four rows and a back button. onCreateView inflates
 * the layout, registers a FeedProfilePageFragmentPresenter, wires the click listeners and calls
 * presenter.setup(). Each row hands off to a presenter method that opens the matching screen: edit
 * feed, description, URL or RSS. The back button pops the fragment.
 */
package com.aldenix.core.fragment.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.aldenix.core.R;
import com.aldenix.core.base.BaseFragment;
import com.aldenix.core.mvp.presenter.settings.FeedProfilePageFragmentPresenter;
import com.aldenix.core.mvp.view.contract.FeedProfilePageFragmentView;

import java.lang.ref.WeakReference;

public class FeedProfilePageFragment extends BaseFragment implements FeedProfilePageFragmentView {
    private static final String TAG = "FeedProfilePageFragment";
    private FeedProfilePageFragmentPresenter presenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.feed_profile_page_fragment, container, false);
        setPresenterBase(new FeedProfilePageFragmentPresenter(this));
        // Listeners are attached before the presenter field is assigned; this works because each
        // listener reads local.presenter only when a click happens, and by then the field is set.
        bindWidget(view);
        presenter = (FeedProfilePageFragmentPresenter) getPresenterBase();
        presenter.setup();
        return view;
    }

    private void bindWidget(View view) {
        // A single weak reference is shared by every listener, so the views do not hold the
        // fragment strongly; a click after the fragment is collected is ignored.
        WeakReference<FeedProfilePageFragment> reference = new WeakReference<>(this);
        ImageView backImage = view.findViewById(R.id.llBack);
        ConstraintLayout llFeedProfile = view.findViewById(R.id.ll_feed_profile);
        ConstraintLayout llDescription = view.findViewById(R.id.ll_feed_description);
        ConstraintLayout lllUrl = view.findViewById(R.id.ll_feed_url);
        ConstraintLayout llRss = view.findViewById(R.id.ll_feed_rss);
        backImage.setOnClickListener((clicked) -> {
            FeedProfilePageFragment local = reference.get();
            if(local == null) return;
            local.popBack();
        });
        llFeedProfile.setOnClickListener((clicked) -> {
            FeedProfilePageFragment local = reference.get();
            if(local == null) return;
            // Goes through local rather than this, so the lambda captures only the weak reference.
            local.presenter.openEditFeedPage();
        });
        llDescription.setOnClickListener((clicked) -> {
            FeedProfilePageFragment local = reference.get();
            if(local == null) return;
            local.presenter.openFeedDescriptionSettingFragment();
        });
        lllUrl.setOnClickListener((clicked) -> {
            FeedProfilePageFragment local = reference.get();
            if(local == null) return;
            local.presenter.openFeedUrlSettingFragment();
        });
        llRss.setOnClickListener((clicked) -> {
            FeedProfilePageFragment local = reference.get();
            if(local == null) return;
            local.presenter.openFeedRssSettingFragment();
        });
    }


}
