/*
 * Binds one contact row by showing the user's profile image and first name, holding its view
 * weakly and skipping binding once that view is gone.
 */
package com.aldenix.core.mvp.presenter;

import com.aldenix.core.model.User;
import com.aldenix.core.mvp.view.contract.ForwardItemView;

import java.lang.ref.WeakReference;

public class ForwardItemPresenter {

    private WeakReference<ForwardItemView> view;

    public ForwardItemPresenter (ForwardItemView view){
        this.view = new WeakReference<>(view);
    }

    public void handleBinding(int index, User user){
        ForwardItemView view = this.view.get();
        if (view == null) return;

        view.setGroupImage(user.getProfileImage());
        view.setGroupName(user.getFirstName());
    }
}
