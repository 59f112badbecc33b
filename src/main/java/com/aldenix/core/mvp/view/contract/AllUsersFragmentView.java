/*
 * View for the user lists; the likes presenter calls setLikes with a message's likes count, and
 * the plays presenter calls setListeners with its list size.
 */
package com.aldenix.core.mvp.view.contract;

import com.aldenix.core.base.IBaseUiView;
import com.aldenix.core.model.User;

public interface AllUsersFragmentView extends IBaseUiView{
    void setFollowers(int followers);

    void setFollowing(int following);

    void setLikes(int likes);

    void setMembers(int members);

    void setListeners(int listeners);

    void setTitle(String user);

    void addToContacts(User user);
}
