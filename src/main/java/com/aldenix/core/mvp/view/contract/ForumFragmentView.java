/*
 * Stream view contract plus an int visibility value for the private forum state and a forum join
 * success dialog.
 */
package com.aldenix.core.mvp.view.contract;

public interface ForumFragmentView extends StreamView
{
    void setPrivateForumVisibility(int notPrivVisibility);

    void joinForumSuccessDialog();
}
