/*
 * Extends the media message contract with a long comment count and a feed join success dialog,
 * mirroring the forum comment view.
 */
package com.aldenix.core.mvp.view.contract;

public interface TweetCommentFragmentView extends MediaMessageView
{
    void setComments(long count);

    void joinFeedSuccessDialog();
}
