/*
 * Shows the settings screen for one category. onCreateView reads the category and its feed from
 * the fragment arguments, wires the rows, and then passes both to a CategoryFragmentPresenter.
 * Taps on the edit-group and edit-description rows go straight to that presenter, and the back
 * button pops the fragment. Each listener reaches the fragment only through a weak reference and
 * does nothing once that reference is cleared.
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
import com.aldenix.core.base.IBaseUiView;
import com.aldenix.core.model.Category;
import com.aldenix.core.model.Feed;
import com.aldenix.core.mvp.presenter.CategoryFragmentPresenter;
import com.aldenix.core.ui.navigation.actions.ActionToCategorySettings;
import com.aldenix.core.ui.navigation.actions.base.BaseStreamAction;

import java.lang.ref.WeakReference;

public class CategorySettingFragment extends BaseFragment implements IBaseUiView {
    private static final String TAG = "CategorySettingFragment";
    private CategoryFragmentPresenter presenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Both stay null when the fragment has no arguments, and in that case they reach
        // presenter.setup as null.
        Category category = null;
        Feed channel = null;
        View view = inflater.inflate(R.layout.category_setting_fragment, container, false);

        Bundle arguments = getArguments();
        if (arguments != null){
            category = ActionToCategorySettings.getCategory(arguments);
            // The channel read from the arguments is cast to Feed, so arguments that carry another
            // kind of channel throw ClassCastException here.
            channel = (Feed) BaseStreamAction.getChannel(arguments);
        }

        bindWidget(view);

        // The presenter is created after bindWidget, but the listeners read the presenter field
        // only when tapped, so it is set before any tap can use it.
        setPresenterBase(new CategoryFragmentPresenter(this));
        presenter = ((CategoryFragmentPresenter) getPresenterBase());
        presenter.setup(category, channel);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void bindWidget(View view) {
        // The click listeners capture only this weak reference, and a tap after it is cleared
        // returns without doing anything.
        final WeakReference<CategorySettingFragment> weakReference = new WeakReference<>(this);

        ConstraintLayout llEditGroup = view.findViewById(R.id.ll_edit_group);
        ConstraintLayout llEditDescription = view.findViewById(R.id.ll_edit_desc);
        ImageView backButton = view.findViewById(R.id.llBack);

        llEditGroup.setOnClickListener(view16 -> {
            final CategorySettingFragment fragment = weakReference.get();
            if (fragment == null) return;
            fragment.presenter.openEditCategoryPage();
        });

        llEditDescription.setOnClickListener(view15 -> {
            final CategorySettingFragment fragment = weakReference.get();
            if (fragment == null) return;
            fragment.presenter.openEditDescription();
        });

        backButton.setOnClickListener((View v) -> {
            final CategorySettingFragment fragment = weakReference.get();
            if (fragment == null) return;
            fragment.popBack();
                });
    }

}
