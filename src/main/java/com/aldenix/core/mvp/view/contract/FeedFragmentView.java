/*
 * Extends MediaMessageView with join-success, multi-share and profile-required dialogs.
 */
package com.aldenix.core.mvp.view.contract;

import com.aldenix.core.model.Message;

public interface FeedFragmentView extends MediaMessageView {
    void joinFeedSuccessDialog();

    void shareMultiDialog(Message message);

    void profileRequiredDialog(boolean isPodcast);
}
