/*
 * Extends the media message contract with a comment count, taken as a long, and a dialog for a
 * successful forum join.
 */
package com.aldenix.core.mvp.view.contract;

public interface ForumCommentFragmentView extends MediaMessageView
{
    void setComments(long count);

    void joinForumSuccessDialog();
}
